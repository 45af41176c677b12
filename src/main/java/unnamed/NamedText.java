package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * An in-memory text file: either text that is there at once (a notification page, the markup of
 * a tab), or a device/server URI whose content arrives later through openOutput and close.
 */
public final class NamedText extends DeviceFile
{
	private String text;
	private ByteArrayOutputStream output;

	public NamedText(String name, String text)
	{
		this.name = name;
		this.text = text;
	}

	public NamedText(String uri)
	{
		this.name = uri;
	}

	public final boolean isOpen()
	{
		return text != null;
	}

	public final InputStream openInput()
	{
		return new ByteArrayInputStream(bytes());
	}

	public final OutputStream openOutput()
	{
		return output = new ByteArrayOutputStream();
	}

	/**
	 * Takes what was written as the new text.
	 */
	public final void close()
	{
		if(output != null)
		{
			try
			{
				text = new String(output.toByteArray(), "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				text = new String(output.toByteArray());
			}
			output = null;
		}
	}

	public final int size()
	{
		return bytes().length;
	}

	public final void discard()
	{
		output = null;
	}

	public final void onError()
	{
		text = null;
	}

	public final int getCapacity()
	{
		return (int)Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());
	}

	private byte[] bytes()
	{
		if(text == null)
		{
			return new byte[0];
		}
		try
		{
			return text.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return text.getBytes();
		}
	}
}
