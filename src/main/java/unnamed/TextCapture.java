/*
 * Accumulates text for a named target, and applyText routes it. ":page" goes to the screen's
 * onLoad, and a found element takes it as its label. A null name or an unknown element appends it
 * to the page context's text.
 */
package unnamed;

public final class TextCapture
{
   public String name;
   public StringBuffer text;
   public Object value;

   public TextCapture(String name)
   {
      this.name = name;
      this.text = new StringBuffer();
   }

   public final void applyText(PageContext context)
   {
      if(this.name != null && !":page".equals(this.name))
      {
         ActionEvent element;
         // A SelectGroup takes the label on its child only when it has exactly one, and that child
         // must be a ChoiceItem.
         if((element = context.screen.getComponent(this.name)) instanceof ChoiceItem)
         {
            ((ChoiceItem)element).setLabel(this.text.toString());
         }
         else if(element instanceof SelectGroup && ((SelectGroup)element).getChildCount() == 1)
         {
            ((ChoiceItem)((SelectGroup)element).getChild(0)).setLabel(this.text.toString());
         }
         else if(element == null)
         {
            context.appendText(this.text.toString());
         }
         else
         {
            element.setLabel(this.text.toString());
         }
      }
      else if(":page".equals(this.name))
      {
         context.screen.onLoad(this.text.toString());
      }
      else
      {
         context.appendText(this.text.toString());
      }

   }
}
