// Stand-in for the ESC/POS thermal printer library's printer job (the library is not served by any
// registry). It holds the connection, the printer's size and the formatted texts, and turns the
// formatted text into printer bytes: [L]/[C]/[R] columns, <b>, <u>, <u type='double'>,
// <font size='...'>, <img>hex</img>, <barcode ...> and <qrcode ...> (drawn with ZXing core).
package printing;

import android.graphics.Bitmap;

import app.connection.PrinterConnection;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscPosPrinter {
    /** Text encoding of the printer and its ESC t code page number. */
    public static final String CHARSET = "windows-1252";
    public static final int CODE_PAGE = 16;

    private static final Pattern ALIGN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern STYLE = Pattern.compile("<(/?)(b|u|font)((?:\\s+\\w+='[^']*')*)\\s*>");
    private static final Pattern BLOCK = Pattern.compile("<(img|barcode|qrcode)((?:\\s+\\w+='[^']*')*)\\s*>(.*)</\\1>", Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='([^']*)'");

    /** Null means the first paired Bluetooth printer. */
    public final PrinterConnection connection;
    public final int dpi;
    public final float widthMm;
    public final int charsPerLine;
    public final List<String> textsToPrint = new ArrayList<>();

    public EscPosPrinter(PrinterConnection connection, int dpi, float widthMm, int charsPerLine) {
        this.connection = connection;
        this.dpi = dpi;
        this.widthMm = widthMm;
        this.charsPerLine = charsPerLine;
    }

    public EscPosPrinter addTextToPrint(String text) {
        textsToPrint.add(text);
        return this;
    }

    public int mmToPx(float mm) {
        return Math.round(mm * dpi / 25.4f);
    }

    /** The bitmap as a GS v 0 raster command, narrowed to the paper width; dark pixels print. */
    public byte[] bitmapToBytes(Bitmap bitmap) {
        int paper = mmToPx(widthMm);
        if (bitmap.getWidth() > paper) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) paper / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, paper, height, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] black = new boolean[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int luminance = (299 * ((c >> 16) & 0xFF) + 587 * ((c >> 8) & 0xFF) + 114 * (c & 0xFF)) / 1000;
            black[i] = (c >>> 24) >= 128 && luminance < 128;
        }
        return raster(w, h, black);
    }

    /** All texts as ESC/POS: reset and code page, the lines, then a feed and a cut after each text. */
    public byte[] toEscPos() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String text : textsToPrint) {
            out.write(new byte[]{0x1B, 0x40, 0x1B, 0x74, (byte) CODE_PAGE});
            for (Line line : layout(text)) {
                if (line.raster != null) {
                    out.write(line.raster);
                    continue;
                }
                for (Run run : line.runs) {
                    out.write(new byte[]{0x1B, 0x45, (byte) (run.bold ? 1 : 0), 0x1B, 0x2D, (byte) run.underline, 0x1D, 0x21, (byte) run.size});
                    out.write(run.text.getBytes(CHARSET));
                }
                out.write(new byte[]{0x1B, 0x45, 0, 0x1B, 0x2D, 0, 0x1D, 0x21, 0, 0x0A});
            }
            out.write(new byte[]{0x1B, 0x4A, (byte) Math.min(255, mmToPx(20)), 0x1D, 0x56, 0x01});
        }
        return out.toByteArray();
    }

    /** All texts as TSPL for TSC label printers: one label per text, text in font "2", images as BITMAP. */
    public byte[] toTspl() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String text : textsToPrint) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int y = 0;
            for (Line line : layout(text)) {
                if (line.raster != null) {
                    if (!isRaster(line.raster)) {
                        continue;
                    }
                    int bytesWide = word(line.raster, 4);
                    int height = word(line.raster, 6);
                    body.write(("BITMAP 0," + y + "," + bytesWide + "," + height + ",0,").getBytes(CHARSET));
                    for (int i = 8; i < line.raster.length; i++) {
                        body.write(~line.raster[i]);
                    }
                    body.write("\r\n".getBytes(CHARSET));
                    y += height;
                    continue;
                }
                StringBuilder s = new StringBuilder();
                int heightMul = 1;
                for (Run run : line.runs) {
                    s.append(run.text);
                    heightMul = Math.max(heightMul, (run.size & 0x0F) + 1);
                }
                if (s.toString().trim().length() != 0) {
                    body.write(("TEXT 0," + y + ",\"2\",0,1," + heightMul + ",\"" + s.toString().replace("\"", "\\[\"]") + "\"\r\n").getBytes(CHARSET));
                }
                y += 24 * heightMul;
            }
            out.write(("SIZE " + widthMm + " mm," + (int) Math.ceil(y * 25.4 / dpi) + " mm\r\nGAP 0 mm,0 mm\r\nCLS\r\n").getBytes(CHARSET));
            body.writeTo(out);
            out.write("PRINT 1\r\n".getBytes(CHARSET));
        }
        return out.toByteArray();
    }

    /** One printed line: styled runs of exactly the line's width, or a raster image. */
    private static final class Line {
        final List<Run> runs = new ArrayList<>();
        byte[] raster;
    }

    private static final class Run {
        final String text;
        final boolean bold;
        final int underline;
        final int size;

        Run(String text, boolean bold, int underline, int size) {
            this.text = text;
            this.bold = bold;
            this.underline = underline;
            this.size = size;
        }

        int width() {
            return text.length() * ((size >> 4) + 1);
        }
    }

    private List<Line> layout(String text) throws IOException {
        List<Line> lines = new ArrayList<>();
        for (String source : text.replace("\r", "").split("\n")) {
            List<Character> aligns = new ArrayList<>();
            List<String> columns = new ArrayList<>();
            Matcher m = ALIGN.matcher(source);
            int pos = 0;
            char align = 'L';
            while (m.find()) {
                if (m.start() > 0 || pos > 0) {
                    aligns.add(align);
                    columns.add(source.substring(pos, m.start()));
                }
                align = m.group(1).charAt(0);
                pos = m.end();
            }
            aligns.add(align);
            columns.add(source.substring(pos));

            Matcher block = BLOCK.matcher(columns.get(0).trim());
            if (block.matches()) {
                addBlock(lines, block.group(1), attributes(block.group(2)), block.group(3), aligns.get(0));
                continue;
            }
            // Each column gets an equal share of the line; a column wider than its share takes
            // the excess from the columns after it.
            Line line = new Line();
            int share = charsPerLine / columns.size();
            int carry = 0;
            for (int i = 0; i < columns.size(); i++) {
                List<Run> runs = styledRuns(columns.get(i));
                int width = 0;
                for (Run run : runs) {
                    width += run.width();
                }
                int available = (i == columns.size() - 1 ? charsPerLine - share * i : share) - carry;
                int pad = Math.max(0, available - width);
                carry = Math.max(0, width - available);
                int left = aligns.get(i) == 'R' ? pad : aligns.get(i) == 'C' ? pad / 2 : 0;
                line.runs.add(new Run(spaces(left), false, 0, 0));
                line.runs.addAll(runs);
                if (i < columns.size() - 1) {
                    line.runs.add(new Run(spaces(pad - left), false, 0, 0));
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private void addBlock(List<Line> lines, String tag, Map<String, String> attrs, String content, char align) throws IOException {
        Line image = new Line();
        if (tag.equals("img")) {
            image.raster = alignRaster(hexToBytes(content.trim()), align);
            lines.add(image);
            return;
        }
        try {
            BitMatrix matrix;
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            if (tag.equals("qrcode")) {
                int size = mmToPx(number(attrs.get("size"), 20f));
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hints.put(EncodeHintType.MARGIN, 1);
                matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            } else {
                int width = attrs.containsKey("width") ? mmToPx(number(attrs.get("width"), 0f)) : 0;
                matrix = new MultiFormatWriter().encode(content, barcodeFormat(attrs.get("type")), width, mmToPx(number(attrs.get("height"), 10f)), hints);
            }
            boolean[] black = new boolean[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    black[y * matrix.getWidth() + x] = matrix.get(x, y);
                }
            }
            image.raster = alignRaster(raster(matrix.getWidth(), matrix.getHeight(), black), align);
        } catch (WriterException | IllegalArgumentException e) {
            throw new IOException("Barkod olu\u015Fturulamad\u0131: " + content, e);
        }
        String caption = tag.equals("barcode") ? attrs.get("text") : null;
        if ("above".equals(caption)) {
            lines.addAll(layout("[" + align + "]" + content));
        }
        lines.add(image);
        if ("below".equals(caption)) {
            lines.addAll(layout("[" + align + "]" + content));
        }
    }

    private static List<Run> styledRuns(String column) {
        List<Run> runs = new ArrayList<>();
        boolean bold = false;
        int underline = 0;
        int size = 0;
        Matcher m = STYLE.matcher(column);
        int pos = 0;
        while (m.find()) {
            if (m.start() > pos) {
                runs.add(new Run(column.substring(pos, m.start()), bold, underline, size));
            }
            boolean closing = !m.group(1).isEmpty();
            Map<String, String> attrs = attributes(m.group(3));
            if (m.group(2).equals("b")) {
                bold = !closing;
            } else if (m.group(2).equals("u")) {
                underline = closing ? 0 : "double".equals(attrs.get("type")) ? 2 : 1;
            } else {
                size = closing ? 0 : fontSize(attrs.get("size"));
            }
            pos = m.end();
        }
        if (pos < column.length()) {
            runs.add(new Run(column.substring(pos), bold, underline, size));
        }
        return runs;
    }

    /** GS ! value: high nibble is the width multiplier minus one, low nibble the height. */
    private static int fontSize(String size) {
        if (size == null) {
            return 0;
        }
        switch (size) {
            case "tall":
                return 0x01;
            case "wide":
                return 0x10;
            case "big":
                return 0x11;
            default:
                return size.startsWith("big-") ? 0x11 * Math.min(7, Integer.parseInt(size.substring(4))) : 0;
        }
    }

    private static BarcodeFormat barcodeFormat(String type) {
        if (type == null) {
            return BarcodeFormat.EAN_13;
        }
        switch (type) {
            case "ean8":
                return BarcodeFormat.EAN_8;
            case "upca":
                return BarcodeFormat.UPC_A;
            case "upce":
                return BarcodeFormat.UPC_E;
            case "39":
                return BarcodeFormat.CODE_39;
            case "128":
                return BarcodeFormat.CODE_128;
            default:
                return BarcodeFormat.EAN_13;
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text == null ? "" : text);
        while (m.find()) {
            attrs.put(m.group(1), m.group(2));
        }
        return attrs;
    }

    private static float number(String text, float orElse) {
        try {
            return Float.parseFloat(text);
        } catch (RuntimeException e) {
            return orElse;
        }
    }

    private static String spaces(int n) {
        return new String(new char[Math.max(0, n)]).replace('\0', ' ');
    }

    private static boolean isRaster(byte[] b) {
        return b.length >= 8 && b[0] == 0x1D && b[1] == 0x76 && b[2] == 0x30;
    }

    private static int word(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /** GS v 0: width in bytes, height in dots, then the rows; bit 7 is the leftmost dot. */
    static byte[] raster(int w, int h, boolean[] black) {
        int bytesWide = (w + 7) / 8;
        byte[] out = new byte[8 + bytesWide * h];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[4] = (byte) bytesWide;
        out[5] = (byte) (bytesWide >> 8);
        out[6] = (byte) h;
        out[7] = (byte) (h >> 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (black[y * w + x]) {
                    out[8 + y * bytesWide + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }

    /** Shifts a raster right with blank bytes so it sits centred or right on the paper. */
    private byte[] alignRaster(byte[] image, char align) {
        int paperBytes = mmToPx(widthMm) / 8;
        if (align == 'L' || !isRaster(image) || word(image, 4) >= paperBytes) {
            return image;
        }
        int bytesWide = word(image, 4);
        int height = word(image, 6);
        int left = align == 'C' ? (paperBytes - bytesWide) / 2 : paperBytes - bytesWide;
        int wide = bytesWide + left;
        byte[] out = new byte[8 + wide * height];
        System.arraycopy(image, 0, out, 0, 8);
        out[4] = (byte) wide;
        out[5] = (byte) (wide >> 8);
        for (int y = 0; y < height; y++) {
            System.arraycopy(image, 8 + y * bytesWide, out, 8 + y * wide + left, bytesWide);
        }
        return out;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
