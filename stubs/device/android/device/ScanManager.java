/*
 * Stand-in for the handheld's scanner service (a device, not to be had here). It keeps the
 * settings the screens give it and does nothing else: on the device, a decoded code reaches
 * the app as the broadcast "urovo.rcv.message" with the extras "barocode" (byte[]) and
 * "length" (int), which is what tests and the start send instead.
 */
package android.device;

public class ScanManager {

    private boolean open;
    private int outputMode;

    public boolean openScanner() {
        open = true;
        return open;
    }

    public boolean resetScannerParameters() {
        outputMode = 0;
        return true;
    }

    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    public void setOutputParameter(int index, int value) {
    }

    public int setPropertyInts(int[] indices, int[] values) {
        return 0;
    }

    public boolean stopDecode() {
        return open;
    }
}
