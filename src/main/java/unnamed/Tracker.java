package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Fetches ads of one size from the ad service (system property sociocell.ads, else
 * http://ads.appserver.example): GET &lt;ads&gt;/buzzcity?site=&lt;site&gt;&amp;size=&lt;size&gt;. The
 * reply is UTF-8 lines key=value: type (image|text), value (the text), image (URL of the picture)
 * and target (the click URL).
 */
public final class Tracker
{
	private int siteId;
	private int size;
	private HttpConnection connection;
	private boolean destroyed;
	/** Path and query of another ad service (AdfonicAd); null for BuzzCity. */
	private String path;

	public Tracker(int siteId, int size)
	{
		this.siteId = siteId;
		this.size = size;
	}

	public Tracker(String path)
	{
		this.path = path;
	}

	/**
	 * Blocks until one ad is fetched; null once the tracker is destroyed.
	 */
	public final Serializer load() throws IOException
	{
		String base = System.getProperty("sociocell.ads");
		String reply = new String(get((base != null ? base : "http://ads.appserver.example") + (path != null ? path : "/buzzcity?site=" + siteId + "&size=" + size)), "UTF-8");
		if(destroyed)
		{
			return null;
		}
		Serializer ad = new Serializer();
		String image = null;
		String[] lines = StringUtil.split(reply, '\n');
		for(int i = 0; i < lines.length; i++)
		{
			int eq = lines[i].indexOf('=');
			if(eq < 0)
			{
				continue;
			}
			String key = lines[i].substring(0, eq).trim(), v = lines[i].substring(eq + 1).trim();
			if("type".equals(key))
			{
				ad.type = v;
			}
			else if("value".equals(key))
			{
				ad.value = v;
			}
			else if("image".equals(key))
			{
				image = v;
			}
			else if("target".equals(key))
			{
				ad.target = v;
			}
		}
		if(ad.type == null)
		{
			return null;
		}
		if("image".equals(ad.type))
		{
			byte[] data = get(image);
			ad.value = Image.createImage(data, 0, data.length);
		}
		return ad;
	}

	private byte[] get(String url) throws IOException
	{
		if(destroyed)
		{
			throw new IOException("tracker destroyed");
		}
		HttpConnection c = connection = (HttpConnection)Connector.open(url);
		try
		{
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for(int n; (n = in.read(buffer)) > 0;)
			{
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		}
		finally
		{
			c.close();
			connection = null;
		}
	}

	/**
	 * Stops the tracker: a fetch in progress is cut off and no more ads are loaded.
	 */
	public final void destroy()
	{
		destroyed = true;
		try
		{
			if(connection != null)
			{
				connection.close();
			}
		}
		catch(Exception e)
		{
		}
	}
}
