/*
 * Click handler for the forwarding screen whose mode, fixed in the constructor, picks one of two
 * actions. Mode 0 toggles the soft keyboard, judging whether it is open from how much of the root
 * view the visible window frame leaves uncovered. Every other mode reads a document number from
 * the entry field and clears that field. It then builds a SQL query for that document's lines with
 * item details and starts an asynchronous JSON fetch, whose result goes to a callback handler
 * built with code 4.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.callbacks.CallbackHandler;

import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.KelebekForwarding;
import com.lanterex.mobile.R;

public final class ForwardingClickHandler implements View.OnClickListener {

    public final int mode;
    public final KelebekForwarding activity;

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                int zero = KelebekForwarding.ZERO;
                FrameLayout linearLayout = activity.findViewById(R.id.activity_kelebek_forwarding_framelayout);
                Rect r = new Rect();
                linearLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = linearLayout.getRootView().getHeight();
                // The gap between the root view's height and the visible frame's bottom is taken
                // as the keyboard height. For example, a 2000-pixel root with the frame ending at
                // 1200 gives 800, which is above the 300-pixel threshold and so counts as open; a
                // gap of 0 counts as closed.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (activity.getCurrentFocus() != null) {
                        // hide the keyboard
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    // keyboard is closed
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The layout is focused first so the shown keyboard has a view to deliver
                    // input to.
                    linearLayout.requestFocus();
                    imm.showSoftInput(linearLayout, 0);
                }
                return;
            }
            default: {
                int zero = KelebekForwarding.ZERO;
                EditText etDocNo = activity.findViewById(R.id.etControlCheckBarcodeEntry);
                String DOCNO = StringHelper.textOf(etDocNo);
                // The number is already trimmed, so a field holding only spaces also gets the
                // message.
                if (DOCNO.isEmpty()) {
                    activity.showMessage("Belge No Girilmeli!..");
                } else {
                    // The same field is looked up again and emptied for the next entry; its value
                    // is already in DOCNO.
                    EditText editText = activity.findViewById(R.id.etControlCheckBarcodeEntry);
                    editText.setText("");
                    StringBuilder qry = new StringBuilder();
                    // The query selects fiche, item and line references plus amounts for lines of
                    // branch-0 documents with trade codes 1, 7 or 8. It skips lines with a nonzero
                    // line type or a zero amount and orders them by line number.
                    qry.append("SELECT F.LOGICALREF FICHEID, F.FICHENO, ");
                    qry.append("I.LOGICALREF ITEMREF, I.CODE, I.NAME, I.SPECODE, I.SPECODE2, I.SPECODE3, ");
                    qry.append("L.LOGICALREF LINEID, L.AMOUNT FROM ");
                    // The line and fiche tables are qualified through appendDbName, while the
                    // items table is qualified by appending getDbName and the suffix separately.
                    activity.database.appendDbName(qry, ".dbo.LG_FFF_DD_STLINE L WITH (NOLOCK) INNER JOIN ");
                    activity.database.appendDbName(qry,
                            ".dbo.LG_FFF_DD_STFICHE F WITH (NOLOCK) ON F.LOGICALREF=L.STFICHEREF LEFT JOIN ");
                    qry.append(activity.database.getDbName());
                    qry.append(".dbo.LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF ");
                    qry.append("WHERE F.BRANCH=0 AND F.TRCODE IN (1,7,8) AND F.FICHENO='");
                    // quotes are doubled so the document number stays inside the SQL literal
                    qry.append(DOCNO.replace("'", "''"));
                    qry.append("' AND L.LINETYPE=0 AND L.AMOUNT<>0 ");
                    qry.append("ORDER BY L.STFICHELNNO ");

                    String qryString = qry.toString();
                    // Any Exception or OutOfMemoryError while creating or starting the fetch is
                    // caught and dropped, and the user sees no message.
                    try {
                        JsonFetchTask j = new JsonFetchTask(activity, qryString, "TEMP_KELEBEK_CONTROLLED_DISPATCH", true);
                        // The thread-pool executor lets this fetch run alongside other AsyncTasks
                        // instead of queueing behind them.
                        j.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        j.listener = new CallbackHandler(4, activity);
                    } catch (Exception | OutOfMemoryError e) {}
                }
                return;
            }
        }
    }

    public ForwardingClickHandler(KelebekForwarding activity, int selector) {
        this.mode = selector;
        this.activity = activity;
    }
}
