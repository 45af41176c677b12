package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Writes and reads single values as a type byte and the value (null, String, Integer, Long,
 * Boolean, byte[], Image as ARGB pixels, LengthValue, or a Widget by class name and state).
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
		else if(o instanceof Integer)
		{
			out.writeByte(2);
			out.writeInt(((Integer)o).intValue());
		}
		else if(o instanceof Long)
		{
			out.writeByte(3);
			out.writeLong(((Long)o).longValue());
		}
		else if(o instanceof Boolean)
		{
			out.writeByte(4);
			out.writeBoolean(((Boolean)o).booleanValue());
		}
		else if(o instanceof byte[])
		{
			out.writeByte(5);
			out.writeInt(((byte[])o).length);
			out.write((byte[])o);
		}
		else if(o instanceof Image)
		{
			Image image = (Image)o;
			int w = image.getWidth(), h = image.getHeight();
			int[] pixels = new int[w * h];
			image.getRGB(pixels, 0, w, 0, 0, w, h);
			out.writeByte(6);
			out.writeInt(w);
			out.writeInt(h);
			for(int i = 0; i < pixels.length; i++)
			{
				out.writeInt(pixels[i]);
			}
		}
		else if(o instanceof LengthValue)
		{
			out.writeByte(7);
			((LengthValue)o).writeTo(out);
		}
		else if(o instanceof Widget)
		{
			out.writeByte(8);
			out.writeUTF(o.getClass().getName());
			((Widget)o).writeState(out);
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
				return new Integer(in.readInt());
			case 3:
				return new Long(in.readLong());
			case 4:
				return new Boolean(in.readBoolean());
			case 5:
			{
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				return data;
			}
			case 6:
			{
				int w = in.readInt(), h = in.readInt();
				int[] pixels = new int[w * h];
				for(int i = 0; i < pixels.length; i++)
				{
					pixels[i] = in.readInt();
				}
				return Image.createRGBImage(pixels, w, h, true);
			}
			case 7:
			{
				LengthValue length = new LengthValue(0);
				length.readFrom(in);
				return length;
			}
			case 8:
			{
				String name = in.readUTF();
				try
				{
					Widget widget = (Widget)Class.forName(name).newInstance();
					widget.readState(in);
					return widget;
				}
				catch(IOException e)
				{
					throw e;
				}
				catch(Exception e)
				{
					throw new IOException("cannot read " + name);
				}
			}
		}
		throw new IOException("unknown type " + type);
	}
}
