package unnamed;

import com.sc.mobile.app.SocioCell;

/**
 * Lists the Bluetooth devices the last inquiry found (name and address, one per line) and starts
 * a new inquiry when the phone has Bluetooth; its results go to the server as device addresses.
 */
public class BluetoothElement extends Container
{
	public BluetoothElement(ScreenController screen, Attributes style)
	{
		super(false, style);
		BluetoothManager manager = SocioCell.get().bluetoothManager;
		for(int i = 0; manager != null && i < manager.deviceRegistry.size; i++)
		{
			BluetoothDevice device = (BluetoothDevice)manager.deviceRegistry.get(i);
			addItem(new FormItem(null, device.getName(false) + " " + device.address, CommandConstants.getStyle("string")));
		}
		if(manager != null && System.getProperty("bluetooth.api.version") != null)
		{
			manager.call("scan", null);
		}
	}
}
