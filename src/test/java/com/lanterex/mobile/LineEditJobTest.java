package com.lanterex.mobile;

import static com.lanterex.mobile.LineEntryJobsTest.lines;
import static com.lanterex.mobile.LineEntryJobsTest.salesOrder;
import static com.lanterex.mobile.LineEntryJobsTest.scan;
import static com.lanterex.mobile.LineEntryJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.ledger.Record;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 17, the line menu's "Düzelt": the form opens on the tapped line and changes it in place (a class of its own: the app keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class LineEditJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void editLineFromLineMenu() throws Exception {
        OrderEnterActivity doc = salesOrder();
        scan(doc, "8690000000012");
        doc.tabHost.setCurrentTab(1);
        View root = doc.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ListView list = doc.findViewById(R.id.stLineListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        RoboMenuItem edit = new RoboMenuItem();
        edit.setTitle("Düzelt");
        doc.onContextItemSelected(edit);
        Intent next = shadowOf(doc).getNextStartedActivity();
        assertEquals(true, next.getBooleanExtra("CHANGE", false));
        LinesEntryActivity entry = (LinesEntryActivity) start(next);
        assertEquals("1.0", ((EditText) entry.findViewById(R.id.edit_amount)).getText().toString());
        ((EditText) entry.findViewById(R.id.edit_amount)).setText("5");
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.sec));
        ShadowLooper.idleMainLooper();
        Record[] rows = lines();
        assertEquals(1, rows.length);
        assertEquals(5.0, rows[0].getField("AMOUNT").getDoubleValue(), 0.001);
        assertEquals(925.0, rows[0].getField("TOTAL").getDoubleValue(), 0.001);
    }
}
