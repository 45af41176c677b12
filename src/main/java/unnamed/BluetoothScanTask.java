package unnamed;

/**
 * Issues one device URI load per registered device, then a finish URI that closes the list.
 */
public final class BluetoothScanTask extends Thread {
    private BluetoothManager source;

    public BluetoothScanTask(final BluetoothManager source) {
        this.source = source;
    }

    public final void run() {
        final Object[] devices = this.source.deviceRegistry.toArray();
        BluetoothDevice device1;
        for (int length = devices.length, i = 0; i < length; ++i) {
            device1 = (BluetoothDevice) devices[i];

            new CacheLoader(new NamedText("smp:device://bluetooth" +
                                        "/" + device1.address +
                                        "/" + device1.deviceClass.getMajorDeviceClass() +
                                        "/@name?" +
                                        "name=" + device1.getName(true))).load();
        }

        new CacheLoader(new NamedText("smp:device://bluetooth/finish")).load();
    }
}
