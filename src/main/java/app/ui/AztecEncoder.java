/*
 * Turns text into Aztec symbol matrices and, separately, into codeword streams written to an
 * EncoderContext. The matrix path converts the text to ISO-8859-1 bytes and runs a pruned search
 * over EncodingState candidates. It writes the cheapest token chain into a BitArray, then tries
 * layer counts from small to large until data and error correction fit. It then draws the data
 * layers, mode message, bull's eye and reference lines, and scales the result. The context path,
 * chosen by the mode field, either buffers base-40 values from encodeChar and packs them with
 * packTriplet and finish, or emits digit pairs, single characters and latch values.
 */
package app.ui;

import androidx.activity.j_2;
import aztec.BinaryInput;
import aztec.EncodingState;
import aztec.StateComparator;
import aztec.Token;
import barcode.BarcodeFormat;
import barcode.CodeWriter;
import bits.BitArray;
import bits.BitMatrix;
import encoding.Encoder;
import encoding.EncoderContext;
import model.Describable;
import printable.PlainText;
import util.CollectionFilter;
import values.ValueUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AztecEncoder implements CodeWriter, Encoder {

    /**
     * Selects the branch of encode(EncoderContext) and the result of charWidth: 2 runs the
     * digit-pair branch, any other value runs the triplet branch; the no-argument constructor sets
     * 0.
     */
    public int mode;

    public AztecEncoder(int mode) {
        this.mode = mode;
    }

    // packs three buffered values into two codewords
    public static void packTriplet(EncoderContext context, StringBuilder buf) {
        // Each buffered value is below 40, since encodeChar only emits 0 to 39, so the three form
        // a base-40 number; adding 1 gives at most 64000, which fits the two bytes split off
        // below. Example: values 3, 4, 14 give 4800 + 160 + 14 + 1 = 4975, so word1 is 19 and
        // word2 is 111.
        int first = 1600 * buf.charAt(0);
        int second = 40 * buf.charAt(1);
        int third = buf.charAt(2);

        char word1, word2;
        int val = first + second + third + 1;

        word1 = (char) (val / 256);
        word2 = (char) (val % 256);

        String w = new String(new char[]{word1, word2});
        context.codewords.append(w);
        // Only the first three values are consumed, so callers loop while at least three remain.
        buf.delete(0, 3);
    }

    /**
     * Searches for the cheapest sequence of shifts, latches and binary runs over the input bytes,
     * writes it as bits, then draws the first symbol size that holds the data plus error
     * correction, scaled to the requested size.
     */
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {

        Charset charset = StandardCharsets.ISO_8859_1;
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        int ws = 0;
        int data_len;

        // getBytes replaces characters outside ISO-8859-1, so each byte here stands for one input
        // character.
        BinaryInput bit_input = new BinaryInput(contents.getBytes(charset));
        byte[] text = bit_input.text;
        // The search starts from one state; after every byte or byte pair, states is replaced by
        // the candidates kept by BinaryInput.pickBest.
        List<EncodingState> states = Collections.singletonList(EncodingState.INITIAL_STATE);

        Token binaryData;
        for (int i = 0; i < text.length; i++) {
            // Past the last byte next is 0, which matches no pair case, so the final byte always
            // takes the one-byte path.
            byte next = (i + 1 < text.length) ? text[i + 1] : 0;

            int val;
            // Four two-byte sequences get a pair value: CR LF gives 2, period-space 3, comma-space
            // 4, colon-space 5; 0 means no pair.
            switch (text[i]) {
                case 13:
                    val = (next == 10) ? 2 : 0;
                    break;

                case 46:
                    val = (next == 32) ? 3 : 0;
                    break;

                case 44:
                    val = (next == 32) ? 4 : 0;
                    break;

                case 58:
                    val = (next == 32) ? 5 : 0;
                    break;

                default:
                    val = 0;
                    break;
            }

            if (val > 0) { // '\r\n | . | , | :'
                // 2-byte
                List<EncodingState> next_states = new LinkedList<EncodingState>();
                for (EncodingState state : states) {
                    // Each candidate either shifts into mode 4 with the pair value or, when not
                    // already in mode 4, latches to it; period-space and comma-space may also
                    // shift twice into mode 2, first with 16 - val (13 or 12), then with 1.
                    EncodingState advanced = state.advance(i);
                    next_states.add(advanced.addShift(4, val));
                    if (state.mode != 4) {
                        next_states.add(advanced.addLatch(4, val));
                    }

                    if (val == 3 || val == 4) {
                        next_states.add(advanced.addShift(2, (16 - val))
                                .addShift(2, 1));
                    }

                    // A state with an open binary run can also take both bytes as raw characters.
                    if (state.pendingCount > 0) {
                        next_states.add(state.addChar(i).addChar(i + 1));
                    }
                }
                states = BinaryInput.pickBest(next_states);
                // Skips the pair's second byte, which the new states already cover.
                i++;

            } else { // 1-byte
                List<EncodingState> newStates = new LinkedList<EncodingState>();
                for (EncodingState state : states) {
                    char c = (char) (text[i] & 0xFF);
                    // When the byte can be written in the state's current mode, only a same-mode
                    // or mode-2 shift is offered and no latch; otherwise every mode that can
                    // encode it is tried as a shift and, where SHIFT_TABLE allows it from the
                    // current mode, as a latch.
                    boolean shiftOnly = BinaryInput.TRANSITIONS[state.mode][c] > 0;
                    EncodingState advanced = null;
                    for (int mode = 0; mode <= 4; mode++) {
                        int cost = BinaryInput.TRANSITIONS[mode][c];
                        if (cost > 0) {
                            // advance runs once per state, and only if some mode can encode the
                            // byte.
                            if (advanced == null) advanced = state.advance(i);
                            if (!shiftOnly || mode == state.mode || mode == 2) {
                                newStates.add(advanced.addShift(mode, cost));
                            }
                            if (!shiftOnly && BinaryInput.SHIFT_TABLE[state.mode][mode] >= 0) {
                                newStates.add(advanced.addLatch(mode, cost));
                            }
                        }
                    }

                    // The byte joins a binary run when one is already open or when the current
                    // mode cannot encode it.
                    if (state.pendingCount > 0 || BinaryInput.TRANSITIONS[state.mode][c] == 0) {
                        newStates.add(state.addChar(i));
                    }
                }
                states = BinaryInput.pickBest(newStates);
            }
        }

        // get last bits from bits chain
        binaryData = Collections.min(states, new StateComparator()).advance(text.length).last;

        // Tokens link backwards through previous, so addFirst restores input order before they are
        // written.
        LinkedList<Token> tokens = new LinkedList<Token>();
        for (Token token = binaryData; token != null; token = token.previous) {
            tokens.addFirst(token);
        }

        BitArray bit_array = new BitArray();
        for (Token o : tokens) {
            o.write(bit_array, text);
        }

        // Error correction is estimated as 33 percent of the data bits plus 11: 100 data bits give
        // 44 ECC bits and a data_len of 144.
        int total_bits = bit_array.size;
        int ecc_bits = ((total_bits * 33) / 100) + 11;
        data_len = (total_bits + 11 + ((total_bits * 33) / 100));

        BitArray stuffed = null;
        // idx 0 to 3 are compact symbols with 1 to 4 layers, and idx 4 to 32 are full symbols with
        // 4 to 32 layers, so smaller sizes are tried first. Capacity is (16 * layers + 88 or 112)
        // * layers bits: 104 for one compact layer, 704 for four full layers.
        for (int idx = 0; idx <= 32; idx++) {
            boolean bck = idx <= 3;
            int layers2 = bck ? idx + 1 : idx;

            int base_bits = (layers2 << 4) + (bck ? 88 : 112);
            int total_bits2 = base_bits * layers2;

            if (data_len > total_bits2) continue;

            // Stuffing depends on the word size, so it is redone only when a new layer count
            // changes ws.
            if (stuffed == null || ws != CollectionFilter.WORD_SIZES[layers2]) {
                ws = CollectionFilter.WORD_SIZES[layers2];
                stuffed = CollectionFilter.stuffBits(ws, bit_array);
            }

            // Usable bits are rounded down to whole words. Compact sizes also reject more than 64
            // data words, and any size is skipped when the stuffed data plus ECC does not fit.
            int size = total_bits2 - total_bits2 % ws;
            if (bck && stuffed.size > ws << 6 || stuffed.size + ecc_bits > size) continue;

            BitArray bit_array2 = CollectionFilter.addErrorCorrection(stuffed, total_bits2, ws);
            int words = stuffed.size / ws;
            BitArray b = new BitArray();
            int tw;

            // The mode message holds layers - 1 and words - 1, in 2 + 6 bits for compact or 5 + 11
            // for full. It is then extended with 4-bit error-correction words to 28 or 40 bits,
            // which is 7 or 10 bits per side.
            if (bck) {
                b.appendBits(layers2 - 1, 2);
                b.appendBits(words - 1, 6);
                tw = 28;

            } else {
                b.appendBits(layers2 - 1, 5);
                b.appendBits(words - 1, 11);
                tw = 40;
            }

            BitArray b2 = CollectionFilter.addErrorCorrection(b, tw, 4);
            // Base grid width before reference lines: 11 or 14 plus 4 per layer, e.g. 15 for one
            // compact layer and 30 for four full layers.
            int mode_total = (bck ? 11 : 14) + (layers2 << 2);
            int[] orientationMap = new int[mode_total];
            int matrixSize;

            if (bck) {
                for (int i = 0; i < orientationMap.length; i++) orientationMap[i] = i;

                matrixSize = mode_total;

            } else {
                int half = mode_total / 2;

                matrixSize = (half - 1) / 15 * 2;
                matrixSize = matrixSize + (mode_total + 1);
                int center2 = matrixSize / 2;
                for (int i = 0; i < half; i++) {
                    int j = i + i / 15;
                    orientationMap[half - i - 1] = center2 - j - 1;
                    orientationMap[half + i] = center2 + j + 1;
                }
            }

            BitMatrix matrix = new BitMatrix(matrixSize, matrixSize);
            int e_idx = 0;
            // Layer i, counted from the outside, has rowSize cells per side and uses 8 * rowSize
            // bits, two per cell on each of four sides placed in turn. One compact layer gives
            // rowSize 13 and 104 bits, equal to its capacity.
            for (int i = 0; i < layers2; i++) {
                // row length
                int rowSize = (layers2 - i << 2) + (bck ? 9 : 12);
                for (int j = 0; j < rowSize; j++) {
                    int col_s = j << 1;
                    for (int k = 0; k < 2; k++) {
                        if (bit_array2.get(e_idx + col_s + k)) {
                            matrix.set(orientationMap[(i << 1) + k], orientationMap[(i << 1) + j]);
                        }

                        if (bit_array2.get(e_idx + (rowSize << 1) + col_s + k)) {
                            matrix.set(orientationMap[(i << 1) + j], orientationMap[mode_total - 1 - (i << 1) - k]);
                        }
                        if (bit_array2.get(e_idx + (rowSize << 2) + col_s + k)) {
                            matrix.set(orientationMap[mode_total - 1 - (i << 1) - k], orientationMap[mode_total - 1 - (i << 1) - j]);
                        }
                        if (bit_array2.get(e_idx + rowSize * 6 + col_s + k)) {
                            matrix.set(orientationMap[mode_total - 1 - (i << 1) - j], orientationMap[(i << 1) + k]);
                        }
                    }
                }

                // Moves past the 8 * rowSize bits this layer used.
                e_idx += rowSize << 3;
            }

            int center = matrixSize / 2;
            // The mode message sits on the ring around the bull's eye: 7 bits per side at distance
            // 5 from the center for compact, 10 per side at distance 7 for full, where i / 5 skips
            // the center line; the last two sides read b2 in reverse.
            if (bck) {
                // mode message
                for (int i = 0; i < 7; i++) {
                    int off = center - 3 + i;
                    if (b2.get(i)) {
                        matrix.set(off, center - 5);
                    }
                    if (b2.get(i + 7)) {
                        matrix.set(center + 5, off);
                    }
                    if (b2.get(20 - i)) {
                        matrix.set(off, center + 5);
                    }
                    if (b2.get(27 - i)) {
                        matrix.set(center - 5, off);
                    }
                }
                // bull's eye
                CollectionFilter.drawBullsEye(matrix, center, 5);

            } else {
                for (int i = 0; i < 10; i++) {
                    int off = center - 5 + i + i / 5;
                    if (b2.get(i)) {
                        matrix.set(off, center - 7);
                    }
                    if (b2.get(i + 10)) {
                        matrix.set(center + 7, off);
                    }
                    if (b2.get(29 - i)) {
                        matrix.set(off, center + 7);
                    }
                    if (b2.get(39 - i)) {
                        matrix.set(center - 7, off);
                    }
                }
                // bull's eye
                CollectionFilter.drawBullsEye(matrix, center, 7);

                // draw dashed lines in long mode
                for (int i = 0, j = 0; i < mode_total / 2 - 1; i += 15, j += 16) {
                    for (int k = center & 1; k < matrixSize; k += 2) {
                        matrix.set(center - j, k);
                        matrix.set(center + j, k);
                        matrix.set(k, center - j);
                        matrix.set(k, center + j);
                    }
                }
            }

            // resize
            int originalWidth = matrix.width;
            // scale is the largest whole factor that fits both target dimensions, which never fall
            // below the matrix size, and the leftover space is split evenly as margins. Example: a
            // 15-cell matrix at 100 by 100 gets scale 6, covers 90 pixels and has 5 pixels of
            // padding; a width or height of 0 gives scale 1.
            int originalHeight = matrix.height;
            int resizeWidth = Math.max(width, originalWidth);
            int resizeHeight = Math.max(height, originalHeight);
            int scale = Math.min(resizeWidth / originalWidth, resizeHeight / originalHeight);
            int topPadding = (resizeWidth - (originalWidth * scale)) / 2;
            int leftPadding = (resizeHeight - (originalHeight * scale)) / 2;

            BitMatrix result = new BitMatrix(resizeWidth, resizeHeight);
            for (int _y = 0, y = leftPadding; _y < originalHeight; _y++, y += scale) {
                for (int _x = 0, x = topPadding; _x < originalWidth; _x++, x += scale) {
                    if (matrix.get(_x, _y)) {
                        result.setRegion(x, y, scale, scale);
                    }
                }
            }
            // Returns on the first size that fits, which is the smallest in loop order.
            return result;
        }

        // Reached only when no compact or full size up to 32 layers can hold the data.
        throw new IllegalArgumentException("Data too large for an Aztec code");
    }

    /**
     * Emits codewords from context.pos until input ends or the branch stops it. Outside mode 2,
     * characters are buffered as base-40 values and packed by finish; in mode 2, each call writes
     * one digit pair, one character or one latch value.
     */
    @Override
    public void encode(EncoderContext context) {
        String msg = context.message;
        switch (mode) {
            default:
                StringBuilder buffer = new StringBuilder();
                while (context.hasMore()) {
                    char c = context.currentChar();
                    context.pos++;

                    // count is how many values this character added: 1 for space, digits and A to
                    // Z, 2 for other characters below 128, and 4 or more from 128 up.
                    int count = encodeChar(c, buffer);

                    // Adds two codewords for each complete triplet now buffered to the context's
                    // count; remaining is what the symbol limit leaves after that.
                    int newCount = (buffer.length() / 3) << 1;
                    int mod = buffer.length() % 3;

                    int available = context.getCodewordCount() + newCount;
                    context.setCodewordCount(available);
                    int remaining = context.symbolInfo.limit - available;
                    if (!context.hasMore()) {
                        StringBuilder buffer2 = new StringBuilder();

                        // At the end of input, two leftover values need exactly two codewords
                        // left, and one leftover value needs exactly one left plus a character of
                        // at most three values; otherwise characters are taken back.
                        if ((mod == 2 && remaining != 2) ||
                                (mod == 1 && (count > 3 || remaining != 1))) {
                            // Each pass removes count values from the end of the buffer and moves
                            // pos back one character, so that character stays unconsumed.
                            do {
                                // step back over characters that do not fit
                                buffer.delete(buffer.length() - count, buffer.length());
                                context.pos--;
                                count = encodeChar(context.currentChar(), buffer2);

                                context.symbolInfo = null;
                            } while ((buffer.length() % 3) == 1 && (count > 3 || remaining != 1));
                        }
                        break;
                    }

                    // At a triplet boundary the loop stops, with newEncoding cleared, when j_2.I
                    // on the rest of the message returns something other than charWidth(), which
                    // is 1 here.
                    if (buffer.length() % 3 == 0) {
                        if (j_2.I(msg, context.pos, charWidth()) != charWidth()) {
                            context.newEncoding = 0;
                            break;
                        }
                    }
                }
                // Runs whether the loop ended by input or by a break, so every buffered value is
                // packed.
                finish(context, buffer);
                break;

            case 2:
                int pos = context.pos;
                int length = msg.length();
                int count = 0;

                if (pos < length) {
                    char digit = msg.charAt(pos);
                    // Counts the run of digits from pos; when the run reaches the end of the
                    // message, pos < length ends the loop.
                    while ((digit >= '0' && digit <= '9') && pos < length) {
                        count++;
                        if (++pos < length) {
                            digit = msg.charAt(pos);
                        }
                    }
                }

                if (count >= 2) {
                    int a = msg.charAt(context.pos);
                    int b = msg.charAt(context.pos + 1);
                    if (!((a >= '0' && a <= '9') && (b >= '0' && b <= '9'))) {
                        throw new IllegalArgumentException("not digits: " + ((char) a) + ((char) b));
                    }
                    // Two digits become one value offset by 130, so "42" gives 172, and pos moves
                    // past both.
                    context.append((char) ((a - '0') * 10 + (b - '0') + 130));
                    context.pos += 2;

                } else {
                    char c = context.currentChar();
                    int newMode = j_2.I(msg, context.pos, charWidth());
                    // When j_2.I returns 0, the character is written here: as 235 followed by c -
                    // 127 if j_2.F(c) holds, otherwise as c + 1, so 'A' becomes 66.
                    if (newMode == charWidth()) {
                        if (j_2.F(c)) {
                            context.append((char) 235);
                            context.append((char) (c - 128 + 1));
                        } else {
                            context.append((char) (c + 1));
                        }
                        context.pos++;
                    } else {
                        // latch codeword for the new mode
                        int latch;
                        // Modes 1 to 5 each map to one latch value, written without advancing pos,
                        // and newEncoding records the mode; any other result throws.
                        switch (newMode) {
                            case 1:
                                latch = 230;
                                break;

                            case 2:
                                latch = 239;
                                break;

                            case 3:
                                latch = 238;
                                break;

                            case 4:
                                latch = 240;
                                break;

                            case 5:
                                latch = 231;
                                break;

                            default:
                                throw new IllegalStateException("Illegal mode: " + newMode);
                        }
                        context.append((char) latch);
                        context.newEncoding = newMode;
                    }
                }
                break;
        }

    }

    // writes out the buffered values and an unlatch codeword where needed
    public void finish(EncoderContext context, StringBuilder buffer) {

        // Uses the same accounting as the loop: two codewords per complete triplet, with remaining
        // measured against the symbol limit.
        int newCount = (buffer.length() / 3) << 1;
        int mod = buffer.length() % 3;

        int available = context.getCodewordCount() + newCount;
        context.setCodewordCount(available);
        int remaining = context.symbolInfo.limit - available;

        // Two leftover values are padded with 0 into a last triplet, e.g. 20, 5 become 20, 5, 0;
        // 0xfe follows only while input remains.
        if (mod == 2) {
            buffer.append('\0');
            while (buffer.length() >= 3) {
                packTriplet(context, buffer);
            }
            if (context.hasMore()) context.append((char) 0xfe);

        } else if (remaining == 1 && mod == 1) {
            // With one leftover value and exactly one codeword left, only whole triplets are
            // packed, and pos steps back so the last character stays unconsumed.
            while (buffer.length() >= 3) {
                packTriplet(context, buffer);
            }
            if (context.hasMore()) context.append((char) 0xfe);
            --context.pos;

        } else if (mod == 0) {
            while (buffer.length() >= 3) {
                packTriplet(context, buffer);
            }
            // With nothing left over, 0xfe is also written when the symbol still has room.
            if (remaining > 0 || context.hasMore()) context.append((char) 0xfe);
        } else {
            // Any other leftover, such as one value with more than one codeword left, throws.
            throw new IllegalStateException("Unexpected case. Please report!");
        }
        // Every case that does not throw leaves newEncoding at 0.
        context.newEncoding = 0;
    }

    public AztecEncoder() {
        mode = 0;
    }

    /**
     * Uses the identity hash, so an overridden hashCode is never called.
     */
    public static final String hexHash(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    // falls back to the class name when toString fails
    public static final String describe(Describable value) {
        String s;
        if (value instanceof PlainText) {
            s = value.toString();
        } else {
            Object o;
            try {
                // The concatenation calls value's toString, which may throw; in that case o holds
                // j_2.u(e), and ValueUtils.failureOf decides below whether to use the class name
                // instead.
                o = value + "@" + hexHash(value);
            } catch (Throwable e) {
                o = j_2.u(e);
            }
            s = (String) (ValueUtils.failureOf(o) != null ? value.getClass().getName() + "@" + hexHash(value) : o);
        }
        return s;
    }

    /**
     * Appends one character's values and returns how many. Space, digits and A to Z take one value
     * (3, 4 to 13, 14 to 39); other characters below 128 take a set value 0, 1 or 2 plus an
     * offset; from 128 up, 1 and 30 are prefixed and c - 128 is encoded again. Example: 'é' (233)
     * gives 1, 30, 2, 9 and returns 4.
     */
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append((char) 3);
            return 1;
        }

        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;

        }

        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }

        if (c < ' ') {
            sb.append((char) 0);
            sb.append((char) c);
            return 2;
        }

        if (c <= '/') {
            sb.append((char) 1);
            sb.append((char) (c - 33));
            return 2;
        }

        if (c <= '@') {
            sb.append((char) 1);
            sb.append((char) (c - 58 + 15));
            return 2;
        }

        if (c <= '_') {
            sb.append((char) 1);
            sb.append((char) (c - 91 + 22));
            return 2;
        }

        if (c <= 127) {
            sb.append((char) 2);
            sb.append((char) (c - 96));
            return 2;
        }

        sb.append("\1\u001e");
        int len = 2;
        len += encodeChar((char) (c - 128), sb);
        return len;
    }

    /**
     * Returns 0 in mode 2 and 1 otherwise; both context branches compare j_2.I results against it.
     */
    public int charWidth() {
        switch (mode) {
            case 2:
                return 0;
        }
        return 1;
    }

}
