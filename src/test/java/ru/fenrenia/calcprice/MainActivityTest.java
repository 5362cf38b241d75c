/*
 * Robolectric tests that drive the price screen through its input fields, Toolbar menu, dialogs
 * and touch events. They check the shown text, colours, text sizes, started intents and the rows
 * stored in the DB table. Each test starts a fresh activity with launch(), fills the cost, weight
 * and title fields with type() or enter(), and reads results back with text() and rows(). The
 * helpers are package-visible static methods so that ScrollingActivityTest can reuse them. The
 * restart test shows that the unit, the font size and the title counter outlive the activity.
 */
package ru.fenrenia.calcprice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher activity that the manifest names, as Android starts the app. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws Exception {
        // The launcher class is resolved from the package manager rather than named, so these
        // tests follow whatever activity the manifest marks as launcher; setup() then runs it
        // through create, start, resume and visible.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) launcher, intent).setup();
    }

    static String text(Activity activity, int id) {
        // EditText extends TextView, so this one cast reads both the input fields and the plain
        // labels.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests assert the recomputed price straight after this call, so they rely on the screen
     * reacting inside setText itself.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The fields are set in the order cost, weight, title, so the screen briefly sees the new cost
     * paired with the old weight before the weight changes.
     */
    static void enter(Activity activity, String cost, String weight, String title) {
        type(activity, R.id.editTextCost, cost);
        type(activity, R.id.editTextWeight, weight);
        type(activity, R.id.editTextTitle, title);
    }

    /** Picks an item of the options menu on the Toolbar that is the action bar. */
    static void clickMenu(Activity activity, int id) {
        // Drains queued main-thread work so that the Toolbar menu has been built before it is
        // read; otherwise the item lookup could run against an empty menu.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarMain)).getMenu();
        // performIdentifierAction with flags 0 sends the item to the same handler a tap on it
        // would.
        menu.performIdentifierAction(id, 0);
    }

    /** Reads the saved rows, oldest first, as "title (cost|weight) price". */
    static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        // Opens a separate helper on the same database file; it is closed in the finally block so
        // that each call leaves no connection open.
        SQLiteDatabase db = new DB(activity, DB.DB_NAME, null, DB.DB_VERSION).getReadableDatabase();
        try (Cursor c = db.query(DB.DB_TABLE, null, null, null, null, null, DB.KEY_ID)) {
            while (c.moveToNext()) {
                // For example, title "milk", cost "150", weight "500" and price "300.00" give
                // "milk (150|500) 300.00"; rows come back in ascending KEY_ID order.
                rows.add(c.getString(c.getColumnIndex(DB.KEY_TITLE)) + " (" + c.getString(c.getColumnIndex(DB.KEY_COST))
                        + "|" + c.getString(c.getColumnIndex(DB.KEY_WEIGHT)) + ") " + c.getString(c.getColumnIndex(DB.KEY_PRICE)));
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /** Flings horizontally across the given view, as a finger does. */
    static void swipe(View view, float fromX, float toX, float y) {
        // All three events share down time t, and their event times are 10 ms apart. A 300 to 20
        // swipe moves 280 px in 20 ms, about 14000 px/s, through a midpoint of 160.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void startsOnTheSavedList() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof MainActivity);
        // On a fresh database the header shows a count of 0, followed by a blank line and no rows.
        assertEquals("ТОВАР (ЦЕНА | ВЕС), 0\n\n", text(activity, R.id.listMain));
    }

    @Test
    public void typingCostAndWeightShowsPricePerThousandInRed() throws Exception {
        Activity activity = launch().get();
        ImageButton save = activity.findViewById(R.id.btnMore);
        type(activity, R.id.editTextCost, "150");
        assertFalse(save.isEnabled());
        type(activity, R.id.editTextWeight, "500");
        TextView price = activity.findViewById(R.id.textViewPrice);
        // 150 / 500 × 1000 = 300, shown with two decimals.
        assertEquals("300.00", price.getText().toString());
        assertEquals(Color.RED, price.getCurrentTextColor());
        assertTrue(save.isEnabled());
        // The enabled save button shows the v2 drawable, while the disabled one shows vgray.
        assertEquals(R.drawable.v2, shadowOf(save.getDrawable()).getCreatedFromResId());
        // A lone separator does not parse: the old weight is not used for the new cost.
        type(activity, R.id.editTextWeight, ".");
        type(activity, R.id.editTextCost, "300");
        // If the old weight 500 were reused, cost 300 would give 600.00; the unchanged 300.00
        // shows that the "." weight was rejected.
        assertEquals("300.00", price.getText().toString());
        // A zero leaves the price as it was.
        type(activity, R.id.editTextWeight, "0");
        assertEquals("300.00", price.getText().toString());
    }

    @Test
    public void zeroOrEmptyKeepsSaveDisabled() throws Exception {
        Activity activity = launch().get();
        ImageButton save = activity.findViewById(R.id.btnMore);
        enter(activity, "0", "500", "");
        // A zero cost keeps save disabled even when the weight is valid.
        assertFalse(save.isEnabled());
        type(activity, R.id.editTextCost, "");
        type(activity, R.id.editTextWeight, "600");
        assertFalse(save.isEnabled());
        assertEquals(R.drawable.vgray, shadowOf(save.getDrawable()).getCreatedFromResId());
        // After a cleared screen, the numbers of the last valid entry do not enable it.
        enter(activity, "150", "500", "");
        // A tap on the price clears the screen; the following "." cost must not bring back the
        // cleared 150 and enable save.
        activity.findViewById(R.id.textViewPrice).performClick();
        enter(activity, ".", "600", "");
        assertFalse(save.isEnabled());
    }

    @Test
    public void saveStoresRowWithNumberedTitleAndClearsScreen() throws Exception {
        Activity activity = launch().get();
        enter(activity, "150", "500", "");
        activity.findViewById(R.id.btnMore).performClick();
        // The empty title is saved as the default title numbered 1, and the price 300.00 is stored
        // as text.
        assertEquals(Arrays.asList("Товар 1 (150|500) 300.00"), rows(activity));
        assertEquals("", text(activity, R.id.editTextCost));
        assertEquals("", text(activity, R.id.editTextWeight));
        assertEquals("", text(activity, R.id.textViewPrice));
        assertFalse(activity.findViewById(R.id.btnMore).isEnabled());
        // The header count rises to 1 after the single save.
        assertTrue(text(activity, R.id.listMain).startsWith("ТОВАР (ЦЕНА | ВЕС), 1"));
    }

    @Test
    public void saveRefusesEmptyAndZeroFields() throws Exception {
        Activity activity = launch().get();
        enter(activity, "150", "500", "milk");
        type(activity, R.id.editTextCost, "");
        activity.findViewById(R.id.btnMore).performClick();
        // An empty field and a zero field produce different toasts: zerofield here, and
        // zeronotallaw below.
        assertEquals(activity.getString(R.string.zerofield), ShadowToast.getTextOfLatestToast());
        enter(activity, "150", "0", "milk");
        activity.findViewById(R.id.btnMore).performClick();
        assertEquals(activity.getString(R.string.zeronotallaw), ShadowToast.getTextOfLatestToast());
        enter(activity, "150", "500", "milk");
        type(activity, R.id.editTextCost, ".");
        activity.findViewById(R.id.btnMore).performClick();
        // A lone "." cost is refused with the same message as a zero.
        assertEquals(activity.getString(R.string.zeronotallaw), ShadowToast.getTextOfLatestToast());
        // None of the three refused saves stored a row.
        assertEquals(0, rows(activity).size());
    }

    @Test
    public void listShowsNewestFirst() throws Exception {
        Activity activity = launch().get();
        enter(activity, "100", "1000", "bread");
        activity.findViewById(R.id.btnMore).performClick();
        enter(activity, "50", "250", "milk");
        activity.findViewById(R.id.btnMore).performClick();
        // Newest first: milk is 50 / 250 × 1000 = 200.00, and bread is 100 / 1000 × 1000 = 100.00;
        // the header count is 2.
        assertEquals("ТОВАР (ЦЕНА | ВЕС), 2\n\nmilk (50|250) 200.00\nbread (100|1000) 100.00\n",
                text(activity, R.id.listMain));
    }

    @Test
    public void tappingPriceClearsScreenAndRaisesCounter() throws Exception {
        Activity activity = launch().get();
        enter(activity, "150", "500", "milk");
        activity.findViewById(R.id.textViewPrice).performClick();
        assertEquals("", text(activity, R.id.editTextCost));
        assertEquals("", text(activity, R.id.editTextWeight));
        assertEquals("", text(activity, R.id.editTextTitle));
        assertEquals("", text(activity, R.id.textViewPrice));
        enter(activity, "1", "2", "");
        activity.findViewById(R.id.btnMore).performClick();
        // No row was saved, yet the next untitled save is numbered 2, because the tap on the price
        // raised the counter from 1.
        assertTrue(text(activity, R.id.listMain).contains("Товар 2 (1|2)"));
    }

    @Test
    public void editDataMenuOpensSavedRowsWithSlide() throws Exception {
        Activity activity = launch().get();
        clickMenu(activity, R.id.editData);
        assertEquals(activity.getString(R.string.editWasDatabase), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // The main screen finishes itself after starting ScrollingActivity with the left_in enter
        // animation.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearDataMenuDeletesRowsAndResetsCounter() throws Exception {
        Activity activity = launch().get();
        enter(activity, "150", "500", "");
        activity.findViewById(R.id.btnMore).performClick();
        clickMenu(activity, R.id.clearData);
        assertEquals(0, rows(activity).size());
        // After clearing, the header has no trailing blank line, unlike the fresh start checked in
        // startsOnTheSavedList.
        assertEquals("ТОВАР (ЦЕНА | ВЕС), 0", text(activity, R.id.listMain));
        enter(activity, "1", "2", "");
        activity.findViewById(R.id.btnMore).performClick();
        // Clearing also resets the counter, so the next untitled save is numbered 1 again.
        assertTrue(text(activity, R.id.listMain).contains("Товар 1 (1|2)"));
    }

    @Test
    public void changeUnitMenuFlipsBetweenPerThousandAndPerOne() throws Exception {
        Activity activity = launch().get();
        enter(activity, "150", "500", "milk");
        clickMenu(activity, R.id.changeUnit);
        assertEquals(activity.getString(R.string.changedUnit), ShadowToast.getTextOfLatestToast());
        TextView price = activity.findViewById(R.id.textViewPrice);
        assertEquals("", text(activity, R.id.editTextCost));
        // Changing the unit empties the cost and shows the Unit string in place of a price, in
        // blue rather than red.
        assertEquals(activity.getString(R.string.Unit), price.getText().toString());
        assertEquals(Color.parseColor("#0033ff"), price.getCurrentTextColor());
        enter(activity, "150", "500", "");
        // In per-one mode 150 / 500 = 0.30, a thousandth of the per-thousand result.
        assertEquals("0.30", price.getText().toString());
        clickMenu(activity, R.id.changeUnit);
        // A second change flips back to per-thousand mode and leaves the price empty.
        assertEquals("", price.getText().toString());
        enter(activity, "150", "500", "");
        assertEquals("300.00", price.getText().toString());
    }

    @Test
    public void fontMenusChangeTextSizes() throws Exception {
        Activity activity = launch().get();
        TextView price = activity.findViewById(R.id.textViewPrice);
        TextView list = activity.findViewById(R.id.listMain);
        // getTextSize returns pixels, so the expected sp sizes are scaled by scaledDensity and
        // compared within 0.01.
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(54 * density, price.getTextSize(), 0.01);
        clickMenu(activity, R.id.increaseFont);
        // Increasing the font takes the price from 54 to 69 sp and sets the list to 17 sp.
        assertEquals(69 * density, price.getTextSize(), 0.01);
        assertEquals(17 * density, list.getTextSize(), 0.01);
        clickMenu(activity, R.id.decreaseFont);
        assertEquals(54 * density, price.getTextSize(), 0.01);
        // Decreasing the font brings the price back to 54 sp but sets the list to 15 sp, not to
        // the 16 sp that defaultFont sets.
        assertEquals(15 * density, list.getTextSize(), 0.01);
        clickMenu(activity, R.id.defaultFont);
        assertEquals(16 * density, list.getTextSize(), 0.01);
        assertEquals(24 * density, ((TextView) activity.findViewById(R.id.textView3)).getTextSize(), 0.01);
    }

    @Test
    public void webPageMenuViewsAppAddress() throws Exception {
        Activity activity = launch().get();
        clickMenu(activity, R.id.pageUri);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The page menu item starts an ACTION_VIEW intent with a fixed web address rather than
        // opening a screen of the app.
        assertEquals("http://app.example", next.getDataString());
    }

    @Test
    public void helpMenuShowsHelpDialog() throws Exception {
        Activity activity = launch().get();
        clickMenu(activity, R.id.pageHelp);
        // A second idle lets the dialog that the menu handler queued be shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.textHelp),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void horizontalSwipeOpensSavedRows() throws Exception {
        Activity activity = launch().get();
        // A right-to-left fling across the main scroll view opens the saved rows, as the editData
        // menu item does.
        swipe(activity.findViewById(R.id.scrollMain), 300, 20, 10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScrollingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unitFontsAndCounterComeBackAfterRestart() throws Exception {
        ActivityController<Activity> first = launch();
        Activity activity = first.get();
        clickMenu(activity, R.id.changeUnit);
        clickMenu(activity, R.id.increaseFont);
        activity.findViewById(R.id.textViewPrice).performClick();
        // The first activity goes through its shutdown callbacks before a second one is launched
        // in the same test.
        first.pause().stop().destroy();

        Activity again = launch().get();
        TextView price = again.findViewById(R.id.textViewPrice);
        float density = again.getResources().getDisplayMetrics().scaledDensity;
        // The enlarged 69 sp price size survives the restart.
        assertEquals(69 * density, price.getTextSize(), 0.01);
        // Per-one mode survives the restart as well, so the price field shows the Unit string.
        assertEquals(again.getString(R.string.Unit), price.getText().toString());
        enter(again, "150", "500", "");
        assertEquals("0.30", price.getText().toString());
        again.findViewById(R.id.btnMore).performClick();
        // The saved row is numbered 3, so the counter raised before the restart was not reset to
        // 1.
        assertTrue(text(again, R.id.listMain).contains("Товар 3 (150|500) 0.30"));
    }

    @Test
    public void doneOnCostMovesToWeightThenTitle() throws Exception {
        Activity activity = launch().get();
        EditText cost = activity.findViewById(R.id.editTextCost);
        EditText weight = activity.findViewById(R.id.editTextWeight);
        // The cost field holds focus at launch, and each Done action moves focus one field
        // forward.
        assertTrue(cost.hasFocus());
        cost.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(weight.hasFocus());
        weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.findViewById(R.id.editTextTitle).hasFocus());
    }

    @Test
    public void aboutDialogShowsAboutLayout() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        // Calls showDialogAbout directly, without going through the menu.
        activity.showDialogAbout();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText matches a case-insensitive substring, so the count of 1 means only one
        // view in the dialog contains the about text.
        about.getWindow().getDecorView().findViewsWithText(shown, activity.getString(R.string.aboutText),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    /** Shows SelectDialog on the activity and taps the entry at the given position. */
    static void pickUnit(MainActivity activity, int position) {
        // The fragment transaction and the dialog show are queued, so the looper is idled before
        // the dialog is fetched.
        new SelectDialog().show(activity.getSupportFragmentManager(), "select");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] metrics = activity.getResources().getStringArray(R.array.metrics);
        // The entry at each position must match the metrics array, which ties the list order to
        // that resource.
        assertEquals(metrics[position], dialog.getListView().getAdapter().getItem(position));
        shadowOf(dialog).clickOnItem(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectDialogSetsPickedUnit() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        // Position 0 selects per-thousand mode (300.00) and position 1 selects per-one mode
        // (0.30).
        pickUnit(activity, 0);
        enter(activity, "150", "500", "");
        assertEquals("300.00", text(activity, R.id.textViewPrice));
        pickUnit(activity, 1);
        assertEquals(activity.getString(R.string.Unit), text(activity, R.id.textViewPrice));
        enter(activity, "150", "500", "");
        assertEquals("0.30", text(activity, R.id.textViewPrice));
    }
}
