package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphical component that displays an image at a set location.
 */
public final class ImageCell extends Widget
{
	private Image image;
	private int backgroundColor;
	private boolean centered;
	private boolean imageLoaded;
	private String imagePath;
	private int alignment;
	private LengthValue offsetX;
	private LengthValue offsetY;

	/**
	 * Constructs a new ImageCell.
	 * @param backgroundColor the background color
	 * @param imagePath the path to the image to load
	 * @param alignment alignment of the image within the ImageCell's bounds
	 */
	public ImageCell(int backgroundColor, String imagePath, int alignment, LengthValue offsetX, LengthValue offsetY)
	{
		this.backgroundColor = backgroundColor;
		this.imagePath = imagePath;
		this.alignment = alignment;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		
		centered = alignment == (Graphics.HCENTER | Graphics.VCENTER);
		imageLoaded = imagePath == null;
	}
	
	/**
	 * Constructs a new ImageCell.
	 * @param backgroundColor the background color
	 * @param image the image to display
	 * @param alignment alignment of the image within the ImageCell's bounds
	 */
	public ImageCell(int backgroundColor, Image image, int alignment, LengthValue offsetX, LengthValue offsetY)
	{
		this.backgroundColor = backgroundColor;
		this.image = image;
		this.imagePath = null;
		this.imageLoaded = true;
		this.alignment = alignment;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		centered = alignment == (Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Paints this ImageCell.
	 * @param x target area x-coordinate
	 * @param y target area y-coordinate
	 * @param width target area width
	 * @param height target area height
	 * @param g the graphics object to paint the cell on
	 */
	public final void paint(int x, int y, int width, int height, Graphics g)
	{
		if (!imageLoaded)
		{
			try
			{
                image = CommandConstants.loadImage(imagePath, false);
			}
			catch (IOException e) { }
			imageLoaded = true;
		}
		
		if (backgroundColor != -1)
		{
			g.setColor(backgroundColor);
			g.fillRect(x, y, width, height);
		}

		x += offsetX.resolve(width);
		y += offsetY.resolve(height);

		if (image != null)
		{
			if (centered)
			{
				x += width / 2;
				y += height / 2;
				g.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				if ((alignment & Graphics.HCENTER) == Graphics.HCENTER)
				{
					x += width / 2;
				}
				else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT)
				{
					x += width;
				}
				
				if ((alignment & Graphics.VCENTER) == Graphics.VCENTER)
				{
					y += height / 2;
				}
				else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM)
				{
					y += height;
				}
				
				g.drawImage(image, x, y, alignment);
			}
		}
	}

	public final void reset()
	{
		if (imagePath != null)
		{
			imageLoaded = false;
			image = null;
		}
	}

	public ImageCell() {}

	public final void readState(DataInputStream input) throws IOException
	{
		super.readState(input);
		alignment = input.readInt();
		backgroundColor = input.readInt();
		centered = input.readBoolean();
		image = (Image) Serializer.read(input);
		imagePath = (String) Serializer.read(input);
		imageLoaded = input.readBoolean();
		offsetX = (LengthValue) Serializer.read(input);
		offsetY = (LengthValue) Serializer.read(input);
	}

	public final void writeState(DataOutputStream output) throws IOException
	{
		super.writeState(output);
		output.writeInt(alignment);
		output.writeInt(backgroundColor);
		output.writeBoolean(centered);
		Serializer.write(image, output);
		Serializer.write(imagePath, output);
		output.writeBoolean(imageLoaded);
		Serializer.write(offsetX, output);
		Serializer.write(offsetY, output);
	}
}
