package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * Contains play and stop controls for a media player.
 */
public final class PlayStopView
	extends Container
	implements ItemCallback {

	private FormItem playButton =
		new FormItem(
			null,
			"play",
			CommandConstants.DEFAULT_STYLE);
	private FormItem stopButton =
		new FormItem(
			null,
			"stop",
			CommandConstants.DEFAULT_STYLE);
	private String mediaUrl;
	private MediaPlayer player = new MediaPlayer();

	/**
	 * Starts with only the play button. The two buttons swap places as playback starts and stops.
	 */
	public PlayStopView() {
		super(
			false,
			CommandConstants.DEFAULT_STYLE);
		playButton.setAction(
			SocioCell.COMM_GOTO);
		stopButton.setAction(
			SocioCell.COMM_GOTO);
		playButton.setCallback(this);
		stopButton.setCallback(this);
		addItem(playButton);
	}

	public void onCellAction(
		Command command,
		ActionEvent item) {
		MediaPlayer player = this.player;
		if (item == playButton
			&& !player.isPlaying()) {
			try {
				player.play(
					mediaUrl);
				// Buttons swap only after play returns; an exception keeps the play button shown.
				removeItem(
					playButton);
				addItem(stopButton);
			} catch (Exception e) {
				SocioCell
					.get()
					.error(
						"error playing",
						e);
			}
		} else if (item == stopButton) {
			// Stopping ends the playback and swaps the buttons back.
			player.stop();
			removeItem(stopButton);
			addItem(playButton);
		}
	}

	/**
	 * Sets the media URL for playing
	 * @param mediaUrl
	 */
	public void setMediaUrl(
		String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
}
