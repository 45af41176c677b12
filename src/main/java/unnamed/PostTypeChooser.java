package unnamed;

/**
 * A link showing label that opens the capture screen for a post type: "drawing", "audio",
 * "photo", else a text post. The capture screen hands its file back here (null when cancelled);
 * the file is already queued for upload, so the page comes back and the listener task runs.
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
	
	public void onResult(Object result)
	{
		Screen2.open(screen);
		if(result instanceof DeviceFile && listener != null)
		{
			listener.run();
		}
	}
}
