package unnamed;

import java.io.IOException;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.RemoteDevice;

/**
 * A device found by a Bluetooth inquiry.
 */
public class BluetoothDevice
{
	public String address;
	public DeviceClass deviceClass;
	private RemoteDevice device;

	BluetoothDevice( RemoteDevice device, DeviceClass deviceClass )
	{
		this.device = device;
		this.address = device.getBluetoothAddress();
		this.deviceClass = deviceClass;
	}

	/**
	 * The device's friendly name (asked of the device when ask is set), else its address.
	 */
	public String getName( boolean ask )
	{
		try
		{
			String name = device.getFriendlyName( ask );
			if ( name != null )
			{
				return name;
			}
		}
		catch ( IOException e )
		{
		}
		return address;
	}
}
