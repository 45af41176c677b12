/*
 * Message whose body is a single int zero; INSTANCE is a shared reusable copy.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class EmptyWritable implements Message
{
   public static EmptyWritable INSTANCE = new EmptyWritable();

   public final void write(DataOutputStream stream) throws IOException
   {
      stream.writeInt(0);
   }
}
