/*
 * Records audio from the phone's capture device into a media item and hands the finished item to a
 * ResultCallback. onEnter builds the form and shows either a start link or, when a recording
 * already exists, the recording screen with encoding, rate and volume controls. The page offers
 * record, stop and delete links, and call() handles the actions of those names. Record opens a
 * capture player, points its RecordControl at a new media item and starts it, while stop and
 * delete both go through stopRecording. player, recordControl and recording are shared state that
 * these paths set and clear together.
 */
package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

public final class AudioRecorder
    extends ScreenController
    implements
        ValueListener
{
	private javax.microedition.media.Player player;
	private RecordControl recordControl;
	/**
	 * Each string is shown in the bitrate list and, at the same index, appended as the rate of the
	 * capture locator, so the list and this array must keep the same order.
	 */
	private static String[] sampleRates = {"96000", "48000", "44100", "22050", "16000", "11025", "8000"};
	
	/**
	 * Set by a successful record and cleared by delete, back or a failed start; stop leaves it set
	 * so it can be handed to the listener.
	 */
	private DeviceFile recording;
	
	private ContainerForm screen;
	
	private ResultCallback listener;
	
	private SelectGroup encodingList;
	/**
	 * Filled in the same loop as encodingList, so a selected list index picks the matching
	 * encoding here.
	 */
	private Vector encodings;
	
	private SelectGroup bitrateList;
	
	private Slider volumeSlider;
	
	public AudioRecorder(ResultCallback listener)
	{
		this.listener = listener;
	}
	
	public final void deactivate()
	{
		// Set before stopping, so that stopRecording does not rebuild the start screen on the form
		// just destroyed.
		this.active = true;

		if(this.screen != null)
		{
			this.screen.refresh();
			this.screen.destroy();
			this.screen.releaseResources();
		}
		
		if(this.recordControl != null)
		{
			this.stopRecording();
		}
	}
	
	/**
	 * Entry point from record control. just sets up the screen.
	 */
	private void startRecording()
	{
		this.screen.refresh();
        SocioCell.get().viewManager.pageContext.currentScreen = this;
		
        Container cont = new Container(false, CommandConstants.INFO);
        
        SocioCell.get().viewManager.pageContext.show(cont, new TextBody("<div>recording. </div><div><a onclick='view.stop()'>stop and post</a><a onclick='view.delete()'>delete</a></div>"));
    	
		this.screen.addItem(cont, null);
		
		this.encodingList = new SelectGroup("encoding", 4, CommandConstants.GROUP_STYLE);
		this.screen.addItem(this.encodingList, null);
		
		try
		{
			// Any exception from reading or splitting the audio.encodings property is reported,
			// and the rest of the screen is still built.
			Tokenizer tok = new Tokenizer(System.getProperty("audio.encodings"), " ");
			
			this.encodings = new Vector();
			while(tok.hasMore)
			{
				String encoding = tok.nextToken();
				this.encodings.addElement(encoding);
				this.encodingList.append(new ChoiceItem(encoding, null, 4), CommandConstants.ITEM_STYLE);
			}
		}
		catch(Exception e)
		{
			SocioCell.get().error("seems the phone doesn't support recording, but try anyway.", e);
		}

		this.bitrateList = new SelectGroup("bitrate", 4, CommandConstants.GROUP_STYLE);
		this.screen.addItem(this.bitrateList, null);
		// Appended in array order, so bitrateList index i always refers to sampleRates[i].
		for(int i = 0, l = AudioRecorder.sampleRates.length; i < l; i++)
		{
			String rate = AudioRecorder.sampleRates[i];
			this.bitrateList.append(rate, null, CommandConstants.ITEM_STYLE);
		}
		
		this.volumeSlider = new Slider("volume", true, 100, 20, CommandConstants.SLIDER_STYLE);
		// Lets onValue pass the slider value on to the running player.
		this.volumeSlider.setValueListener(this);
		
		
		this.screen.addItem(this.volumeSlider, null);
	}
	
	private void showStartScreen()
	{
		this.screen.refresh();
        SocioCell.get().viewManager.pageContext.currentScreen = this;
		
        Container cont = new Container(false, CommandConstants.INFO);
        
        SocioCell.get().viewManager.pageContext.show(cont, new TextBody("<div><a onclick='view.record()'>start recording</a>"));
    	
		this.screen.addItem(cont, null);
	}
	
	//
	//	Record Control
	//

    public final void onEnter()
    {
    	// Cleared so that stopRecording may redraw the start screen on the new form.
    	this.active = false;
    	
    	this.screen = new ContainerForm("Record Audio", CommandConstants.TITLE_STYLE);
    	this.screen.addCommand(SocioCell.COMM_BACK);
    	this.screen.setListener(this);
        SocioCell.get().viewManager.show(this);

		// Only an explicit "false" shows the warning; a missing property shows nothing.
		if("false".equals(System.getProperty("supports.audio.capture")))
		{
			this.screen.addLabel("Your phone doesn't support recording audio.", CommandConstants.WARNING);
		}

    	if(SocioCell.get().mediaManager.store == null)
    	{
    		this.screen.addLabel("recording into memory can cause out of memory error or problematic result.", CommandConstants.INFO);
    	}
    	
    	// Re-entering while a recording exists shows the recording screen instead of the start
    	// link.
    	if(this.recording != null)
    	{
    		this.startRecording();
    	}
    	else
    	{
			this.showStartScreen();
    	}
    }

    public final void commandAction(Command command, AppDisplayable displayable)
    {
    	if(command == SocioCell.COMM_BACK)
    	{
			// Any failure while tearing down, including having no recording at all, is swallowed
			// so the listener is still told null.
			try
			{
				this.stopRecording();
				this.recording.onError();
				this.recording = null;
			}
			catch(Exception e)
	    	{
			}

	    	this.listener.onResult(null);
    	}
    	else
    	{
    		super.commandAction(command, displayable);
    	}
    }
    
    /**
     * Message record audio interface.
     */
    public final Value call(String name, Value object)
    {
    	if("record".equals(name))
    	{
        	if(this.recording != null)
        	{
        		SocioCell.get().error("already recording", new Exception());
            	return null;
        	}

        	String encoding = "";
        	if(this.encodings != null && this.encodings.size() > 0)
        	{
        		encoding = "?"+this.encodings.elementAt(this.encodingList.getSelectedIndex()) + "&rate="+AudioRecorder.sampleRates[this.bitrateList.getSelectedIndex()];
        	}

    		try
    		{
    			this.player = MediaPlayer.capture("capture://audio"+encoding);
    			// A player must be realized before getControl can return its RecordControl.
    			this.player.realize();
    			this.recordControl = (RecordControl)this.player.getControl("RecordControl");
    			
    			// create after getting control
    	        this.recording = SocioCell.get().mediaManager.getMedia(OptionsManager.buildPushUri("audio"));
    	        
    	        // A file-backed item has its file created and is then closed, and the recorder
    	        // writes to its URL; any other item is recorded through the stream opened on it.
    	        if(this.recording instanceof MediaFile)
    	        {
    	            ((MediaFile)this.recording).getConnection().create(); // creates the file.
    	        }
    			
    			this.recording.close();
    	        
    	        if(this.recording instanceof MediaFile)
    	        {
        			this.recordControl.setRecordLocation(((MediaFile)this.recording).getConnection().getURL());
    	        }
    	        else
    	        {
        	        this.recordControl.setRecordStream(this.recording.openOutput());
    	        }
        			
    			this.player.start();
    			this.recordControl.startRecord();

    			// The screen switches to the recording view only after every step above has
    			// succeeded.
    			this.startRecording();
    		}
    		catch(Exception e)
    		{
    			// The failed attempt releases its player and is forgotten, so a new one can start.
    			if(this.player != null)
    			{
    				this.player.close();
    			}
    			this.player = null;
    			this.recordControl = null;
    			this.recording = null;
    			SocioCell.get().error("record audio", e);
    		}
    	}
    	else
    	if("stop".equals(name))
    	{
			// The recording is kept after stopping, so the listener receives the committed media
			// item.
			this.stopRecording();
			
			this.listener.onResult(this.recording);
    	}
    	else
    	if("delete".equals(name))
    	{
			this.stopRecording();
			
			this.recording.onError();
			this.recording = null;
    	}
    	else
    	{
    		return super.call(name, object);
    	}
    	
    	return null;
    }
    
    /**
     * Commits the captured data before stopping and closing the player, then closes and discards
     * the media item. An exception ends the sequence at that step and is reported. The fields are
     * cleared only when every step succeeds.
     */
    private void stopRecording()
    {
		try
		{
			this.recordControl.stopRecord();
			this.recordControl.commit();
			this.player.stop();
			this.player.close();
			this.recording.close();
			this.recording.discard(); // release resources
			this.recordControl = null;
			this.player = null;
			
			// A recorder already torn down (deactivate) has no form to show it on.
			if(!this.active)
			{
				this.showStartScreen();
			}
		}
		catch(Exception e)
		{
			SocioCell.get().error("record audio", e);
		}
    }
    
    /**
     * Sets the player's volume to the slider value, while there is a player.
     */
    public final void onValue(ActionEvent slider)
    {
		if(this.player != null)
		{
			((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volumeSlider.getValue());
		}
    }

	public final Screen createPage()
	{
		// Returns the form built by onEnter, or null before the first onEnter.
		return this.screen;
	}
}
