/*
 * Timer task that closes a direct socket fetcher's connection when it fires, ignoring any error
 * from the close.
 */
package unnamed;

import java.util.TimerTask;

final class StreamCloseTask extends TimerTask
{
   private DirectSocketFetcher loader;

   StreamCloseTask(DirectSocketFetcher loader)
   {
      this.loader = loader;
   }

   public final void run()
   {
      try
      {
         this.loader.connection.close();
      }
      catch(Exception e)
      {
         // the connection may already be closed
      }
   }
}
