// Stand-in for the ESC/POS thermal printer library's image helper (the library is not served by any
// registry): turns a bitmap into the hexadecimal text that goes between <img> and </img>.
package app.imaging;

import android.graphics.Bitmap;

import printing.EscPosPrinter;

public final class QrCodeGenerator {

    /** The bitmap as the printer's raster command, narrowed to its paper width, in hexadecimal. */
    public static String toImageTag(EscPosPrinter printer, Bitmap bitmap) {
        return EscPosPrinter.bytesToHex(printer.bitmapToBytes(bitmap));
    }
}
