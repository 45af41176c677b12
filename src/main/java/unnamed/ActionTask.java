/*
 * Holds a deferred action parsed from markup attributes and carries it out against a page. The
 * constructor splits the source map into the target element's id and the remaining attributes. run
 * either opens a dialog built around this task or moves this container's items into the target
 * container. call answers "close" by switching back to the page, and release drops every
 * reference.
 */
package unnamed;

public final class ActionTask extends Container implements PageCallback, Disposable, Value
{
   private ScreenController page;
   public String elementId;
   private AttributeMap attributes;
   private Container parent;
   public ActionEvent target;
   private String type;
   
   public ActionTask(ScreenController page, boolean modal, AttributeMap source, Container parent, Attributes style)
   {
      super(false, style);
      this.page = page;
      this.attributes = new AttributeMap();
      this.parent = parent;
      // Every key except "id" is copied, so the id never appears among the stored attributes.
      // "type" is both copied and read into the type field.
      Object[] keys = source.keys();
      this.type = (String)source.get("type");

      for(int index = 0; index < keys.length; ++index)
      {
         if("id".equals(keys[index]))
         {
            this.elementId = (String)source.get("id");
         }
         else
         {
            this.attributes.put(keys[index], source.get((String)keys[index]));
         }
      }

   }

   public final ScreenController getPage()
   {
      return this.page;
   }

   public final void run()
   {
      if("dialog".equals(this.type))
      {
         ScreenController.hide(new DialogScreen(this.page, this));
      }
      else
      {
         ActionEvent element;
         // Without a parent, the target comes from the page's component lookup. With one, only the
         // page's named-component map is consulted, and an id missing there yields null, which
         // skips the container branch.
         if(this.parent == null)
         {
            element = this.page.getComponent(this.elementId);
         }
         else
         {
            element = (ActionEvent)this.page.namedComponents.get(this.elementId);
         }

         if(element instanceof Container)
         {
            Attributes style;
            // A target whose style is named "empty" first has the style kept in its "style"
            // attribute applied.
            if((style = element.getStyle()) != null && style.name.equals("empty"))
            {
               element.applyAttributes((Attributes)element.getAttribute("style"));
            }

            Container form;
            (form = (Container)element).setContent(this.getItems());
            form.update(6, element, 2);
         }
      }
   }

   public final void onStart()
   {
   }

   public final Value call(String name, Value argument)
   {
      if("close".equals(name))
      {
         ScreenController.switchScreen(this.page);
         return this.value();
      }

      return super.call(name, argument);
   }

   public final void release()
   {
      super.release();
      this.page = null;
      this.type = null;
      this.target = null;
      this.parent = null;
      if(this.attributes != null)
      {
         this.attributes.clear();
      }

      this.attributes = null;
   }
}
