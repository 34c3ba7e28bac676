/*
 * Shows the cars in a list whose rows CarsCursorAdapter draws with help from a StatsCalculator,
 * and sends taps, the add button and long-press menu choices either to CarEditActivity or to a
 * confirmed deletion. The database helper is opened in onCreate and closed in onDestroy along with
 * the calculator's database, so both stay open for the whole life of the activity. The cursor is
 * fetched again in onResume, so edits made in the editor appear on return, and again after each
 * confirmed deletion.
 */
package ch.velriza.fuellog;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

/**
 * Lists all cars. Tapping a row opens it in the editor, long-pressing a row offers edit, delete or
 * delete-all.
 */
public class CarsListActivity extends ListActivity {

    /**
     * Request codes for the editor. The list does not use the results; it picks up changes through
     * the refetch in onResume.
     */
    private static final int ACTIVITY_CREATE = 1;
    private static final int ACTIVITY_EDIT = 2;
    private FuelLogDbAdapter mDbHelper;
    private StatsCalculator statsCalculator;
    private Cursor carsCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cars_list);
        setTitle(R.string.cars);

        mDbHelper = new FuelLogDbAdapter(this);
        mDbHelper.open();
        // Passed to every row adapter built in fillData. Its database is closed in onDestroy,
        // after the list is gone.
        statsCalculator = new StatsCalculator(this);

        Button addCarButton = (Button) findViewById(R.id.add_car_button);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), CarEditActivity.class);
                startActivityForResult(i, ACTIVITY_CREATE);
            }
        });

        // Without this registration, a long press opens no menu and onContextItemSelected is never
        // reached.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs when the activity first appears and again each time the editor closes, so
        // both cases reload the rows.
        fillData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        statsCalculator.closeDb();
        mDbHelper.close();
    }

    private void fillData() {
        // The cursor of the list filled before is released, as FillUpListActivity does.
        if (carsCursor != null) {
            // stopManagingCursor comes before close so the activity does not try to requery or
            // close a cursor it no longer tracks.
            stopManagingCursor(carsCursor);
            carsCursor.close();
        }
        carsCursor = mDbHelper.fetchAllCars();
        startManagingCursor(carsCursor);

        // Maps the make and note columns to the row views. CarsCursorAdapter gets the
        // StatsCalculator for the figures drawn from each car's fill-ups.
        String[] from = new String[]{"make", "note"};
        int[] to = new int[]{R.id.car_makemodel, R.id.note};
        CarsCursorAdapter cars = new CarsCursorAdapter(this, R.layout.car_row, carsCursor, from, to, statsCalculator);
        setListAdapter(cars);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        editCar(id);
    }

    private void editCar(long carId) {
        Intent i = new Intent(this, CarEditActivity.class);
        // The "_id" extra tells the editor which car to load. The add button sends no extra, so
        // the editor opens empty.
        i.putExtra("_id", carId);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cars_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the cursor row id of the pressed item, which is the car's _id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.menu_edit:
                editCar(info.id);
                return true;
            case R.id.menu_delete:
                deleteCar(info.id);
                return true;
            case R.id.menu_delete_all:
                deleteAllCars();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Deletes the car with its fill-ups and costs after a yes/no question.
     */
    public void deleteCar(final long carId) {
        askBeforeDeleting(R.string.delete_car, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A closing dialog does not trigger onResume, so the list is refilled here by
                // hand.
                mDbHelper.deleteCar(carId);
                fillData();
            }
        });
    }

    /**
     * Deletes every car, fill-up and cost after a yes/no question.
     */
    public void deleteAllCars() {
        askBeforeDeleting(R.string.delete_all_fillups_and_costs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mDbHelper.clearDatabase();
                fillData();
            }
        });
    }

    /**
     * setCancelable(false) means only yes or no can close the dialog. No only cancels it, and yes
     * runs the given listener, which deletes and then refills.
     */
    private void askBeforeDeleting(int messageId, DialogInterface.OnClickListener yes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, yes)
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        builder.create().show();
    }
}
