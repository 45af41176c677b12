package unnamed;

import java.util.TimerTask;

/**
 * A TimerTask that notifies its listener when it runs.
 */
public final class InquiryTimeoutTask extends TimerTask
{
	private final BluetoothManager discoveryListener;

	public InquiryTimeoutTask(BluetoothManager discoveryListener)
	{
		this.discoveryListener = discoveryListener;
	}

	public final void run() { discoveryListener.timerExpired(); }
}
