package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * A link showing label that opens the capture screen for a post type: "drawing", "audio",
 * "photo", else a text post. The capture screen hands its file back here (null when cancelled
 * or deleted): the page comes back, the file is queued for upload and the listener task runs.
 */
public final class PostTypeChooser extends ActionEvent implements ResultCallback
{
	/** Runs once a post was made. */
	public CommandTask listener;
	
	private final String type;
	private final ScreenController screen;
	
	public PostTypeChooser(String type, ScreenController screen, String label)
	{
		super(label, 1, 0, null);
		this.type = type;
		this.screen = screen;
	}
	
	protected String getStyleName()
	{
		return "a";
	}
	
	public boolean activate()
	{
		pressed = false;
		ScreenController capture = "drawing".equals(type) ? new DrawingScreen(this) : "audio".equals(type) ? (ScreenController)new AudioRecorder(this)
			: "photo".equals(type) ? (ScreenController)new CameraPlayer(this) : new PostHtmlScreen(this);
		capture.parentController = screen;
		ScreenController.open(capture);
		return true;
	}
	
	public void onResult(final Object result)
	{
		ScreenController.open(screen);
		// queued behind the page's opening, so that the post's notification comes over the page
		ScreenController.show(new ChildNode()
		{
			public ScreenController getPage()
			{
				return null;
			}
			
			public void run()
			{
				ServerMessageHandler server = SocioCell.get().serverConnection;
				if(result instanceof Message && server != null)
				{
					server.enqueue((Message)result);
				}
				if(result instanceof DeviceFile && listener != null)
				{
					listener.run();
				}
			}
		});
	}
}
