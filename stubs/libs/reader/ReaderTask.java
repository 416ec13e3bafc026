// Stand-in for the Bluetooth label printer SDK's request thread (the SDK is not served by any
// registry): while connected, it waits on the device queue and writes each job to the printer.
// Interrupting the thread ends it.
package reader;

import android.util.Log;

import device.PrinterDevice;
import job.PrintJob;

import java.io.IOException;

public class ReaderTask implements Runnable {

    @Override
    public void run() {
        PrinterDevice device = PrinterDevice.instance;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                PrintJob job;
                synchronized (device) {
                    while (device.queue.isEmpty()) {
                        device.wait();
                    }
                    job = device.queue.remove(0);
                }
                device.write(job.data);
            }
        } catch (InterruptedException e) {
            // disconnected
        } catch (IOException e) {
            Log.e("ReaderTask", "write to printer failed", e);
        }
    }
}
