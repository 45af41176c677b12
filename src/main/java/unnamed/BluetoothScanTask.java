package unnamed;

public final class BluetoothScanTask extends Thread {
    private BluetoothManager source;

    public BluetoothScanTask(final BluetoothManager source) {
        this.source = source;
    }

    public final void run() {
        final Object[] devices = this.source.deviceRegistry.toArray();
        BluetoothDevice device;
        for (int length = devices.length, i = 0; i < length; ++i) {
            device = (BluetoothDevice) devices[i];

            // The path holds the device address, then its major device class, then an @name query
            // carrying the device name.
            new CacheLoader(new NamedText("smp:device://bluetooth" +
                                        "/" + device.address +
                                        "/" + device.deviceClass.getMajorDeviceClass() +
                                        "/@name?" +
                                        "name=" + device.getName(true))).load();
        }

        new CacheLoader(new NamedText("smp:device://bluetooth/finish")).load();
    }
}
