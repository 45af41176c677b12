package unnamed;

import com.sc.mobile.app.SocioCell;

import java.util.TimerTask;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Looks for Bluetooth devices nearby (JSR-82). The script object "bluetooth": scan() starts an
 * inquiry. When it ends, or after 30 s, the devices found are reported by BluetoothScanTask.
 */
public class BluetoothManager implements Value, DiscoveryListener
{
	/** The devices found by the last inquiry. */
	public GrowableList deviceRegistry = new GrowableList();
	private DiscoveryAgent agent;
	private TimerTask timeout;
	/** An inquiry is under way; a scan asked for meanwhile waits for its report. */
	private boolean scanning;

	public Value call( String name, Value arg )
	{
		if ( !"scan".equals( name ) )
		{
			return null;
		}
		if ( scanning )
		{
			return this;
		}
		try
		{
			scanning = true;
			deviceRegistry.clear();
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			SocioCell.get().timer.schedule( timeout = new InquiryTimeoutTask( this ), 30000 );
			agent.startInquiry( DiscoveryAgent.GIAC, this );
		}
		catch ( Exception e )
		{
			scanning = false;
			SocioCell.get().error( "bluetooth", e );
		}
		return this;
	}

	public ScriptValue value()
	{
		return new ScriptValue( "bluetooth" );
	}

	/**
	 * The inquiry takes too long: it is cancelled, which ends it.
	 */
	public void timerExpired()
	{
		agent.cancelInquiry( this );
	}

	public void deviceDiscovered( RemoteDevice device, DeviceClass deviceClass )
	{
		deviceRegistry.add( new BluetoothDevice( device, deviceClass ) );
	}

	public void inquiryCompleted( int discoveryType )
	{
		timeout.cancel();
		scanning = false;
		new BluetoothScanTask( this ).start();
	}

	/**
	 * No service searches are made.
	 */
	public void servicesDiscovered( int transactionId, ServiceRecord[] records )
	{
	}

	public void serviceSearchCompleted( int transactionId, int responseCode )
	{
	}
}
