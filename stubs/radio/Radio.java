/*
 * Stand-in for the phone's Bluetooth radio and the devices in range (stubs/README.md): emulated
 * radios of net.sf.bluecove:bluecove-emu, all in this JVM. The phone's radio is the one every
 * thread without its own uses, so the MIDlet's plain JSR-82 calls reach it; each device in range
 * is a discoverable radio on its own thread. Names, classes and the inquiry's length are in
 * stubs/radio/bluecove.emulator.properties.
 */
package radio;

import com.intel.bluetooth.BlueCoveImpl;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;

public final class Radio {
    /** Starts the phone's radio and n discoverable devices in range. */
    public static void start(int n) throws Exception {
        if (System.getProperty("bluecove.emulator.properties") == null) {
            System.setProperty("bluecove.emulator.properties", "stubs/radio/bluecove.emulator.properties");
        }
        BlueCoveImpl.setDefaultThreadBluetoothStackID(ownRadio());
        // a phone with JSR-82 names its version among the system properties
        System.setProperty("bluetooth.api.version", LocalDevice.getProperty("bluetooth.api.version"));
        final CountDownLatch ready = new CountDownLatch(n);
        for (int i = 0; i < n; i++) {
            Thread device = new Thread(() -> {
                try {
                    ownRadio();
                    LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
                    ready.countDown();
                    Thread.sleep(Long.MAX_VALUE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, "radio device " + i);
            device.setDaemon(true);
            device.start();
        }
        ready.await();
    }

    /**
     * Gives the calling thread a radio of its own, as bluecove-emu's EmulatorTestsHelper does
     * (bluecove-emu is needed at run time only).
     */
    private static Object ownRadio() throws BluetoothStateException {
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
        BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "0"); // the emulator's server runs in this JVM
        return BlueCoveImpl.getThreadBluetoothStackID();
    }

    /** radio.Radio n mainClass args..: starts the radios, then that program (e.g. org.microemu.app.Main). */
    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }
}
