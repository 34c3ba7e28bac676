/*
 * Lists the fill-ups of the car picked in a shared car spinner, opens the edit screen to add or
 * change one, and confirms each delete with a dialog. onCreate opens the database adapter, binds
 * this activity to the spinner to get carId, and then builds a StatsCalculator for that car. If
 * opening throws SQLException, an error dialog is shown instead, and onResume skips reloading
 * while the database stays closed. Each reload queries the car's units and fill-ups for the
 * current carId and points the stats calculator at the same car before a new adapter is installed,
 * because the adapter reads the average when it is built.
 */
package ch.velriza.fuellog;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class FillUpListActivity extends ListActivity
implements CarSpinnerCallBack {


    /**
     * Request codes for the edit screen; onActivityResult ignores them, and the list is refreshed
     * by onResume when that screen returns.
     */
    private static final int ACTIVITY_CREATE=1;
    private static final int ACTIVITY_EDIT=2;
    private FuelLogDbAdapter mDbHelper;
    /**
     * Copied from the spinner on every reload; it picks the rows to query and is passed as the
     * "carid" extra to the edit screen.
     */
    public long carId;
    /**
     * Kept between reloads so fillData can stop managing and close the previous cursor before
     * replacing it.
     */
    private Cursor fillUpsCursor;
    private CarSpinner carSpinner;
    private UnitManager unitManager;
    /**
     * Assigned only when opening the database fails.
     */
    private AlertDialog alert;
    private StatsCalculator statsCalculator;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_ups_list);
        
        mDbHelper = new FuelLogDbAdapter(this);

        try {
            mDbHelper.open();

            unitManager = UnitManager.getInstance(this);

            carSpinner = CarSpinner.getInstance(this);
            // Runs before the StatsCalculator is built so that carId already holds the spinner's
            // selection.
            reloadSpinner();

            statsCalculator = new StatsCalculator(this, carId);

            Button addFillUpButton = (Button) findViewById(R.id.add_fill_up_button);
            addFillUpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    createFillUp();
                }
            });

            // Long-pressing a row then opens the menu built in onCreateContextMenu.
            registerForContextMenu(getListView());
        }
        catch( SQLException ex ){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setIcon(R.drawable.icon);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id){
                    dialog.cancel();
                }
            });

            View helpView = View.inflate(this, R.layout.dialog_help, null);
            TextView help = (TextView) helpView.findViewById(R.id.help);
            help.setText(getString(R.string.error_db_open));
            builder.setView(helpView);

            alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // False after a failed open, so no reload touches the spinner or the null stats
        // calculator.
        if( mDbHelper.isDbOpen() ) {
            reloadSpinner();
            fillData();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check is needed because the calculator is never built when the database failed to
        // open.
        if( statsCalculator != null)
            statsCalculator.closeDb();
        mDbHelper.close();
    }
    
    public void switchTab(int indexTabToSwitchTo){
        ((FuelLog) getParent()).switchTab(indexTabToSwitchTo);
    }
    private void reloadSpinner() {
        // This activity is registered with the shared spinner before it is initialised, so the
        // spinner works against the screen now in front.
        carSpinner.setActiveActivity(this);
        carSpinner.initCarSelector();
        carId = carSpinner.getCarId();
    }

    public void updateView() {
        carId = carSpinner.getCarId();

        // Reopens the adapter if it was closed, so the car query below can run.
        if( !mDbHelper.isDbOpen() ){
            mDbHelper.open();
        }
        Cursor car = mDbHelper.fetchCar(carId);
        
        // Units are changed only when the car row exists; otherwise the UnitManager keeps its
        // previous settings.
        if( car.getCount()>=1 ){

            // here we set the fuelLog units to the current car specs
            int lengthUnit = car.getInt(car.getColumnIndexOrThrow("distance"));
            int volumeUnit = car.getInt(car.getColumnIndexOrThrow("volume"));
            int consumptionUnit = car.getInt(car.getColumnIndexOrThrow("consumption"));

            unitManager.setUnits(lengthUnit, volumeUnit, consumptionUnit);
        }
        car.close();

        fillData();
        
    }
    
    private void createFillUp() {
        // With no cars there is nothing to attach a fill-up to, so the parent screen's no-car
        // dialog is shown instead.
        if( carSpinner.carsCount() <= 0){
            showNoCarDialog();
        } else {
            Intent i = new Intent(this, FillUpEditActivity.class);
            i.putExtra("carid", carId);
            startActivityForResult(i, ACTIVITY_CREATE);
        }
    }
    
    private void showNoCarDialog(){
        ((FuelLog) getParent()).showNoCarDialog(this);
    }
   
    private void fillData() {

        // Unit value 1 is used when the car row is missing.
        int lengthUnit = 1;
        int volumeUnit = 1;
        int consumptionUnit = 1;

        // The cursor of the list filled before is released, so each fill keeps one cursor open.
        if (fillUpsCursor != null) {
            stopManagingCursor(fillUpsCursor);
            fillUpsCursor.close();
        }
        fillUpsCursor = mDbHelper.fetchAllFillUpsByCarId(carId);
        startManagingCursor(fillUpsCursor);
        
        Cursor tmpCar = mDbHelper.fetchCar(carId);

        if( tmpCar.getCount()>=1 ){
            lengthUnit = tmpCar.getInt(tmpCar.getColumnIndexOrThrow("distance"));
            volumeUnit = tmpCar.getInt(tmpCar.getColumnIndexOrThrow("volume"));
            consumptionUnit = tmpCar.getInt(tmpCar.getColumnIndexOrThrow("consumption"));
        }
        tmpCar.close();
        
        // Must run before the adapter is built, since its constructor reads the average from this
        // calculator.
        statsCalculator.carId = carId;
        statsCalculator.reFetchFillUps();
        
        // Column names and view ids pair up by position, so both arrays must stay the same length
        // and order.
        String[] from = new String[]{"date", "fuel", "mileage", "price", "costs"};
        int[] to = new int[]{R.id.fill_up_date, R.id.fill_up_fuel, R.id.fill_up_mileage, R.id.fill_up_price, R.id.fill_up_costs};
        FillUpsCursorAdapter fillUps = new FillUpsCursorAdapter(this, R.layout.fill_up_row, fillUpsCursor, from, to, carId, statsCalculator);
        // Sets the formatter units for this car and makes the adapter re-read the average.
        fillUps.setUnits(lengthUnit, volumeUnit, consumptionUnit);
        setListAdapter(fillUps);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, FillUpEditActivity.class);
        // The row id from the list is passed as "_id"; createFillUp sends only "carid", so the
        // edit screen opens empty.
        i.putExtra("_id", id);
        i.putExtra("carid", carId);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        
       MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.fill_ups_context_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


        // Runs a fresh query and moves to the pressed position, relying on it returning rows in
        // the same order as the list's cursor; it is closed once the date is read.
        Cursor fillUps = mDbHelper.fetchAllFillUpsByCarId(carId);
        fillUps.moveToPosition(info.position);
        String date =fillUps.getString(fillUps.getColumnIndexOrThrow("date"));
        fillUps.close();
        
        menu.setHeaderTitle(date);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = false;
       
        // Each handled item returns true, and any other id is passed on to the superclass.
        switch (item.getItemId()){
            case R.id.menu_edit:
                Intent i = new Intent(this, FillUpEditActivity.class);
                i.putExtra("_id", info.id);
                i.putExtra("carid", carId);
                startActivityForResult(i, ACTIVITY_EDIT);
                handled = true;
                break;
            case R.id.menu_delete:
                deleteFillUp(info.id);
                handled = true;
                break;
            case R.id.menu_delete_all:
                deleteAllFillUps(carId);
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }
        
        return handled;
    }
    
    /**
     * Nothing is deleted until Yes is pressed, which happens after this method has returned; the
     * list and the spinner's cars are then reloaded.
     */
    public void deleteFillUp(long fillupId) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_fillup)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mDbHelper.deleteFillUp(fillupId);
                    
                    fillData();
                    carSpinner.reloadCars();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alertInternal = builder.create();
        alertInternal.show();
    }
    
    /**
     * The parameter hides the carId field, so the rows deleted are those of the id passed in.
     */
    public void deleteAllFillUps(long carId) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_all_fillups)
            .setCancelable(false)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mDbHelper.deleteFillUpsByCarId(carId);
                    
                    fillData();
                    carSpinner.reloadCars();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        AlertDialog alertInternal = builder.create();
        alertInternal.show();
    }
    /**
     * Only delegates; the reload after editing comes from onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
