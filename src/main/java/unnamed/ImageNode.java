package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image with an optional text beside it (a tab, an ad, a list entry, the markup img). As a
 * markup img it receives its picture when the src load ends, scaled to the width the size
 * attribute preset.
 */
public class ImageNode extends MenuItem implements ResultCallback
{
	/** Width wanted for the image, taken from width before the first layout; 0 keeps the image size. */
	private int targetWidth = -1;

	public ImageNode(String label, Image image, int layout, String altText, Attributes style)
	{
		super(label, altText, image, style);
		this.layout = layout;
	}

	public ImageNode(String label, Image image, int layout, String altText)
	{
		this(label, image, layout, altText, null);
	}

	public int measure(int firstLineWidth, int availWidth, int availHeight)
	{
		if(this.targetWidth < 0)
		{
			this.targetWidth = this.width;
		}
		return super.measure(firstLineWidth, availWidth, availHeight);
	}

	/**
	 * The loaded content: shown when it is an image.
	 */
	public void onResult(Object result)
	{
		PixelBuffer pixels = result instanceof AbstractFeed ? ((AbstractFeed)result).getImage() : null;
		if(pixels != null)
		{
			this.icon = Image.createRGBImage(pixels.pixels, pixels.width, pixels.height, true);
			refreshLayout();
			repaint();
		}
	}

	protected void updateSize(int firstLineWidth, int availWidth, int availHeight)
	{
		Image image = this.icon;
		int w;
		if(image != null && this.targetWidth > 0 && (w = image.getWidth()) != this.targetWidth)
		{
			// nearest-neighbour scaling that keeps the aspect ratio
			int h = image.getHeight(), tw = this.targetWidth, th = Math.max(1, h * tw / w);
			int[] src = new int[w * h], dst = new int[tw * th];
			image.getRGB(src, 0, w, 0, 0, w, h);
			for(int j = 0; j < th; j++)
			{
				for(int i = 0; i < tw; i++)
				{
					dst[j * tw + i] = src[j * h / th * w + i * w / tw];
				}
			}
			this.icon = Image.createRGBImage(dst, tw, th, true);
		}
		super.updateSize(firstLineWidth, availWidth, availHeight);
	}
}
