/*
 * Builds a cache-loading request for a component and saves it as string key/value pairs. The
 * private constructor gathers two maps. The first holds component attributes: those of the
 * component, or of the source when no "component" key was found, plus the page title, caption and
 * state name. The second holds the values of the source and the component. writeState emits a
 * marker int and both maps before the base state. isExpired and readState tie the request's life
 * to the owning page still holding the component.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ComponentRequest extends CacheLoader
{
   private AttributeMap componentAttributes;
   private AttributeMap pageAttributes;
   private ActionEvent component;

   public ComponentRequest(ScreenController page, ActionEvent source, ActionEvent component, byte marker)
   {
      this(page, source, component);
   }

   private ComponentRequest(ScreenController page, ActionEvent source, ActionEvent component)
   {
      // The cache key is a random long rendered as decimal text, drawn fresh for each request.
      super(page, Long.toString(SocioCell.get().rand.nextLong()));
      this.componentAttributes = new AttributeMap();
      this.pageAttributes = new AttributeMap();
      this.component = component;
      ComponentBinder.collectAttributes(component, this.componentAttributes);
      if(!this.componentAttributes.containsKey("component"))
      {
         ComponentBinder.collectAttributes(source, this.componentAttributes);
      }

      if(page.getTitle() != null)
      {
         this.componentAttributes.put("pageCache", page.getTitle());
      }

      if(page.getCaption() != null)
      {
         this.componentAttributes.put("pageSession", page.getCaption());
      }

      if(page.getStateName() != null)
      {
         this.componentAttributes.put("pageUri", page.getStateName());
      }

      // Source values are collected before the component's, into the same map.
      ComponentBinder.collectValues(source, this.pageAttributes);
      ComponentBinder.collectValues(component, this.pageAttributes);
   }

   public ComponentRequest(ScreenController page, String targetId, ActionEvent element, String name, Container form)
   {
      this(page, findTarget(page, targetId, element), element);
   }

   public final boolean isExpired()
   {
      if(this.component != null && this.component != null)
      {
         // A request whose component has left the owning page counts as expired, whatever the base
         // check says.
         if(!this.owner.containsComponent(this.component))
         {
            return true;
         }
      }

      return super.isExpired();
   }

   private static ActionEvent findTarget(ScreenController page, String targetId, ActionEvent element)
   {
      // An explicit target id wins. A null id falls back to walking the element's ancestors,
      // returning null when none of them has an action.
      if(targetId != null)
      {
         return page.getComponent(targetId);
      }
      else
      {
         // nearest ancestor that carries an action
         while (element != null && element.getAttribute("action") == null)
         {
            element = element.getParent();
         }

         return element;
      }
   }

   public final void writeState(DataOutputStream stream, byte version) throws IOException
   {
      // Layout: int 514, then for each map a count followed by that many UTF key/value pairs, then
      // the base state. Every key and value must be a String, since each is cast and written with
      // writeUTF.
      stream.writeInt(514);
      Object[] keys = this.componentAttributes.keys();
      stream.writeInt(keys.length);

      for(int index = 0; index < keys.length; ++index)
      {
         stream.writeUTF((String)keys[index]);
         stream.writeUTF((String)this.componentAttributes.get(keys[index]));
      }

      Object[] pageKeys = this.pageAttributes.keys();
      stream.writeInt(pageKeys.length);

      for(int index = 0; index < pageKeys.length; ++index)
      {
         stream.writeUTF((String)pageKeys[index]);
         stream.writeUTF((String)this.pageAttributes.get(pageKeys[index]));
      }

      super.writeState(stream, version);
   }

   public final void readState(DataInputStream stream) throws IOException
   {
      super.readState(stream);
      // On an inactive owner, the root is marked for loading and the component is dropped, so
      // isExpired relies on the base check.
      if(this.owner.isActive())
      {
         return;
      }
      else
      {
         this.owner.getRootContainer().setAttribute("load", "load");
         this.component = null;
      }
   }

   public final void saveState(DataOutputStream stream) throws IOException
   {
      this.writeState(stream, (byte)2);
   }
}
