/*
 * Static helpers used across the app's screens: text and number utilities (incrementing an
 * alphanumeric code, quoting, evaluating an arithmetic expression, a near-zero test, a guarded
 * ratio, two-place rounding), SQL date text, UI styling driven by the shared
 * HomeActivity.colorCode, toasts and dialogs, and launchers for sharing a file, going home and
 * printing. The methods here do not call one another, except that shareByEmail reports failure
 * through showToast. The only state kept in this class is the colors array; styling methods read
 * HomeActivity.colorCode on each call, so a changed color shows up on the next styled view.
 * printDocument reads the app database to pick the print screen and its form module.
 */
package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanterex.mobile.BarposDatabase;
import com.lanterex.mobile.BtPrint4;
import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.R;
import com.lanterex.mobile.thermalprinter.EscPosPrint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * Two fixed light colors, parsed to ARGB ints once when the class loads.
     */
    public static final int[] colors = {
            Color.parseColor("#F0F0F0"),
            Color.parseColor("#D2E4FC"),
    };

    // Increments the code from its last character, carrying '9' -> '0' and 'Z' -> 'A'
    public static String nextCode(String s) {
        // Works on a reversed copy so index 0 is the last character: the loop walks left, turning
        // each '9' into '0' and each 'Z' into 'A' and moving on, and stops at the first other
        // character, which it bumps to the next char value (digits 0 to 8 and any other character
        // alike). The bumped value is written where the loop stopped and the array is reversed
        // back. Example: "A19" reverses to "91A", '9' becomes '0', '1' becomes '2', giving "02A"
        // and then "A20"; "AZ" gives "BA". Empty input returns an empty string.
        char[] charArray1 = s.toCharArray();
        char[] charArray2 = new char[charArray1.length];
        char c = 0;
        for (int length = charArray1.length - 1; length >= 0; length--) {
            charArray2[c] = charArray1[length];
            c = (char) (c + 1);
        }
        char[] charArray = new String(charArray2).toCharArray();
        int i = 0;
        char c2;
        while (true) {
            if (i >= s.length()) {
                i = 0;
                c2 = ' ';
                break;
            }
            c2 = charArray[i];
            if (c2 != '9') {
                if (c2 < '9' && c2 >= '0') {
                    c2 = (char) (c2 + 1);
                    break;
                } else if (c2 == 'Z') {
                    charArray[i] = 'A';
                    i++;
                    i = (byte) i;
                } else if (c2 < 'Z' || c2 >= 'A') {
                    c2 = (char) (c2 + 1);
                    break;
                }
            } else {
                charArray[i] = '0';
                i++;
                i = (byte) i;
            }
        }
        for (c = 0; c < s.length(); c++) {
            byte b = (byte) c;
            if (i == b) {
                if (c2 <= '9' && c2 >= '0') {
                    charArray[b] = c2;
                } else {
                    charArray[b] = c2;
                }
            }
            charArray[b] = charArray[b];
        }
        // Reverses back so the most significant character is first again.
        char[] charArray3 = new String(charArray).toCharArray();
        char[] charArray4 = new char[charArray3.length];
        char c4 = 0;
        for (int length2 = charArray3.length - 1; length2 >= 0; length2--) {
            charArray4[c4] = charArray3[length2];
            c4 = (char) (c4 + 1);
        }
        return new String(charArray4);
    }

    /**
     * Builds 'str' by adding one single quote on each side through StringHelper.concat.
     */
    public static String quote(String str) {
        return StringHelper.concat("'", str, "'");
    }

    public static void styleActionBar(ActionBar actionBar, String str) {
        actionBar.setTitle(str);
        actionBar.setIcon(R.drawable.ic_action_view_as_grid);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // HomeActivity.colorCode must be a string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise it throws IllegalArgumentException after the title, icon and up arrow are
        // already set.
        int parseColor = Color.parseColor(HomeActivity.colorCode);
        actionBar.setBackgroundDrawable(new ColorDrawable(parseColor));
    }

    /**
     * Sends a text/plain share through a chooser, with str4 as the one recipient, a single empty
     * CC entry, str2 as body, str3 as subject and the file at path str attached. Only
     * ActivityNotFoundException is caught and shown as a toast; other failures propagate to the
     * caller.
     */
    public static void shareByEmail(Context context, String str, String str2, String str3, String str4) {
        String[] strArr = {str4};
        String[] strArr2 = {""};
        try {
            File file = new File(str);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setFlags(335544320);
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", strArr);
            intent.putExtra("android.intent.extra.CC", strArr2);
            intent.putExtra("android.intent.extra.TEXT", str2);
            intent.putExtra("android.intent.extra.SUBJECT", str3);
            // From API 24 the attachment is a FileProvider content URI whose authority is the
            // package name plus ".provider"; that provider must be declared for the app and cover
            // the file's folder, or getUriForFile throws IllegalArgumentException. Older versions
            // attach a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".provider", file));
                intent.addFlags(1);
            } else {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            }
            context.startActivity(Intent.createChooser(intent, "Paylaş"));
        } catch (ActivityNotFoundException e) {
            showToast(context, "iletilemedi " + e.getMessage());
        }
    }

    // Recursive-descent evaluator for +, -, *, /, ^, signs and parentheses
    public static double evaluate(final String str) {
        // Local parser class that captures str; position starts at -1 so the first advance() loads
        // index 0, and current holds the character code, or -1 once past the end. Precedence comes
        // from the call chain: parseExpression sums terms, parseTerm multiplies and divides
        // factors, parseFactor reads a sign, a bracketed expression or a number, then an optional
        // '^'. Example: "3 + 4 * 2" gives 3 + 8 = 11.
        final class ExpressionParser {
            public int current;
            public int position = -1;

            public final void advance() {
                int i = this.position + 1;
                this.position = i;
                // At end of input current becomes -1, which is never whitespace, a digit or an
                // operator, so every scanning loop stops there.
                this.current = i < str.length() ? str.charAt(this.position) : -1;
            }

            public final void skipWhitespace() {
                while (Character.isWhitespace(this.current)) {
                    advance();
                }
            }

            /**
             * Left-associative: "10 - 3 - 2" is (10 - 3) - 2 = 5. Returns at the first character
             * that is not '+' or '-', leaving it for the caller.
             */
            public final double parseExpression() {
                double parseTerm = parseTerm();
                while (true) {
                    skipWhitespace();
                    int i = this.current;
                    if (i == '+') {
                        advance();
                        parseTerm += parseTerm();
                    } else if (i != '-') {
                        return parseTerm;
                    } else {
                        advance();
                        parseTerm -= parseTerm();
                    }
                }
            }

            public final double parseFactor() {
                double d;
                int i;
                int negate = 0;
                skipWhitespace();
                int i2 = this.current;
                // One leading sign is remembered and applied to the whole factor after any power,
                // so "-2^2" gives -4 and "2^-1" gives 0.5.
                if (i2 == '+' || i2 == '-') {
                    negate = i2 == '-' ? 1 : 0;
                    advance();
                    skipWhitespace();
                    i2 = this.current;
                }
                if (i2 == '(') {
                    advance();
                    d = parseExpression();
                    // The closing parenthesis is consumed only if present, so an unclosed "(1+2"
                    // still evaluates to 3 at end of input.
                    if (this.current == 41) {
                        advance();
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        i = this.current;
                        // Collects a run of digits and dots and lets Double.parseDouble judge it,
                        // so "1.2.3" throws NumberFormatException; a factor starting with anything
                        // else, end of input included, throws "Unexpected".
                        if ((i < '0' || i > '9') && i != '.') {
                            break;
                        }
                        sb.append((char) i);
                        advance();
                    }
                    if (sb.length() != 0) {
                        d = Double.parseDouble(sb.toString());
                    } else {
                        throw new RuntimeException("Unexpected: " + ((char) this.current));
                    }
                }
                skipWhitespace();
                // The exponent is read by a recursive parseFactor call, which makes '^'
                // right-associative: "2^3^2" is 2^9 = 512.
                if (this.current == '^') {
                    advance();
                    d = Math.pow(d, parseFactor());
                }
                return negate != 0 ? -d : d;
            }

            public final double parseTerm() {
                double parseFactor = parseFactor();
                while (true) {
                    skipWhitespace();
                    int i = this.current;
                    if (i == '/') {
                        advance();
                        parseFactor /= parseFactor();
                    } else if (i != '*' && i != '(') {
                        return parseFactor;
                    } else {
                        if (i == '*') {
                            advance();
                        }
                        parseFactor *= parseFactor();
                    }
                }
            }
        }
        ExpressionParser parser = new ExpressionParser();
        parser.advance();
        double parseExpression = parser.parseExpression();
        // Anything left unread, such as the ")" in "1)" or the "x" in "2x", ends in
        // RuntimeException.
        if (parser.current != -1) {
            throw new RuntimeException("Unexpected: " + ((char) parser.current));
        }
        return parseExpression;
    }

    /**
     * Parses str as dd/MM/yyyy and formats it back with the same pattern, which pads a one-digit
     * day or month to two digits, then wraps it in a SQL CONVERT(datetime, ...) expression for
     * query text. The parser is lenient by default, so an out-of-range day rolls into the next
     * month, and text after a valid date is ignored. Unparseable text prints the stack trace and
     * returns an empty string, which callers must handle.
     */
    public static String toSqlDate(String str) {
        try {
            return "CONVERT(datetime, '" + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(str)) + "', 103)";
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns d2 / d, or 1.0 when either value is zero or the quotient underflows to zero.
     * Example: ratio(4.0, 2.0) is 0.5 and ratio(0.0, 5.0) is 1.0. Null arguments throw
     * NullPointerException on unboxing.
     */
    public static double ratio(Double d, Double d2) {
        if (d.doubleValue() == 0.0d || d2.doubleValue() == 0.0d || d2.doubleValue() / d.doubleValue() == 0.0d) {
            return 1.0d;
        }
        return d2.doubleValue() / d.doubleValue();
    }

    /**
     * Opens a TCP connection to host str on port i with a 7000 ms timeout and closes it at once; a
     * connect that succeeds returns true and any IOException (refused, timed out, unresolved host)
     * returns false. It blocks up to the timeout and on the main thread Android throws
     * NetworkOnMainThreadException, which is not caught, so call it from a background thread. A
     * port outside 0 to 65535 makes InetSocketAddress throw IllegalArgumentException, also not
     * caught.
     */
    public static boolean isHostReachable(String str, int i) {
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(str, i), 7000);
            } catch (Throwable th) {
                try {
                    socket.close();
                } catch (Throwable th2) {
                    try {
                        // If closing fails too, the close error is attached to the connect error
                        // as suppressed via reflection, and the connect error is rethrown so the
                        // outer catch decides the result.
                        Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(th, th2);
                    } catch (Exception unused) {
                    }
                }
                throw th;
            }
            socket.close();
            return true;
        } catch (IOException unused2) {
            return false;
        }
    }

    /**
     * Tolerance test: 1e-10 counts as zero, 1e-8 does not, and NaN never does because the
     * comparison is false.
     */
    public static boolean isZero(double d) {
        return Math.abs(d - 0.0d) < 1.0E-9d;
    }

    /**
     * Maps Calendar field 7 of the current time, in the default zone, to an uppercase Turkish
     * weekday name, with 1 as PAZAR, 2 as PAZARTESİ and so on up to 7 as CUMARTESİ; any other
     * value gives an empty string.
     */
    public static String getTurkishDayName() {
        int i = Calendar.getInstance().get(7);
        return 2 == i ? "PAZARTESİ" : 3 == i ? "SALI" : 4 == i ? "ÇARŞAMBA" : 5 == i ? "PERŞEMBE" : 6 == i ? "CUMA" : 7 == i ? "CUMARTESİ" : 1 == i ? "PAZAR" : "";
    }

    /**
     * A string of only spaces counts as not empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, 1).show();
    }

    /** The message in an AlertDialog with one "TAMAM" button and no title. */
    public static void showAlert(Activity activity, String str) {
        // Not cancelable, so back or a touch outside does not close it; the null listener still
        // lets the button dismiss it.
        new AlertDialog.Builder(activity).setMessage(str).setCancelable(false).setPositiveButton("TAMAM", null).create().show();
    }

    public static void showCustomToast(Activity activity, String str) {
        View inflate = activity.getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        // A failure loading the icon is ignored so the toast still appears with its text and
        // title.
        try {
            ((ImageView) inflate.findViewById(R.id.toast_image)).setImageDrawable(activity.getResources().getDrawable(R.drawable.information));
        } catch (Exception unused) {
        }
        ((TextView) inflate.findViewById(R.id.toast_text)).setText(str);
        TextView textView = (TextView) inflate.findViewById(R.id.toast_text);
        // Messages over 10 characters get half the layout's text size; getTextSize returns pixels,
        // so the size is set back in pixels, for example 40px becomes 20px.
        if (str.length() > 10) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() / 2.0f);
        }
        ((TextView) inflate.findViewById(R.id.toast_title)).setText("Dikkat");
        Toast toast = new Toast(activity.getBaseContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Picks the print screen and its extras for a document: str is the table name, num the row
     * reference, num2 and str2 identify the caller, and s the form document id, used only when str
     * is null. num must be non-null on every path; the legacy path also needs non-null num2,
     * non-null s when str is null, and an Activity as context.
     */
    public static void printDocument(Context context, String str, Integer num, Integer num2, Short s, String str2) {
        Short formModule = (short) 0;
        Short s2 = (short) 0;
        // The row's TRCODE is read only when a table and a nonzero reference are given; otherwise
        // the code stays 0.
        if (str != null && num.intValue() != 0) {
            s2 = BarposDatabase.getInstance(context).queryShort(str, "TRCODE", "LOGICALREF=?", new String[]{String.valueOf(num)});
        }
        // Module number: 81 with no table; for STFICHE it depends on TRCODE (6 gives 2, 7 or 8
        // give 3, 25 gives 4, 64 gives 21), other known tables have fixed numbers, and anything
        // unmatched stays 0. Example: STFICHE row 15 with TRCODE 8 sends FormModule 3 and
        // FormDociden 8.
        if (str == null) {
            formModule = (short) 81;
        } else {
            if (str.equals("STFICHE")) {
                if (s2.shortValue() == 6) {
                    formModule = (short) 2;
                } else if (s2.shortValue() == 7 || s2.shortValue() == 8) {
                    formModule = (short) 3;
                } else if (s2.shortValue() == 25) {
                    formModule = (short) 4;
                } else if (s2.shortValue() == 64) {
                    formModule = (short) 21;
                }
            } else if (str.equals("INVOICE")) {
                formModule = (short) 12;
            } else if (str.equals("ORFICHE")) {
                formModule = (short) 15;
            } else if (str.equals("KSLINES")) {
                formModule = (short) 18;
            } else if (str.equals("CLFICHE")) {
                formModule = (short) 19;
            } else if (str.equals("CSROLL")) {
                formModule = (short) 20;
            } else if (str.equals("ITEMSCHANGE")) {
                formModule = (short) 91;
                s2 = (short) 0;
            }
            // With a table, the caller's s is replaced by the looked-up TRCODE, which is 0 for
            // ITEMSCHANGE or a zero reference.
            s = s2;
        }
        String workInfoValue = BarposDatabase.getInstance(context).getWorkInfoValue(102);
        // When work-info setting 102 contains "newPrint", EscPosPrint gets only the document
        // reference and table, and the form module and caller details are not passed.
        if (workInfoValue != null && workInfoValue.contains("newPrint")) {
            Intent intent = new Intent(context, EscPosPrint.class);
            intent.putExtra("Documentid", new Integer(num.intValue()));
            intent.putExtra("table", str);
            context.startActivity(intent);
            return;
        }
        // context is cast to Activity here, so a non-Activity context throws ClassCastException on
        // this path.
        Intent intent2 = new Intent(((Activity) context).getApplicationContext(), BtPrint4.class);
        intent2.putExtra("FormModule", new Integer(formModule.shortValue()));
        intent2.putExtra("FormDociden", new Integer(s.shortValue()));
        intent2.putExtra("ficheref", new Integer(num.intValue()));
        intent2.putExtra("masterTable", str);
        intent2.putExtra("callId", new Integer(num2.intValue()));
        intent2.putExtra("callTableName", str2);
        context.startActivity(intent2);
    }

    /**
     * Sets the sHasPermanentMenuKey field of the context's ViewConfiguration to false by
     * reflection. Any failure, such as the field not existing on this platform version, is
     * swallowed and leaves the configuration unchanged.
     */
    public static void disablePermanentMenuKey(Context context) {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.setBoolean(viewConfiguration, false);
            }
        } catch (Exception unused) {
        }
    }

    public static void showScannerMissingDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Dikkat");
        builder.setMessage("Scanner programı mevcut değil, yüklemek için Tamam'a basınız. ");
        // "Tamam" hands the activity to ScannerInstallListener; "İptal" uses CancelDialogListener,
        // which adds nothing to the dialog's own dismissal.
        builder.setPositiveButton("Tamam", new ScannerInstallListener(activity));
        builder.setNegativeButton("İptal", new CancelDialogListener());
        builder.show();
    }

    /**
     * The intent is built from the application context but launched through the context passed in.
     */
    public static void goHome(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), HomeActivity.class);
        intent.addFlags(67108864);
        context.startActivity(intent);
    }

    public static void styleButton(Context context, Button button) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Prefixes the theme color with alpha 128, formatted as hex "80", so "#3366CC" becomes
        // "#803366CC", a half-transparent fill; colorCode must have six hex digits after '#' for
        // parseColor to accept the result.
        gradientDrawable.setColor(Color.parseColor(String.format("#%02X%s", new Object[]{128, HomeActivity.colorCode.replace("#", "")})));
        // Corner radius of 12 converted to pixels with the screen's display metrics.
        gradientDrawable.setCornerRadius(TypedValue.applyDimension(1, 12.0f, context.getResources().getDisplayMetrics()));
        button.setBackground(gradientDrawable);
        button.setTextColor(-1);
        button.setTypeface(null, 1);
    }

    /**
     * Copies each key of the bundle into a new JSONObject, converting the value with
     * JSONObject.wrap; a key whose put throws JSONException is skipped. Below API 19 nothing is
     * copied and an empty object is returned.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jSONObject = new JSONObject();
        for (String str : bundle.keySet()) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    jSONObject.put(str, JSONObject.wrap(bundle.get(str)));
                }
            } catch (JSONException unused) {
            }
        }
        return jSONObject;
    }

    /**
     * Rounds to two decimal places through ReportUtils.roundTo.
     */
    public static double roundTo2(double d) {
        return ReportUtils.roundTo(d, 2);
    }
}
