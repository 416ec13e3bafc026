package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.core.ItemRow;
import app.core.MenuRepository;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 4: the home menu grid: sub-menus, jobs, adding tiles, dragging one to the bin, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuGridJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void tilesOpenSubMenusAndJobsAndCanBeAddedRemovedAndLeft() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        GridView grid = (GridView) home.findViewById(R.id.gridview);
        assertEquals(7, grid.getAdapter().getCount());

        // a group tile opens its sub-menu; a document there opens the customer picker for it
        tap(grid, "Sat\u0131\u015f ve Da\u011f\u0131t\u0131m");
        AlertDialog subMenu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        GridView subGrid = (GridView) ((ViewGroup) ((ViewGroup) subMenu.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        tap(subGrid, "Sat\u0131\u015f Sipari\u015f");
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), picker.getComponent().getClassName());
        // a job tile opens its screen
        tap(grid, "Fiyat G\u00f6r");
        assertEquals(SeePriceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // add the reports tile
        home.findViewById(R.id.tvIconAdd).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TableLayout choices = (TableLayout) ((ViewGroup) ((ViewGroup) add.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            CheckBox box = (CheckBox) ((TableRow) choices.getChildAt(i)).getChildAt(0);
            if (box.getText().toString().equals("Raporlar")) {
                box.setChecked(true);
            }
        }
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menuIds().contains(" 52 "));
        assertEquals(8, grid.getAdapter().getCount());

        // drag it onto the bin
        ClipData clip = new ClipData("52", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item("52"));
        home.findViewById(R.id.ivIconDel).dispatchDragEvent(drop(clip));
        assertFalse(menuIds().contains(" 52 "));
        assertEquals(7, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());

        // exit
        home.findViewById(R.id.tvIconShutdown).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertEquals(0, HomeActivity.currentSalesman.logicalRef);
    }

    static void tap(AdapterView<?> grid, String caption) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ItemRow) grid.getAdapter().getItem(i)).explain.equals(caption)) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + caption);
    }

    static String menuIds() {
        StringBuilder ids = new StringBuilder(",");
        for (ItemRow row : MenuRepository.loadMenu()) {
            ids.append(row.id).append(',');
        }
        return ids.toString().replace(",", " ");
    }

    /** The drop the system hands the bin at the end of a drag (DragEvent has no public factory). */
    static DragEvent drop(ClipData clip) throws Exception {
        Method obtain = null;
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && (obtain == null || m.getParameterCount() > obtain.getParameterCount())) {
                obtain = m;
            }
        }
        obtain.setAccessible(true);
        Class<?>[] types = obtain.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean action = true;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = action ? DragEvent.ACTION_DROP : 0;
                action = false;
            } else if (types[i] == float.class) {
                args[i] = 0f;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == ClipData.class) {
                args[i] = clip;
            } else if (types[i] == ClipDescription.class) {
                args[i] = clip.getDescription();
            }
        }
        return (DragEvent) obtain.invoke(null, args);
    }
}
