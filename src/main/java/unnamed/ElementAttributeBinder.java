/*
 * Turns a tag's attribute map into element state, command tasks, media loads and event handlers
 * while a page is built, using the shared page context (screen, root element, tag stack).
 * applyAttributes sets properties and registers ids. applySources derives onclick for links and
 * submits and starts loads. applyHandlers wraps onchange, onclick, timer and onload into command
 * tasks stored on the element, and configureTask fills each task. Because applySources writes
 * onclick into the map, it must run before applyHandlers for that handler to be wired. At run
 * time, onValue and onCellAction run the task stored under "onclick".
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.Date;

public final class ElementAttributeBinder implements ItemCallback, ValueListener
{
   private PageContext pageContext;
   
   public ElementAttributeBinder(PageContext pageContext)
   {
      this.pageContext = pageContext;
   }
   
   public final void applyAttributes(ActionEvent element, AttributeMap attributes)
   {
      // Hiding matches exact substrings. "display:none", "display: none", "width:0px" or
      // "height:0px" hide the element, but other spacing such as "display:  none" does not.
      if(attributes.containsKey("style"))
         if((((String)attributes.get("style")).indexOf("display:none") >= 0 || ((String)attributes.get("style")).indexOf("display: none") >= 0 || ((String)attributes.get("style")).indexOf("width:0px") >= 0 || ((String)attributes.get("style")).indexOf("height:0px") >= 0))
            element.applyAttributes(CommandConstants.HIDDEN);

      "false".equals(attributes.get("predictive"));

      if(attributes.containsKey("single-line"))
      {
         // Only "false" disables single-line; any other value enables it.
         element.singleLine = !"false".equals(attributes.get("single-line"));
      }

      if(attributes.containsKey("stop"))
      {
         element.setAttribute("stop", Boolean.TRUE);
      }

      if(attributes.containsKey("behavior"))
      {
         element.setAttribute("behavior", attributes.get("behavior"));
      }

      if(attributes.containsKey("interface"))
      {
         element.setAttribute("interface", attributes.get("interface"));
      }

      if(attributes.containsKey("component"))
      {
         element.setAttribute("component", attributes.get("component"));
      }

      if(attributes.containsKey("listen"))
      {
         element.setAttribute("listen", attributes.get("listen"));
      }

      if(attributes.containsKey("id"))
      {
         // The first element to claim an id stays registered in the screen's named components. A
         // later duplicate still gets the id attribute but is not reachable through that map.
         if(!this.pageContext.screen.namedComponents.containsKey(attributes.get("id")))
         {
            this.pageContext.screen.namedComponents.put(attributes.get("id"), element);
         }

         element.setAttribute("id", attributes.get("id"));
      }

      if(attributes.containsKey("name"))
      {
         element.setAttribute("name", attributes.get("name"));
      }

      // Only the exact value "selected" selects, and any other value clears the selection. The
      // element must be a ChoiceItem here or the cast fails.
      if(attributes.containsKey("selected"))
      {
         ((ChoiceItem)element).selected = "selected".equals(attributes.get("selected"));
      }

      if(attributes.containsKey("label") && element instanceof ChoiceItem)
      {
         ((ChoiceItem)element).setLabel((String)attributes.get("label"));
      }
      else if(attributes.containsKey("label") && !(element instanceof PostTypeChooser))
      {
         element.setLabel((String)attributes.get("label"));
      }

      if(attributes.containsKey("size") && element instanceof ImageNode)
      {
         ImageNode image = (ImageNode)element;
         String size = (String)attributes.get("size");

         // The parsed integer becomes the image width, and only ImageNode uses it.
         try
         {
            image.width = Integer.parseInt(size);
         }
         catch(Exception e)
         {
            // an unparsable size keeps the previous width
         }
      }

      if(attributes.containsKey("action"))
      {
         element.setAttribute("action", attributes.get("action"));
      }

      // An element with a target receives the posts of the submits inside it (applySources).
      if(attributes.containsKey("target"))
      {
         element.setAttribute("target", attributes.get("target"));
      }

      // Runs after "selected", so "checked" decides the final selection when both are present.
      if(ChoiceItem.class.isAssignableFrom(element.getClass()))
      {
         if(attributes.containsKey("checked"))
         {
            ((ChoiceItem)element).selected = "checked".equals(attributes.get("checked"));
         }
      }

      if(attributes.containsKey("value"))
      {
         // "${name}" reads an option, "$expression" evaluates a command
         String value;
         // Example: "${user}" drops the first two characters and the last one and reads option
         // "user"; an unset option gives the empty string. The "${" test comes first, so such a
         // value is never run as an expression.
         if((value = (String)attributes.get("value")).startsWith("${"))
         {
            String optionName = value.substring(2, value.length() - 1);
            if((value = SocioCell.get().optionsManager.getOption(optionName)) == null)
            {
               value = "";
            }
         }
         else if(value.startsWith("$"))
         {
            // Example: "$a.b" runs the command "a.b" on the screen. A null result, or one without
            // a value, gives the empty string.
            String expression = value.substring(1);
            Value result;
            if((result = (new CommandRunner(expression, this.pageContext.screen)).run()) != null && result.value() != null)
            {
               value = result.value().text;
            }
            else
            {
               value = "";
            }
         }

         // The resolved text goes to the widget's own setter, chosen by type. A date value must be
         // a millisecond timestamp.
         if(element instanceof TextField)
         {
            ((TextField)element).setText(value);
         }
         else if(element instanceof DateField)
         {
            try
            {
               ((DateField)element).setDate(new Date(Long.parseLong(value)));
            }
            catch(Exception e)
            {
               // a value that is not a timestamp leaves the date unchanged
            }
         }
         else if(element instanceof ActionRouter)
         {
            ((ActionRouter)element).setValue(value);
         }
         else
         {
            element.setAttribute("value", value);
         }
      }
   }

   /**
    * Later attributes override earlier ones: "component" replaces any action from "action", "url"
    * or "href", and "call" replaces the onclick script. Example: {action:"a", component:"c",
    * onclick:"s", call:"t"} ends with action "c" and script "t". url and href apply only when
    * onclick is absent, and url also points the task at the root element.
    */
   public final void configureTask(CommandTask task, AttributeMap attributes)
   {
      if(attributes.containsKey("action"))
      {
         task.action = (String)attributes.get("action");
      }

      if(attributes.containsKey("go"))
      {
         task.setDestination((String)attributes.get("go"));
      }

      if(attributes.containsKey("onclick"))
      {
         task.script = (String)attributes.get("onclick");
      }
      else if(attributes.containsKey("url"))
      {
         task.action = (String)attributes.get("url");
         task.element = this.pageContext.rootElement;
      }
      else if(attributes.containsKey("href"))
      {
         task.action = (String)attributes.get("href");
      }

      if(attributes.containsKey("form"))
      {
         task.form = (String)attributes.get("form");
      }

      if(attributes.containsKey("title"))
      {
         attributes.get("title");
      }
      else if(attributes.containsKey("label"))
      {
         attributes.get("label");
      }

      if(attributes.containsKey("call"))
      {
         task.script = (String)attributes.get("call");
      }

      if(attributes.containsKey("component"))
      {
         task.action = (String)attributes.get("component");
      }

   }

   public final void applySources(ActionEvent element, AttributeMap attributes)
   {
      if(attributes.containsKey("href") && !attributes.containsKey("onclick") && !attributes.containsKey("component"))
      {
         // Example: href "a'b" becomes onclick "view.open('a%27b')".
         attributes.put("onclick", attributes.containsKey("component") ? "" : ("view.open('" + quoteUrl((String)attributes.get("href")) + "')"));
      }
      else if(attributes.containsKey("type") && "submit".equals(attributes.get("type")) && !attributes.containsKey("onclick"))
      {
         // A submit without onclick posts to the innermost open element on the tag stack, searching
         // back from the end, that has a target. The task is stored on the screen under "post:" plus
         // the form id. That id is the "form" attribute, or else the element's own id.
         String target = null;
         int index = this.pageContext.tagStack.objects.size() - 1;

         // the nearest enclosing entry with a target receives the post
         while(index >= 0)
         {
            Object entry;
            // Only ActionEvent entries are asked for a target. Other entries, and entries without
            // a target, move the search one step outward.
            if((entry = this.pageContext.tagStack.objects.elementAt(index)) instanceof ActionEvent)
            {
               target = (String)((ActionEvent)entry).getAttribute("target");
            }

            if(target == null)
            {
               index--;
               continue;
            }

            CommandTask task;
            (task = new CommandTask(this.pageContext.screen, this.pageContext.rootElement)).action = target;
            // The task is registered as a screen child, and the submit's onclick names the same
            // "post:" key, linking the button to it. Example: a form with id "f" and target
            // "/send" yields key "post:f" and action "/send".
            task.form = attributes.containsKey("form") ? (String)attributes.get("form") : (String)((ActionEvent)entry).getAttribute("id");
            this.pageContext.screen.children.put("post:" + task.form, task);
            attributes.put("onclick", "post:" + task.form);
            break;
         }

         // A submit's own target is copied onto it and doubles as its id when it has none.
         if(attributes.containsKey("target"))
         {
            element.setAttribute("target", attributes.get("target"));
            if(!attributes.containsKey("id"))
            {
               attributes.put("id", attributes.get("target"));
            }
         }
      }

      if(attributes.containsKey("src") && element instanceof PlayStopView)
      {
         ((PlayStopView)element).setMediaUrl((String)attributes.get("src"));
      }

      // A direct source returns at once, so src, uri and the shared loader cache are skipped for
      // this element.
      if(attributes.containsKey("directsrc") && element instanceof ResultCallback)
      {
         (new DirectSocketFetcher((String)attributes.get("directsrc"), new CallbackTask(this.pageContext.screen, (ResultCallback)element))).start();
         return;
      }

      if(attributes.containsKey("src") && element instanceof ResultCallback)
      {
         synchronized(this.pageContext.screen.timers)
         {
            // Loaders are shared per src in the screen's timers table, under that table's lock.
            // The first element starts the load, and later elements reuse it.
            if(!this.pageContext.screen.timers.containsKey(attributes.get("src")))
            {
               CacheLoader loader;
               this.pageContext.screen.timers.put(attributes.get("src"), loader = new CacheLoader(SocioCell.get().mediaManager.openFile((String)attributes.get("src")), new CallbackTask(this.pageContext.screen, (ResultCallback)element)));
               // A page rebuilt by Refresh (dirty) drops the held copy, so the source is fetched
               // again and a page built meanwhile waits for it.
               if(this.pageContext.screen.dirty)
               {
                  loader.source.onError();
               }
               loader.start();
            }
            else
            {
               CacheLoader loader;
               // A ready feed is delivered immediately. Otherwise readiness is checked again under
               // the owner's timers lock, or under the loader itself when it has no owner, before
               // the callback joins the waiting list. A feed that became ready between the two
               // checks is therefore delivered directly.
               if((loader = (CacheLoader)this.pageContext.screen.timers.get(attributes.get("src"))).feed.isReady())
               {
                  (new CallbackTask(this.pageContext.screen, (ResultCallback)element)).onResult(loader.feed);
               }
               else
               {
                  ResultCallback callback = new CallbackTask(this.pageContext.screen, (ResultCallback)element);
                  Object lock = loader.owner != null ? loader.owner.timers : loader;

                  synchronized(lock)
                  {
                     if(loader.feed.isReady())
                     {
                        callback.onResult(loader.feed);
                     }
                     else
                     {
                        loader.waiting.addElement(callback);
                     }
                  }
               }
            }
         }
      }
      else
      {
         // A uri load is never shared: each element gets its own loader and callback.
         if(attributes.containsKey("uri") && element instanceof ResultCallback)
         {
            (new CacheLoader(SocioCell.get().mediaManager.openFile((String)attributes.get("uri")), new CallbackTask(this.pageContext.screen, (ResultCallback)element))).start();
            return;
         }

         attributes.containsKey("feed");
      }
   }

   // percent-encodes the characters that would end or alter the quoted script argument
   private static String quoteUrl(String url)
   {
      // Example: "a'b" becomes "a%27b"; a tab (0x09) becomes "%09", the zero keeping two hex
      // digits; 0x7F becomes "%7F". Every other character, non-ASCII included, is copied
      // unchanged.
      StringBuffer buffer = new StringBuffer(url.length());

      for(int index = 0; index < url.length(); ++index)
      {
         char c = url.charAt(index);
         if(c == '\'' || c == '"' || c == '\\' || c < 0x20 || c == 0x7f)
         {
            buffer.append('%');
            if(c < 0x10)
            {
               buffer.append('0');
            }

            buffer.append(Integer.toHexString(c).toUpperCase());
         }
         else
         {
            buffer.append(c);
         }
      }

      return buffer.toString();
   }

   public final void applyHandlers(ActionEvent element, AttributeMap attributes)
   {
      // The change task gets the onchange script last, overriding any script configureTask set
      // from onclick or call. It is stored under "onclick", which onValue reads.
      if(attributes.containsKey("onchange"))
      {
         element.setValueListener(this);
         element.setAttribute("onchange", attributes.get("onchange"));
         CommandTask changeTask;
         (changeTask = new CommandTask(this.pageContext.screen, this.pageContext.rootElement)).element = element;
         this.configureTask(changeTask, attributes);
         changeTask.script = (String)attributes.get("onchange");
         element.setAttribute("onclick", changeTask);
      }

      if(attributes.containsKey("onclick"))
      {
         element.setCallback(this);
         CommandTask clickTask;
         (clickTask = new CommandTask(this.pageContext.screen, this.pageContext.rootElement)).element = element;
         this.configureTask(clickTask, attributes);
         element.setAttribute("onclick", clickTask);
         Command command;
         // A "title" gives the element its own item command with priority 1; otherwise the shared
         // goto command is added.
         if(attributes.containsKey("title"))
         {
            command = new Command((String)attributes.get("title"), Command.ITEM, 1);
         }
         else
         {
            SocioCell.get();
            command = SocioCell.COMM_GOTO;
         }

         element.addCommand(command);
         // Elements with no style or a "span" style get the link style.
         if(element.getStyle() == null || element.getStyle().name.equals("span"))
         {
            element.applyAttributes(CommandConstants.LINK);
         }
      }

      if(attributes.containsKey("timer"))
      {
         CommandTask timerTask;
         (timerTask = new CommandTask(this.pageContext.screen, this.pageContext.rootElement)).element = element;
         this.configureTask(timerTask, attributes);
         // The timer value must parse as a long. A non-numeric value throws NumberFormatException
         // out of this method and skips the onload handling below.
         long delay = Long.parseLong((String)attributes.get("timer"));
         SocioCell.get().timer.schedule(new TimerTaskWrapper(timerTask), delay);
      }

      if(attributes.containsKey("onload"))
      {
         try
         {
            // The load task runs at once during page building, not on an event.
            CommandTask loadTask;
            (loadTask = new CommandTask(this.pageContext.screen, this.pageContext.rootElement)).element = element;
            this.configureTask(loadTask, attributes);
            loadTask.run();
         }
         catch(Exception e)
         {
            // a failing onload handler does not stop the page
         }
      }

   }

   public final void onValue(ActionEvent element)
   {
      element.getAttribute("onchange");
      Object handler;
      // Runs whatever task applyHandlers stored under "onclick". Anything else there, such as a
      // plain string, is ignored.
      if((handler = element.getAttribute("onclick")) instanceof CommandTask)
      {
         ((CommandTask)handler).run();
      }

   }

   public final void onCellAction(Command command, ActionEvent element)
   {
      // The "stop" flag is raised on the page context before the click task runs.
      if(element.getAttribute("stop") != null)
      {
         this.pageContext.stopped = true;
      }

      Object handler;
      if((handler = element.getAttribute("onclick")) instanceof CommandTask)
      {
         ((CommandTask)handler).run();
      }

   }
}
