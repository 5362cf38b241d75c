package ru.fenrenia.calcprice;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Shows the rows of "mytable" in a list. A long press on an item deletes that row, and a
 * left-to-right swipe returns to MainActivity.
 */
public class ScrollingActivity extends AppCompatActivity {

    Toolbar toolbar_layout;
    ListView listBase;
    TextView textBase;
    SimpleCursorAdapter scAdapter;
    LinearLayout database_view;

    DB dbHelper;
    private SQLiteDatabase sdb;
    private Cursor cursor;


    // тег для логов
    private final String LOG_TAG = "myLogs";

    // удаление записи
    private static final int CM_DELETE_ID = 1;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.database);

        listBase = findViewById(R.id.lvData);

        toolbar_layout = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_layout);

        database_view = findViewById(R.id.database);

        backSwipeDetector = new GestureDetectorCompat(this, new BackGestureListener());
        database_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                return backSwipeDetector.onTouchEvent(event);
            }
        });

        editDataBase();

    }


    public void callMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }


    @Override
    protected void onDestroy() {
        // закрываем курсор
        cursor.close();
        super.onDestroy();
    }


    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the swipe come here, and the swipe opens MainActivity with the
        // slide animation.
        ScrollingActivity.this.callMain();
        super.onBackPressed();
    }



    private static final int SWIPE_MIN_DISTANCE = 130;
    private static final int SWIPE_MAX_DISTANCE = 300;
    private static final int SWIPE_MIN_VELOCITY = 200;
    private GestureDetectorCompat backSwipeDetector;
    public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets the detector go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling that moves more than 300 px vertically is treated as a scroll and ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_DISTANCE) {
                return false;
            }

            // left to right swipe
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                // Example: x from 100 to 250 is 150 px, more than 130, so at over 200 px/s
                // horizontally this goes back.
                onBackPressed();
            }
            // Returns false even after going back, so the touch is not reported as consumed.
            return false;
        }
    }


    public void readDataBase() {

        dbHelper = new DB(this, DB.DB_NAME, null, DB.DB_VERSION);
        sdb = dbHelper.getReadableDatabase();
        Cursor c = sdb.query("mytable", null, null, null, null, null, null);
        try {
            textBase.setText("ТОВАР (ЦЕНА | ВЕС), " + c.getCount() + "\n\n");

            // ставлю курсор в конец таблицы
            if (c.moveToLast()) {
                // определяем номера столбцов по имени в выборке
                int idColIndex = c.getColumnIndex("_id");
                int titleColIndex = c.getColumnIndex("title");
                int costColIndex = c.getColumnIndex("cost");
                int weightColIndex = c.getColumnIndex("weight");
                int priceColIndex = c.getColumnIndex("price");

                // Rows are appended from last to first, the reverse of the query's order.
                do {

                    // получаем значения по номерам столбцов
                    Log.d(LOG_TAG,
                            "id = " + c.getString(idColIndex) +
                                    ", " + c.getString(titleColIndex) +
                                    ", cost = " + c.getString(costColIndex) +
                                    ", weight = " + c.getString(weightColIndex) +
                                    ", price = " + c.getString(priceColIndex));

                    // переход на предыдущую строку
                    // а если предыдущей нет (текущая - первая), то false -
                    // выходим из цикла

                    textBase.append(c.getString(titleColIndex) + " (" + c.getString(costColIndex) + "|" + c.getString(weightColIndex) + ") = " + c.getString(priceColIndex) + "\n");

                } while (c.moveToPrevious());

            } else {
                Log.d(LOG_TAG, "0 rows");
            }
        } finally {
            // закрываем курсор
            c.close();
            // The finally block closes the cursor and database even if building the text throws.
            sdb.close();
        }


    }


    public void editDataBase() {

        try {
            dbHelper = new DB(this, DB.DB_NAME, null, DB.DB_VERSION);
            sdb = dbHelper.getReadableDatabase();

            // делаем выборку всех элементов из таблицы
            cursor = sdb.query("mytable", null, null, null, null, null, null);

            // ставлю курсор в конец таблицы
            if (cursor.moveToLast()) {

                // SimpleCursorAdapter needs a column named "_id" in the cursor. The adapter moves
                // the cursor itself for each list position, so the position left by this loop does
                // not decide what is shown.
                do {
                    // смысл в том что при каждой итерации адаптер создается заново

                    // задаем массив из полей таблицы
                    String[] from = new String[] { "_id", "title", "cost", "weight", "price" };
                    // задаем массив из ID view элементов для полей
                    int[] to = new int[] { R.id.idText, R.id.titleText, R.id.costText, R.id.weightText, R.id.priceText};

                    // создаем адаптер
                    scAdapter = new SimpleCursorAdapter(this, R.layout.itemlist, cursor, from, to, 0);

                    // устанавливаем адаптер для списка
                    listBase.setAdapter(scAdapter);


                } while (cursor.moveToPrevious());

            } else {
                Log.d(LOG_TAG, "0 rows");
                // No row is left, so the list drops the adapter that still shows the deleted one.
                listBase.setAdapter(null);
            }

            // создали контекстное меню
            registerForContextMenu(listBase);

        } finally {
            // Only the database is closed here. The cursor stays in the field because the list
            // adapter still reads it, and onDestroy closes it.
            sdb.close();
        }

    }


    //удаление одной записи в контексном меню
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, CM_DELETE_ID, 0, R.string.delete_record);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        sdb = dbHelper.getWritableDatabase();
        // The adapter's cursor is closed before the field takes the new query; editDataBase then
        // sets a new adapter.
        cursor.close();
        // получаем из базы все данные
        cursor = sdb.query("mytable", null, null, null, null, null, null);

        // With a cursor adapter, the item id in the menu info is the row's _id, so the delete
        // removes exactly the pressed row.
        if (item.getItemId() == CM_DELETE_ID) {
            // получаем инфу о пункте списка
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // удаляем запись с _id
            sdb.delete("mytable", "_id = " + acmi.id, null);

            // сказали что данные изменились и надо обновить курсор на новые значения
            cursor.requery();
            // This query's cursor and database are closed before editDataBase opens its own.
            cursor.close();
            sdb.close();

            // Queries again and builds a new adapter so the list no longer shows the deleted row.
            editDataBase();

            return true;
        }
        return super.onContextItemSelected(item);
    }






}
