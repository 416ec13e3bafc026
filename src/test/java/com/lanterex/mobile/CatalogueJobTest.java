package com.lanterex.mobile;

import static com.lanterex.mobile.LineEntryJobsTest.lines;
import static com.lanterex.mobile.LineEntryJobsTest.salesOrder;
import static com.lanterex.mobile.LineEntryJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import app.core.LineRecord;
import app.ledger.Record;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackOfficeServer;

/** Item catalogue and picker (job 18) (helpers in LineEntryJobsTest; a class of its own: the app keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class CatalogueJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Job 18: the catalogue from the order's add button; a long press shows the check boxes;
     * two ticked items (one raised to 2 pieces) become two lines priced from the price list; a ticked
     * serial-tracked item is refused. */
    @Test
    public void job18_catalogueAddsSelectedItems() throws Exception {
        OrderEnterActivity doc = salesOrder();
        doc.findViewById(R.id.btItemAdd).performClick();
        MaterialsActivity mat = (MaterialsActivity) start(shadowOf(doc).getNextStartedActivity());
        ListView list = mat.findViewById(R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        View first = mat.dataAdapter.getView(0, null, list);
        first.findViewById(R.id.chSelect).performClick();
        View tracked = mat.dataAdapter.getView(1, null, list);
        tracked.findViewById(R.id.chSelect).performClick();
        View second = mat.dataAdapter.getView(2, null, list);
        second.findViewById(R.id.chSelect).performClick();
        second.findViewById(R.id.btAdd).performClick();
        second.findViewById(R.id.btAdd).performClick();
        mat.findViewById(R.id.btnSelected).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Malzeme izleme yöntemi uygun değil.", ShadowToast.getTextOfLatestToast());
        Record[] rows = lines();
        assertEquals(2, rows.length);
        assertEquals(((LineRecord) mat.dataAdapter.getItem(0)).logicalRef, rows[0].getField("STOCKREF").getIntValue());
        assertEquals(1.0, rows[0].getField("AMOUNT").getDoubleValue(), 0.001);
        assertEquals(240.0, rows[0].getField("PRICE").getDoubleValue(), 0.001);
        assertEquals(((LineRecord) mat.dataAdapter.getItem(2)).logicalRef, rows[1].getField("STOCKREF").getIntValue());
        assertEquals(2.0, rows[1].getField("AMOUNT").getDoubleValue(), 0.001);
        assertEquals(800.0, rows[1].getField("TOTAL").getDoubleValue(), 0.001);
        assertTrue(mat.isFinishing());
    }
}
