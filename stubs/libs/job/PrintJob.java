// Stand-in for the Bluetooth label printer SDK's print request (the SDK is not served by any
// registry): the bytes of one label, waiting in the device queue.
package job;

public class PrintJob {
    public final byte[] data;

    public PrintJob(byte[] data) {
        this.data = data;
    }
}
