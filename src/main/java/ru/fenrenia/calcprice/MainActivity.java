/*
 * Runs a one-screen price calculator. The user types a cost and a weight, and the screen shows
 * cost divided by weight, times 1 or 1000, while the user types; the save button stores title,
 * date, cost, weight and shown price as a row through DB, and all rows are listed below. Text
 * watchers drive setResult and checkZeroNull, which share num1 and num2 as scratch values;
 * saveResult inserts a row, and clearScreen resets the inputs, advances countTitle and rereads the
 * list. The options menu switches the unit, resizes fonts, clears the table, or opens
 * ScrollingActivity, which a sideways fling also opens. The unit, font sizes and counter persist
 * in SharedPreferences: they are read in onCreate after the views are bound and written after each
 * menu action, font change and destroy.
 */
package ru.fenrenia.calcprice;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private DB dbNote;
    private TextView textListNotes, textViewPrice, textTitlePrice, textTitle2Price, textTitleCost, textTitle2Cost;
    private EditText etTitle, etCost, etWeight;
    private ImageButton mButton;
    /**
     * Scratch values shared by setResult, saveResult and checkZeroNull: num1 is the parsed cost,
     * num2 the parsed weight and result the last price; each caller parses the fields again before
     * use.
     */
    private double result, num1, num2;
    private SQLiteDatabase db;
    /**
     * One ContentValues is reused for every insert, and each save puts all five of its keys again,
     * so no value from an earlier row carries over.
     */
    private ContentValues cv;
    private final String LOG_TAG = "myLogs";
    /**
     * mUnit is the price multiplier, 1000 when mKilogram is true and 1 otherwise; countTitle
     * numbers the default titles of unnamed saves and is persisted.
     */
    private int mFont, mFontText, mFontListNotes, mFontTitle, mFontTitle2Cost, mUnit,
            countTitle = 1;
    private boolean mKilogram;
    private GestureDetectorCompat swipeDetector;
    private ScrollView mainScreenScroll;
    private TextView textTitleWeight, textTitle2Weight;
    private Toolbar toolbarMain;
    private static final String MY_URL = "http://app.example";
    /**
     * Swipe limits are in pixels, and the velocity limit in pixels per second, as checked in
     * MyGestureListener.onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 130;
    private static final int SWIPE_MAX_DISTANCE = 300;
    private static final int SWIPE_MIN_VELOCITY = 200;
    /**
     * Name of the preferences file; each key below holds one persisted field.
     */
    private static final String APP_PREFERENCES = "ru.fenrenia.calcprice.Prefs";
    private static final String APP_PREFERENCES_COUNT = "COUNT";
    private static final String APP_PREFERENCES_UNIT = "UNIT";
    private static final String APP_PREFERENCES_FONT = "FONTSIZE";
    private static final String APP_PREFERENCES_FONTTEXT = "FONTSIZETEXT";
    private static final String APP_PREFERENCES_FONTLISTNOTES = "FONTSIZELIST";
    private static final String APP_PREFERENCES_FONTTITLE = "FONTTITLE";
    private static final String APP_PREFERENCES_FONTTITLE2COST = "FONTTITLE2COST";
    private static final String APP_PREFERENCES_KILOGRAM = "KILOGRAM";
    private SharedPreferences savePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        swipeDetector = new GestureDetectorCompat(this, new MyGestureListener());
        textListNotes = findViewById(R.id.listMain);
        mainScreenScroll = findViewById(R.id.scrollMain);
        toolbarMain = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbarMain);

        dbNote = new DB(this, DB.DB_NAME, null, DB.DB_VERSION);
        etTitle = findViewById(R.id.editTextTitle);
        etCost = findViewById(R.id.editTextCost);
        etWeight = findViewById(R.id.editTextWeight);
        textViewPrice = findViewById(R.id.textViewPrice);
        textTitlePrice = findViewById(R.id.textView0);
        textTitle2Price = findViewById(R.id.textView1);
        textTitleCost = findViewById(R.id.textView2);
        textTitle2Cost = findViewById(R.id.textView3);
        textTitleWeight = findViewById(R.id.textView4);
        textTitle2Weight = findViewById(R.id.textView5);
        mButton = findViewById(R.id.btnMore);
        // Save stays disabled until checkZeroNull sees a nonzero cost and weight.
        mButton.setEnabled(false);

        registerForContextMenu(textViewPrice);
        registerForContextMenu(mButton);
        mButton.setOnClickListener(this);
        textViewPrice.setOnClickListener(this);

        // Preferences must be read after the views are bound, because applying the stored font
        // sizes touches them, and before hintUnit, which reads mKilogram.
        readSharedPreferences();
        hintUnit();

        readData();
        etCost.requestFocus();

        // Passes touches on the scroll area to the gesture detector; any exception is logged and
        // the touch reported as unhandled.
        mainScreenScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    return swipeDetector.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Recomputes the price on each cost edit; setResult runs twice per change, once from each
        // callback, with the same outcome.
        etCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setResult();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setResult();
            }
        });

        // Enter or Done in the cost field moves focus to the weight field; returning false lets
        // the default editor action still run.
        etCost.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    etWeight.requestFocus();
                }
                return false;
            }
        });

        // Likewise moves focus from the weight field to the title field.
        etWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    etTitle.requestFocus();
                }
                return false;
            }
        });

        // Only this watcher calls checkZeroNull, so the save button turns on when the weight is
        // edited while the cost already holds a nonzero number; nothing here turns it off again.
        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkZeroNull();
                setResult();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkZeroNull();
                setResult();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_info_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.editData:
                Toast.makeText(MainActivity.this, R.string.editWasDatabase, Toast.LENGTH_LONG).show();
                callScroll();
                break;
            case R.id.clearData:
                Toast.makeText(MainActivity.this, R.string.clearWasDatabase, Toast.LENGTH_SHORT).show();
                clearDataBase();
                break;
            // Flips the unit and clears the inputs, which also redraws the price hint for the new
            // unit.
            case R.id.changeUnit:
                Toast toast = Toast.makeText(this, R.string.changedUnit, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setUnit();
                clearScreen();
                break;
            case R.id.defaultFont:
                // Same sizes as the defaults in readSharedPreferences, except the title size,
                // which is 12 here and 11 there.
                defaultFont(54, 30, 16, 12, 24);
                break;
            case R.id.increaseFont:
                // The step sizes differ from decreaseFont's, so one increase followed by one
                // decrease takes the list font from 16 to 15 and the bottom title from 24 to 26;
                // only defaultFont restores exact sizes.
                increaseFont(15, 5, 1, 1, 8);
                break;
            case R.id.decreaseFont:
                decreaseFont(15, 5, 2, 2, 6);
                break;
            case R.id.pageUri:
                showUri();
                break;
            case R.id.pageHelp:
                showDialogHelp();
                break;
        }

        // Runs after every item, even ones that change no stored field, so a unit change reaches
        // storage at once.
        saveSharedPreferences();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles mKilogram and sets mUnit to match: true gives 1000 and false gives 1.
     */
    private void setUnit() {
        mKilogram = !mKilogram;

        if (mKilogram == false) {
            mUnit = 1;
            mKilogram = false;
        } else {
            mUnit = 1000;
            mKilogram = true;
        }
    }

    /**
     * Takes the position picked in R.array.metrics: 0 is the price per 1000 units, 1 the price per
     * single unit. setUnit keeps mKilogram and mUnit paired.
     */
    public void onUserSelectValue(int which) {
        // Toggles only when the current unit differs from the pick: with mKilogram true, which 0
        // leaves it alone and which 1 switches to per unit; clearScreen runs in either case.
        if (mKilogram != (which == 0)) setUnit();
        clearScreen();
        saveSharedPreferences();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewPrice:
                // Tapping the price discards the current inputs without saving them.
                clearScreen();
                break;
            case R.id.btnMore:
                saveResult();
                break;
        }
    }

    /**
     * Shows the price in red only when both fields parse to nonzero numbers; an empty field leaves
     * the shown text unchanged.
     */
    private void setResult() {
        if (!TextUtils.isEmpty(etCost.getText().toString()) && !TextUtils.isEmpty(etWeight.getText().toString())) {
            try {
                num1 = Double.parseDouble(etCost.getText().toString());
                num2 = Double.parseDouble(etWeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Text that does not parse counts as zero, so no number from an earlier entry is
                // used.
                num1 = 0;
                num2 = 0;
            }
            // Returns early and leaves the price text as it is when either number is zero or does
            // not parse; with double division a zero weight would give Infinity or NaN, not an
            // exception.
            if (num1 == 0) return;
            if (num2 == 0) return;

            // Example: cost 150 and weight 500 with mUnit 1000 give 300.00, and with mUnit 1 they
            // give 0.30; String.format uses the default locale, so the decimal separator follows
            // it.
            result = num1 / num2 * mUnit;
            String sPrice = String.format("%.2f", result);
            textViewPrice.setText(sPrice);
            textViewPrice.setTextColor(Color.RED);
        }
    }

    /**
     * Checks the fields, fills in a default title, inserts one row and resets the screen; an empty
     * field and a zero or unparsable number each show a different toast and insert nothing.
     */
    private void saveResult() {
        if (cv == null) cv = new ContentValues();
        if (!((TextUtils.isEmpty(etCost.getText().toString())) || (TextUtils.isEmpty(etWeight.getText().toString())))) {
            try {
                num1 = Double.parseDouble(etCost.getText().toString());
                num2 = Double.parseDouble(etWeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Text that does not parse counts as zero, so no number from an earlier entry is
                // used.
                num1 = 0;
                num2 = 0;
            }

            if ((num1 != 0) && (num2 != 0)) {

                // An empty title becomes the noTitle text plus countTitle; with countTitle 3 it
                // ends in " 3". It is written into the field first and then read back like a typed
                // title.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    String cCountTitle = String.format("%d", countTitle);
                    etTitle.setText(getResources().getString(R.string.noTitle) + " " + cCountTitle);
                }

                String sTitle = etTitle.getText().toString();
                // The date is stored as Date.toString() of the current time, in the default time
                // zone.
                String sDate = String.valueOf(Calendar.getInstance().getTime());
                String sCost = etCost.getText().toString();
                String sWeight = etWeight.getText().toString();
                // The stored price is whatever the price view shows, as last set by setResult for
                // these inputs.
                String sPrice = textViewPrice.getText().toString();

                // Opens the database for this insert only and closes it right after.
                db = dbNote.getWritableDatabase();

                cv.put(DB.KEY_TITLE, sTitle);
                cv.put(DB.KEY_DATE, sDate);
                cv.put(DB.KEY_COST, sCost);
                cv.put(DB.KEY_WEIGHT, sWeight);
                cv.put(DB.KEY_PRICE, sPrice);

                db.insert(DB.DB_TABLE, null, cv);
                db.close();
                clearScreen();
            } else Toast.makeText(MainActivity.this, R.string.zeronotallaw, Toast.LENGTH_SHORT).show();
        } else Toast.makeText(MainActivity.this, R.string.zerofield, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the list text from every row: a header with the row count, a blank line, then one
     * line per row as title (cost|weight) price, walking the cursor from its last row back to its
     * first.
     */
    public void readData() {
        db = dbNote.getReadableDatabase();
        Cursor cursor = db.query("mytable", null, null, null, null, null, null);

        try {
            textListNotes.setText(getResources().getString(R.string.TitleNote) + ", " + cursor.getCount() + "\n\n");
            if (cursor.moveToLast()) {
                int idTitle = cursor.getColumnIndex(DB.KEY_TITLE);
                int idCost = cursor.getColumnIndex(DB.KEY_COST);
                int idWeight = cursor.getColumnIndex(DB.KEY_WEIGHT);
                int idPrice = cursor.getColumnIndex(DB.KEY_PRICE);

                do {
                    textListNotes.append(cursor.getString(idTitle) + " (" + cursor.getString(idCost) + "|" + cursor.getString(idWeight) + ")" + " " + cursor.getString(idPrice) + "\n");
                } while (cursor.moveToPrevious());
            } else {
                Log.d(LOG_TAG, "0 rows");
            }
        } finally {
            cursor.close();
            db.close();   // close database & cursor
        }
    }

    /**
     * Deletes every row and restarts default title numbering at 1; the header is written here
     * directly rather than through readData.
     */
    private void clearDataBase() {
        countTitle = 1;
        db = dbNote.getWritableDatabase();
        db.delete(DB.DB_TABLE, null, null);
        db.close();
        textListNotes.setText(getResources().getString(R.string.TitleNote) + ", 0");
    }

    /**
     * Runs after each save, unit change or price tap, and each run adds one to countTitle, so
     * default title numbers advance on all three, not only on saves.
     */
    private void clearScreen() {
        countTitle = countTitle + 1;

        // Disables save again; checkZeroNull is the only place that enables it.
        mButton.setImageResource(R.drawable.vgray);
        mButton.setEnabled(false);

        etCost.setText("");
        etWeight.setText("");
        etTitle.setText("");

        // hintUnit rewrites the price text, so the last price is gone after this.
        hintUnit();
        callKeyboard();
        etCost.requestFocus();

        readData();
    }

    /**
     * In per-unit mode the price view shows the unit hint in blue; in per-1000 mode it is blanked
     * and keeps its previous colour.
     */
    private void hintUnit() {
        if (mKilogram) {
            textViewPrice.setText("");
        } else {
            textViewPrice.setText(getResources().getString(R.string.Unit));
            textViewPrice.setTextColor(Color.parseColor("#0033ff"));
        }
    }

    /**
     * Falls back to 1000 and true for the unit pair and to 54, 30, 16, 11 and 24 for the fonts;
     * applying the sizes through defaultFont also saves them straight back.
     */
    private void readSharedPreferences() {
        savePref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        countTitle = savePref.getInt(APP_PREFERENCES_COUNT, 1);
        mUnit = savePref.getInt(APP_PREFERENCES_UNIT, 1000);
        mFont = savePref.getInt(APP_PREFERENCES_FONT, 54);
        mFontText = savePref.getInt(APP_PREFERENCES_FONTTEXT, 30);
        mFontListNotes = savePref.getInt(APP_PREFERENCES_FONTLISTNOTES, 16);
        mFontTitle = savePref.getInt(APP_PREFERENCES_FONTTITLE, 11);
        mFontTitle2Cost = savePref.getInt(APP_PREFERENCES_FONTTITLE2COST, 24);
        mKilogram = savePref.getBoolean(APP_PREFERENCES_KILOGRAM, true);

        defaultFont(mFont, mFontText, mFontListNotes, mFontTitle, mFontTitle2Cost);
    }

    /**
     * Sets all five sizes at once; both readSharedPreferences and the reset menu item use it.
     */
    private void defaultFont(int font, int fontText, int fontListNotes, int fontTitle, int fontTitle2Cost) {
        mFont = font;
        mFontText = fontText;
        mFontListNotes = fontListNotes;
        mFontTitle = fontTitle;
        mFontTitle2Cost = fontTitle2Cost;
        setFont();
    }

    private void decreaseFont(int font, int fontText, int fontListNotes, int fontTitle, int fontTitle2Cost) {
        mFont -= font;
        mFontText -= fontText;
        mFontListNotes -= fontListNotes;
        mFontTitle -= fontTitle;
        mFontTitle2Cost -= fontTitle2Cost;
        setFont();
    }

    private void increaseFont(int font, int fontText, int fontListNotes, int fontTitle, int fontTitle2Cost) {
        mFont += font;
        mFontText += fontText;
        mFontListNotes += fontListNotes;
        mFontTitle += fontTitle;
        mFontTitle2Cost += fontTitle2Cost;
        setFont();
    }

    /**
     * Sizes are in scaled pixels, the unit TextView.setTextSize uses by default; every font change
     * ends here and is saved immediately.
     */
    private void setFont() {
        textViewPrice.setTextSize(mFont);
        etCost.setTextSize(mFont);
        etWeight.setTextSize(mFont);
        etTitle.setTextSize(mFontText);
        textTitlePrice.setTextSize(mFontTitle);
        textTitle2Price.setTextSize(mFontTitle);
        textTitleCost.setTextSize(mFontTitle);
        textTitle2Cost.setTextSize(mFontTitle2Cost);
        textTitleWeight.setTextSize(mFontTitle);
        textTitle2Weight.setTextSize(mFontTitle);
        textListNotes.setTextSize(mFontListNotes);
        saveSharedPreferences();
    }

    /**
     * Writes all eight persisted fields together, so each save stores the counter, the unit pair
     * and the fonts as one set.
     */
    private void saveSharedPreferences() {
        savePref = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savePref.edit();
        editor.putInt(APP_PREFERENCES_COUNT, countTitle);
        editor.putInt(APP_PREFERENCES_UNIT, mUnit);
        editor.putInt(APP_PREFERENCES_FONT, mFont);
        editor.putInt(APP_PREFERENCES_FONTTEXT, mFontText);
        editor.putInt(APP_PREFERENCES_FONTLISTNOTES, mFontListNotes);
        editor.putInt(APP_PREFERENCES_FONTTITLE, mFontTitle);
        editor.putInt(APP_PREFERENCES_FONTTITLE2COST, mFontTitle2Cost);
        editor.putBoolean(APP_PREFERENCES_KILOGRAM, mKilogram);
        editor.apply();
        editor.commit();
    }

    /**
     * Replaces any earlier focus listener on the cost field with one that requests the soft
     * keyboard on every focus change, gained or lost; until clearScreen first runs, there is no
     * such listener.
     */
    private void callKeyboard() {
        etCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager mgr = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(etCost, 0);
            }
        });
    }

    /**
     * Turns the save button on, with its active image, only when both fields parse to nonzero
     * numbers; it never turns the button off.
     */
    private void checkZeroNull() {
        if (!TextUtils.isEmpty(etCost.getText().toString()) && !TextUtils.isEmpty(etWeight.getText().toString())) {
            try {
                num1 = Double.parseDouble(etCost.getText().toString());
                num2 = Double.parseDouble(etWeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Text that does not parse counts as zero, so no number from an earlier entry is
                // used.
                num1 = 0;
                num2 = 0;
            }
            if ((num1 != 0) && (num2 != 0)) {
                mButton.setImageResource(R.drawable.v2);
                mButton.setEnabled(true);
            }
        }
    }

    /**
     * Opens the list screen with a slide animation and finishes this activity, which leads to
     * onDestroy and its preference save.
     */
    public void callScroll() {
        Intent intent = new Intent(this, ScrollingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    /**
     * Both dialogs are shown under the same fragment tag.
     */
    public void showDialogAbout() {
        DialogFragment dialogFragment = new AboutDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "custom");
    }

    public void showDialogHelp() {
        DialogFragment dialogFragment = new HelpDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "custom");
    }

    /**
     * Hands MY_URL to whichever app handles a view intent for it; startActivity throws if no app
     * does.
     */
    public void showUri() {
        Intent intentUri = new Intent(Intent.ACTION_VIEW, Uri.parse(MY_URL));
        startActivity(intentUri);
    }

    /**
     * Saves preferences once more as the activity ends, covering changes made since the last menu
     * action, such as countTitle after a save.
     */
    @Override
    protected void onDestroy() {
        saveSharedPreferences();
        super.onDestroy();
    }

    /**
     * Turns a fast, mostly sideways fling on the scroll area into opening the list screen.
     */
    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings that travel more than 300 pixels vertically are left unhandled.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_DISTANCE) {
                return false;
            }
            try {
                // Example: 150 pixels sideways at 500 pixels per second with 40 pixels of vertical
                // travel opens the list; 100 pixels sideways returns true and does nothing.
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE &&
                        Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    callScroll();
                } else return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            // Reached only after callScroll, and reports the fling as unhandled.
            return false;
        }
    }

}
