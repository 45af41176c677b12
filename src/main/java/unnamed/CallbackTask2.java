package unnamed;

import java.util.TimerTask;

/**
 * A TimerTask that notifies its listener when it runs.
 */
public final class CallbackTask2 extends TimerTask
{
	private final BluetoothManager discoveryListener;

	public CallbackTask2(BluetoothManager discoveryListener)
	{
		this.discoveryListener = discoveryListener;
	}

	public final void run() { discoveryListener.timerExpired(); }
}
