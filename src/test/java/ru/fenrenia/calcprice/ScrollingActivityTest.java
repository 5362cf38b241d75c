/*
 * Robolectric tests for the saved-rows screen, which is reached the way a user reaches it. Rows
 * are saved on the main screen with MainActivityTest's helpers, the intent fired by the editData
 * menu item is captured, and ScrollingActivity is built from that intent. The tests check the
 * ListView cells, deletion through the long-press menu, and the Back key and swipes that return to
 * the main screen.
 */
package ru.fenrenia.calcprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.fenrenia.calcprice.MainActivityTest.clickMenu;
import static ru.fenrenia.calcprice.MainActivityTest.enter;
import static ru.fenrenia.calcprice.MainActivityTest.launch;
import static ru.fenrenia.calcprice.MainActivityTest.rows;
import static ru.fenrenia.calcprice.MainActivityTest.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityTest {

    /** Saves the given rows (cost, weight, title) on the main screen, then opens the saved rows from its menu. */
    static Activity openWithRows(String[]... saved) throws Exception {
        // Each row array holds cost, weight and title in that order; with no arrays the list opens
        // empty.
        Activity main = launch().get();
        for (String[] row : saved) {
            enter(main, row[0], row[1], row[2]);
            main.findViewById(R.id.btnMore).performClick();
        }
        clickMenu(main, R.id.editData);
        // Robolectric records the started intent instead of launching it, so the next activity is
        // built here from the same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ScrollingActivity.class, intent).setup().get();
        // Drains main-thread work queued during setup before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEverySavedRow() throws Exception {
        Activity activity = openWithRows(new String[] {"150", "500", "milk"}, new String[] {"100", "1000", "bread"});
        ListView list = activity.findViewById(R.id.lvData);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        // The first child is the first saved row: its id is 1 and its price is 150 / 500 × 1000 =
        // 300.00.
        assertEquals("1", cell(first, R.id.idText));
        assertEquals("milk", cell(first, R.id.titleText));
        assertEquals("150", cell(first, R.id.costText));
        assertEquals("500", cell(first, R.id.weightText));
        assertEquals("300.00", cell(first, R.id.priceText));
        assertEquals("bread", cell(list.getChildAt(1), R.id.titleText));
    }

    /** Long-presses the list's first row and picks the delete item of its context menu. */
    static void deleteFirstRow(Activity activity, ListView list) {
        // The long press opens the row's context menu, which the shadow exposes as an AlertDialog
        // whose entry 0 must be the delete item.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_record),
                menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressDeleteRemovesThatRowOnly() throws Exception {
        Activity activity = openWithRows(new String[] {"150", "500", "milk"}, new String[] {"100", "1000", "bread"});
        ListView list = activity.findViewById(R.id.lvData);
        deleteFirstRow(activity, list);
        // Only the milk row is gone, both from the database and from the adapter.
        assertEquals(Arrays.asList("bread (100|1000) 100.00"), rows(activity));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bread", cell(list.getChildAt(0), R.id.titleText));
    }

    @Test
    public void deletingLastRowEmptiesList() throws Exception {
        Activity activity = openWithRows(new String[] {"150", "500", "milk"});
        ListView list = activity.findViewById(R.id.lvData);
        deleteFirstRow(activity, list);
        assertEquals(0, rows(activity).size());
        // Deleting the last row empties both the table and the ListView.
        assertEquals(0, list.getCount());
    }

    @Test
    public void backKeyOpensMainWithSlide() throws Exception {
        Activity activity = openWithRows();
        // A full press is sent, key down then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Going back uses the right_in slide, the mirror of the left_in slide used to reach this
        // screen.
        assertEquals(R.anim.right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftToRightSwipeOpensMainButRightToLeftDoesNot() throws Exception {
        Activity activity = openWithRows();
        View screen = activity.findViewById(R.id.database);
        // The swipe runs 10 px above the bottom edge of the screen, using the height it was laid
        // out with during setup.
        float y = screen.getHeight() - 10;
        swipe(screen, 300, 20, y);
        // A right-to-left swipe starts nothing here, although the same gesture opens this screen
        // from the main one.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        swipe(screen, 20, 300, y);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
