// Stand-in for the Bluetooth label printer SDK's command printer (the SDK is not served by any
// registry): it writes CPCL commands as text lines into buffer; the caller turns the buffer into
// bytes with encoding and queues them on device.
package command;

import device.PrinterDevice;

public class CommandBuilder {
    /** Journal (continuous paper) mode: no FORM feed to the next label. */
    public boolean journalMode;
    public PrinterDevice device = PrinterDevice.instance;
    public StringBuffer buffer = new StringBuffer();
    public String encoding = "ISO-8859-9";

    /** Text as it is, e.g. the "!" that opens a label. */
    public void writeRaw(String text) {
        buffer.append(text);
    }

    /** One numeric parameter of the command being written. */
    public void writeByte(int value) {
        buffer.append(' ').append(value);
    }

    /** Ends the command being written. */
    public void reset() {
        buffer.append("\r\n");
    }

    public void command(String name) {
        buffer.append(name).append("\r\n");
    }

    public void TEXT(int font, int size, int x, int y, String text) {
        buffer.append("TEXT ").append(font).append(' ').append(size).append(' ').append(x).append(' ').append(y).append(' ').append(text).append("\r\n");
    }

    /** A horizontal barcode of the given narrow-bar width, ratio 1 and 40 dots high. */
    public void BARCODE(String type, int width, int x, int y, String data) {
        buffer.append("BARCODE ").append(type).append(' ').append(width).append(" 1 40 ").append(x).append(' ').append(y).append(' ').append(data).append("\r\n");
    }
}
