package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Writes and reads single values as a type byte and the value (null, String, Image as ARGB
 * pixels, or LengthValue).
 * An instance is also the content of an ad: its type ("image" or text), value (Image or String)
 * and click target.
 */
public class Serializer
{
	public String type;
	public Object value;
	public String target;

	public static void write(Object o, DataOutputStream out) throws IOException
	{
		if(o == null)
		{
			out.writeByte(0);
		}
		else if(o instanceof String)
		{
			out.writeByte(1);
			out.writeUTF((String)o);
		}
		else if(o instanceof Image)
		{
			Image image = (Image)o;
			int width = image.getWidth(), height = image.getHeight();
			int[] pixels = new int[width * height];
			image.getRGB(pixels, 0, width, 0, 0, width, height);
			out.writeByte(2);
			out.writeInt(width);
			out.writeInt(height);
			for(int i = 0; i < pixels.length; i++)
			{
				out.writeInt(pixels[i]);
			}
		}
		else if(o instanceof LengthValue)
		{
			out.writeByte(3);
			((LengthValue)o).writeTo(out);
		}
		else
		{
			throw new IOException("cannot write " + o.getClass().getName());
		}
	}

	public static Object read(DataInputStream in) throws IOException
	{
		int type = in.readByte();
		switch(type)
		{
			case 0:
				return null;
			case 1:
				return in.readUTF();
			case 2:
			{
				int width = in.readInt(), height = in.readInt();
				int[] pixels = new int[width * height];
				for(int i = 0; i < pixels.length; i++)
				{
					pixels[i] = in.readInt();
				}
				return Image.createRGBImage(pixels, width, height, true);
			}
			case 3:
			{
				LengthValue length = new LengthValue(0);
				length.readFrom(in);
				return length;
			}
		}
		throw new IOException("unknown type " + type);
	}
}
