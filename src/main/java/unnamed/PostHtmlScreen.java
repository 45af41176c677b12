/*
 * Collects text from a text box and turns it into a small HTML fragment written to a device file.
 * onEnter builds the dialog with OK and Cancel and shows this screen, whose createPage returns
 * that dialog; before onEnter or after deactivate it returns null. OK converts the text, writes it
 * as UTF-8, records the file tag and type in options and hands the file to the result handler.
 * Cancel, "close" and "back" hand it null instead.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.OutputStream;

public final class PostHtmlScreen extends ScreenController
{
   private TextBoxScreen postDialog;
   private ResultCallback resultHandler;
   
   public PostHtmlScreen(ResultCallback resultHandler)
   {
      this.resultHandler = resultHandler;
   }

   public final void deactivate()
   {
      this.active = true;
      this.postDialog = null;
   }

   public final void onEnter()
   {
      this.active = false;
      this.postDialog = new TextBoxScreen("Post HTML", "", 1000, 0);
      SocioCell.get();
      this.postDialog.addCommand(SocioCell.COMM_OK);
      SocioCell.get();
      this.postDialog.addCommand(SocioCell.COMM_CANCEL);
      this.postDialog.setCommandListener(this);
      this.postDialog.setText("");
      SocioCell.get().viewManager.show(this);
   }

   public final void commandAction(Command command, AppDisplayable displayable)
   {
      SocioCell.get();
      if(command == SocioCell.COMM_OK)
      {
         try
         {
            MediaManager mediaManager = SocioCell.get().mediaManager;
            SocioCell.get();
            DeviceFile file = mediaManager.openFile(OptionsManager.buildPushUri("text"));
            OutputStream stream = file.openOutput();
            String text = this.postDialog.getText();
            // When the options manager reports a change, the text is lowercased before conversion.
            if(SocioCell.get().optionsManager.isChanged())
            {
               text = text.toLowerCase();
            }

            StringBuffer buffer = new StringBuffer(text.length() + 10);
            String separator;
            // The platform line separator splits the text, with "\n" used when the property is
            // unset.
            if((separator = System.getProperty("line.separator")) == null)
            {
               separator = "\n";
            }

            int start = 0;
            int found;

            // a blank line starts a new paragraph, a single line break becomes <br/>
            for(buffer.append("<p>"); (found = text.indexOf(separator, start)) >= 0; )
            {
               if(text.indexOf(separator, found + separator.length()) == found + separator.length())
               {
                  buffer.append(text.substring(start, found));
                  buffer.append("</p><p>");
                  start = found + (separator.length() << 1);
               }
               else
               {
                  buffer.append(text.substring(start, found));
                  buffer.append("<br/>");
                  start = found + separator.length();
               }
            }

            buffer.append(text.substring(start));
            buffer.append("</p>");
            stream.write(buffer.toString().getBytes("UTF-8"));
            stream.flush();
            stream.close();
            file.close();
            file.discard();
            SocioCell.get().optionsManager.setOption("failedPost", file.tag);
            SocioCell.get().optionsManager.setOption("failedType", "text");
            this.resultHandler.onResult(file);
            return;
         }
         catch(Exception e)
         {
            SocioCell.get().appManager.error("create text", e);
            return;
         }
      }

      SocioCell.get();
      if(command == SocioCell.COMM_CANCEL)
      {
         this.resultHandler.onResult(null);
      }

   }

   public final Value call(String name, Value argument)
   {
      if(!"close".equals(name) && !"back".equals(name))
      {
         return super.call(name, argument);
      }

      this.resultHandler.onResult(null);
      return null;
   }

   public final Screen createPage()
   {
      return this.postDialog;
   }
}
