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
	private final Screen2 screen;
	
	public PostTypeChooser(String type, Screen2 screen, String label)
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
		Screen2 capture = "drawing".equals(type) ? new DrawingScreen(this) : "audio".equals(type) ? (Screen2)new AudioRecorder(this)
			: "photo".equals(type) ? (Screen2)new CameraPlayer(this) : new PostHtmlScreen(this);
		capture.parentController = screen;
		Screen2.open(capture);
		return true;
	}
	
	public void onResult(final Object result)
	{
		Screen2.open(screen);
		// queued behind the page's opening, so that the post's notification comes over the page
		Screen2.show(new ChildNode()
		{
			public Screen2 getPage()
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
