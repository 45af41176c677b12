/*
 * Runs a drawing screen: onEnter builds a form whose fixed panel holds a color group and a
 * pen-size group above a drawing area. Picking either choice calls onValue, which sets the pen
 * color and width. OK hands the screen to show, and run saves the image as a device file and
 * passes it to the navigator. Cancel, close and back pass null instead.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.io.OutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawingScreen extends ScreenController implements ChildNode, ValueListener
{

	/**
	 * Pen widths in pixels, listed in the same order as the size choices, so a selected index
	 * picks its width directly.
	 */
	private static int[] sizes = { 1, 2, 3, 5, 8 };
	/**
	 * Listed in the same order as the color choices, so onValue can index this array by the
	 * selected choice.
	 */
	private static QualityLevels[] colors = new QualityLevels[]{ new QualityLevels( 0x000000, "black" ),
			new QualityLevels( 0xff0000, "red" ), new QualityLevels( 0x00ff00, "green" ),
			new QualityLevels( 0x0000ff, "blue" ), new QualityLevels( 0xffff00, "yellow" ),
			new QualityLevels( 0x00ffff, "aqua" ), new QualityLevels( 0xff00ff, "magenta" ), };
	protected ContainerForm form;
	private ResultCallback navigator;
	private SelectGroup colorChoice;
	private SelectGroup sizeChoice;
	protected Image image;
	protected int penX;
	protected int penY;
	private DrawingArea drawingArea;
	public Graphics graphics;
	public int penSize;
	private Container panel;

	public DrawingScreen( ResultCallback navigator )
	{
		this.navigator = navigator;
	}

	public final Value call( String operator, Value element )
	{
		if ( "close".equals( operator ) || "back".equals( operator ) )
		{
			this.navigator.onResult( null );
			return null;
		}
		return super.call( operator, element );
	}

	public final void onEnter()
	{
		// ViewEventThread runs a task that is not a BackgroundTask only while its page is null or
		// inactive, and getPage returns this screen.
		this.active = false;
		this.form = new ContainerForm( "Drawing", CommandConstants.STYLE_FORM );
		this.panel = new Container( false, CommandConstants.STYLE_PANEL );
		this.form.addItem( this.panel, null );
		this.colorChoice = new SelectGroup( null, 4, CommandConstants.STYLE_COLOR_GROUP );
		QualityLevels[] colors = DrawingScreen.colors;
		for ( int i = 0, length = colors.length; i < length; i++ )
		{
			QualityLevels spec = colors[i];
			// Each color choice gets its own style, derived from the choice style, with the swatch
			// color as its background.
			Attributes def = CommandConstants.getStyle( "choice" ).derive( true );
			def.background = new SolidFill( new ColorSource( spec.value ) );
			this.colorChoice.addChoice( new ChoiceItem( spec.label, null, 4 ), def );
		}
		this.colorChoice.setValueListener( this );
		this.panel.addItem( this.colorChoice );
		this.sizeChoice = new SelectGroup( null, 4, CommandConstants.STYLE_SIZE_GROUP );
		int[] sizes = DrawingScreen.sizes;
		for ( int i = 0, length = sizes.length; i < length; i++ )
		{
			int size = sizes[i];
			this.sizeChoice.addChoice( new ChoiceItem( size + " px", null, 4 ),
					CommandConstants.STYLE_CHOICE );
		}
		this.sizeChoice.setValueListener( this );
		// The starting pen width follows whichever size choice is selected first.
		this.penSize = sizes[this.sizeChoice.getSelectedIndex()];
		this.panel.addItem( this.sizeChoice );
		this.form.titleVisible = false;
		this.form.scroller.setEnabled( false );
		this.form.scroller.horizontal = false;
		this.form.scroller.vertical = false;
		this.drawingArea = new DrawingArea( this );
		this.form.addItem( this.drawingArea, CommandConstants.STYLE_DRAWING );
		SocioCell.get().viewManager.show( this );
		this.form.addItem( this.drawingArea, true );
		this.form.content.fixed = true;
		this.panel.fixed = true;
		this.colorChoice.fixed = true;
		this.sizeChoice.fixed = true;
		this.form.addCommand( SocioCell.COMM_OK );
		this.form.addCommand( SocioCell.COMM_CANCEL );
		this.form.setListener( this );
	}

	public final void deactivate()
	{
		this.form.dispose();
		this.form = null;
		this.image = null;
	}

	public final void commandAction( Command command, AppDisplayable displayable )
	{
		if ( command == SocioCell.COMM_CANCEL )
		{
			this.navigator.onResult( null );
		}
		else if ( command == SocioCell.COMM_OK )
		{
			this.show( this );
		}
	}

	public final ScreenController getPage()
	{
		return this;
	}

	public final void run()
	{
		try
		{
			MediaManager mediaManager = SocioCell.get().mediaManager;
			DeviceFile media = mediaManager.openFile( OptionsManager.buildPushUri( "drawing" ) );
			// two header ints (width, height) followed by the ARGB pixels
			int[] pixels = new int[this.image.getWidth() * this.image.getHeight() + 2];
			this.image.getRGB( pixels, 2, this.image.getWidth(), 0, 0, this.image.getWidth(),
					this.image.getHeight() );
			// Every int becomes four bytes, so a 10 by 10 image gives 102 ints and 408 bytes.
			byte[] data = new byte[pixels.length << 2];
			int position = 0;
			pixels[0] = this.image.getWidth();
			pixels[1] = this.image.getHeight();
			for ( int i = 0; i < pixels.length; i++ )
			{
				int c = pixels[i];
				// Bytes are written blue, green, red, alpha, so 0xFF112233 becomes 33 22 11 FF.
				// The two header ints take the same path, so a width of 240 is written F0 00 00
				// 00.
				int alpha = c >> 24;
				int red = c >> 16 & 0xff;
				int green = c >> 8 & 0xff;
				int blue = c & 0xff;
				data[position] = (byte)blue;
				data[position + 1] = (byte)green;
				data[position + 2] = (byte)red;
				data[position + 3] = (byte)alpha;
				position += 4;
			}
			OutputStream fout = media.openOutput();
			fout.write( data );
			fout.flush();
			fout.close();
			media.close();
			media.discard();
			// The saved file's name and type are stored as options before the navigator gets the
			// file.
			SocioCell.get().optionsManager.setOption( "failedPost", media.name );
			SocioCell.get().optionsManager.setOption( "failedType", "drawing" );
			this.navigator.onResult( media );
		}
		catch ( Exception err )
		{
			// On any failure the error is reported and the navigator is not called.
			SocioCell.get().appManager.error( "save drawing", err );
		}
	}

	public final void onValue( ActionEvent event )
	{
		// The graphics field must already be set here, because the color is applied to it
		// directly.
		QualityLevels spec = colors[this.colorChoice.getSelectedIndex()];
		this.graphics.setColor( spec.value );
		this.penSize = sizes[this.sizeChoice.getSelectedIndex()];
		this.form.addItem( this.drawingArea, true );
	}

	public final Screen createPage()
	{
		return this.form;
	}

	/**
	 * These accessors let other classes in the package reach the private groups and panel.
	 */
	static SelectGroup getColorChoice( DrawingScreen screen )
	{
		return screen.colorChoice;
	}

	static SelectGroup getSizeChoice( DrawingScreen screen )
	{
		return screen.sizeChoice;
	}

	static Container getPanel( DrawingScreen screen )
	{
		return screen.panel;
	}
}
