/*
 * Lays children out left to right in rows, wrapping when a child would pass the available width
 * unless the owner is single-line, and honouring per-child break and alignment flags. A first pass
 * places each child and records the last index of every row. A second pass shifts finished rows
 * for centred or right alignment against the widest row. Content size is the total row height and
 * the widest row, raised to the owner's minimum when style entries 58 and 144 are set. layoutData
 * only passes through readState and writeState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FlowLayout extends Layout
{
   private LengthValue layoutData;
   
   protected final void layoutItems(ActionEvent owner, int offset, int maxWidth, int maxHeight)
   {
      super.layoutItems(owner, offset, maxWidth, maxHeight);
      ActionEvent[] children = this.owner.getItems();
      int rowWidth = 0;
      int top = 0;
      int rowHeight = 0;
      int rowStart = 0;
      int widest = 0;
      Vector rowEnds = new Vector();

      // Example: maxWidth 100 and three children 40 wide. The first two sit at x 0 and 40 (row
      // width 80). The third would reach 120, so the row closes at index 1 and the third starts a
      // new row at x 0, closing as the last child. widest ends at 80.
      for(int index = 0; index < children.length; ++index)
      {
         ActionEvent child = children[index];
         int flags = child.getFlags();

         // 0x100 forces a break before the child; otherwise wrap when it no longer fits
         if((flags & 0x100) == 256 || rowWidth + child.getWidth() > maxWidth && !this.owner.singleLine)
         {
            // A row that contributed no height is not recorded in rowEnds, so the alignment pass
            // never shifts it.
            if(rowHeight != 0)
            {
               this.alignRow(children, rowStart, index - 1, rowWidth, rowHeight, maxWidth);
               top += rowHeight + this.spacing;
               rowHeight = 0;
               rowEnds.addElement(new Integer(index - 1));
            }

            if(rowWidth > widest)
            {
               widest = rowWidth;
            }

            rowWidth = 0;
            rowStart = index;
         }

         child.x = rowWidth;
         child.y = top;
         // A child wider than the whole area is remeasured to the width left in the row.
         if(child.width > maxWidth)
         {
            child.measure(maxWidth - rowWidth, maxWidth - rowWidth, maxHeight);
         }

         rowWidth += child.width;
         if(child.height > rowHeight)
         {
            rowHeight = child.height;
         }

         // 0x200 forces a break after the child
         if(rowWidth >= maxWidth && !this.owner.singleLine || (flags & 0x200) == 512 || index == children.length - 1)
         {
            if(rowHeight != 0)
            {
               this.alignRow(children, rowStart, index, rowWidth, rowHeight, maxWidth);
               top += rowHeight + this.spacing;
               rowHeight = 0;
               rowEnds.addElement(new Integer(index));
            }

            if(rowWidth > widest)
            {
               widest = rowWidth;
            }

            rowWidth = 0;
            rowStart = index + 1;
         }
      }

      if(rowWidth != 0)
      {
         if(rowHeight != 0)
         {
            this.alignRow(children, rowStart, children.length - 1, rowWidth, rowHeight, maxWidth);
            top += rowHeight;
            rowEnds.addElement(new Integer(children.length - 1));
         }

         if(rowWidth > widest)
         {
            widest = rowWidth;
         }
      }

      this.contentHeight = top;
      this.contentWidth = widest;
      if(this.owner.getStyle().get(58) != null)
      {
         this.contentWidth = Math.max(this.owner.getMinWidth(), this.contentWidth);
      }

      if(this.owner.getStyle().get(144) != null)
      {
         this.contentHeight = Math.max(this.owner.getMinHeight(), this.contentHeight);
      }

      int next = 0;

      for(int row = 0; row < rowEnds.size(); ++row)
      {
         int lineWidth = 0;

         for(int index = next; index <= ((Integer)rowEnds.elementAt(row)).intValue(); ++index)
         {
            lineWidth += children[index].width;
         }

         int shift = 0;
         // Continuing the example with centring: row one is 80 wide and gets no shift; row two is
         // 40 wide and shifts by (80 - 40) / 2 = 20.
         if(this.centered)
         {
            shift = (this.contentWidth - lineWidth) / 2;
         }
         else if(this.rightAligned)
         {
            shift = this.contentWidth - lineWidth;
         }

         for(; next <= ((Integer)rowEnds.elementAt(row)).intValue(); ++next)
         {
            children[next].x += shift;
            // Flag 2 on a row's last child pins it to the content's right edge, overriding the
            // shift.
            if(next == ((Integer)rowEnds.elementAt(row)).intValue() && (children[next].getFlags() & 2) == 2)
            {
               children[next].x = this.contentWidth - children[next].width;
            }
         }
      }

   }

   private void alignRow(ActionEvent[] children, int first, int last, int rowWidth, int rowHeight, int maxWidth)
   {
      for(int index = first; index <= last; ++index)
      {
         ActionEvent child = children[index];
         int flags = child.getFlags();
         // Flags 0x30 together centre a child vertically in its row, and 0x20 alone aligns it to
         // the row bottom; otherwise it stays at the top. Example: row height 30, child height 10:
         // centring adds 10, bottom alignment adds 20.
         if((flags & 0x30) == 48)
         {
            child.y += (rowHeight - child.height) / 2;
         }
         else if((flags & 0x20) == 32)
         {
            child.y += rowHeight - child.height;
         }
      }

   }

   public final void readState(DataInputStream stream) throws IOException
   {
      super.readState(stream);
      this.layoutData = (LengthValue)Serializer.read(stream);
   }

   public final void writeState(DataOutputStream stream) throws IOException
   {
      super.writeState(stream);
      Serializer.write(this.layoutData, stream);
   }
}
