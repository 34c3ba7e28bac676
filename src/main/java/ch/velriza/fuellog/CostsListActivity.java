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
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Displays a list of all costs for a given car.
 */
public class CostsListActivity extends ListActivity implements CarSpinnerCallBack
{

    /**
     * Request codes passed to startActivityForResult. A copy is started with ACTIVITY_CREATE and
     * the "copy" extra.
     */
    private static final int ACTIVITY_CREATE = 1; // constant for new cost
    private static final int ACTIVITY_EDIT = 2; // constant for edit cost
    private static final int ACTIVITY_COPY = 3;

    /**
     * Free-version cap, checked against totalCostEntries in createCost.
     */
    private static int MAX_FREE_ENTRIES = 15;

    private Cursor costsCursor;
    private ArrayList<Cursor> sectionCursors = new ArrayList<Cursor>();
    private FuelLogDbAdapter mDbHelper;
    private OutputFormatter outputFormatter;
    public long carId;
    private int totalCostEntries;

    private CarSpinner carSpinner;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costs_list);
        mDbHelper = new FuelLogDbAdapter(this);
        mDbHelper.open();

        outputFormatter = OutputFormatter.getInstance(this);
        carSpinner = CarSpinner.getInstance(this);

        // CarSpinner is a shared instance, so this activity registers itself again and rereads
        // carId here and in onResume.
        reloadSpinner();

        Button addCostButton = (Button) findViewById(R.id.add_cost_button);
        addCostButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View view)
            {
                createCost();
            }
        });

        // for context menu (onLongClick)
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        reloadSpinner();
        fillData();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This closes the connection opened in onCreate. updateView reopens it if it is found
        // closed.
        mDbHelper.close();
    }

    /**
     * Returns the total amount of costs of all entries in the given Cursor.
     * @param tmpCursor - Cursor containing cost entries
     */
    private float getTotalCosts(Cursor tmpCursor)
    {
        float totalCosts = 0;

        // Rewinds to the first row afterwards, because the same cursor is then handed to the list
        // adapter.
        tmpCursor.moveToFirst();
        while(!tmpCursor.isAfterLast())
        {
            float tmpCost = tmpCursor.getFloat(tmpCursor.getColumnIndexOrThrow("costs"));
            // add to totalCosts
            // negative costs are ignored
            if(tmpCost >= 0)
            {
                totalCosts += tmpCost;
            }
            tmpCursor.moveToNext();
        }
        // Return to first entry
        tmpCursor.moveToFirst();

        return totalCosts;
    }

    /**
     * Refills the ListAdapter of this Activity with all cost entries for the
     * currently selected car.
     */
    private void fillData()
    {
        // recurrenceValues must be parallel to recurrenceEntriesPlural, with at least as many
        // items, and every value must parse as an int.
        String[] recurrencesEntries = getResources().getStringArray(R.array.recurrenceEntriesPlural);
        String[] recurrencesValues = getResources().getStringArray(R.array.recurrenceValues);

        // The MergeAdapter will be the main adapter for the ListView and will
        // merge all the section's Adapter into one.
        MergeAdapter adapter = new MergeAdapter();

        // The cursors of the list filled before are released, so each fill keeps only its own.
        for (Cursor sectionCursor : sectionCursors) {
            stopManagingCursor(sectionCursor);
            sectionCursor.close();
        }
        sectionCursors.clear();

        // Count all cost entries
        costsCursor = mDbHelper.fetchAllCosts();
        // The count covers every cost of every car, so the free limit applies across all cars. It
        // is refreshed on every fillData, including after a delete.
        totalCostEntries = costsCursor.getCount();
        costsCursor.close();

        String[] from = new String[]
        {
            "title", "date", "mileage", "costs", "note"
        };
        int[] to = new int[]
        {
            R.id.title, R.id.date, R.id.mileage, R.id.costs, R.id.note
        };


        for(int i = 0; i < recurrencesEntries.length; i++)
        {
            int recurrenceId = Integer.valueOf(recurrencesValues[i]);
            costsCursor = mDbHelper.fetchAllCostsByCarIdAndRecurrence(carId, recurrenceId);
            startManagingCursor(costsCursor);
            sectionCursors.add(costsCursor);

            // A recurrence with no costs for this car gets no header, rows or footer.
            if(costsCursor.getCount() > 0)
            {
                float totalCosts = getTotalCosts(costsCursor);
                // For each section, we first need to create the section's adapter
                CostsCursorAdapter costs = new CostsCursorAdapter(this, R.layout.cost_row, costsCursor, from, to, carId);
                // Then create a "Separator Row" to describe the following section
                View header = View.inflate(this, R.layout.cost_separator_header, null);
                View footer = View.inflate(this, R.layout.cost_separator_footer, null);
                TextView title = (TextView) header.findViewById(R.id.title);
                TextView sum = (TextView) header.findViewById(R.id.sum);
                title.setText(recurrencesEntries[i]);
                if(totalCosts < 0)
                {
                    sum.setText("");
                }
                else
                {
                    sum.setText(getResources().getString(R.string.total) + ": " + outputFormatter.costsOutput(totalCosts));
                }
                // Add the views and adapters to the MergeAdapter
                adapter.addView(header);
                adapter.addAdapter(costs);
                adapter.addView(footer);
            }
        }
        // Assign the MergeAdapter to our ListView
        setListAdapter(adapter);
    }

    private void reloadSpinner()
    {
        carSpinner.setActiveActivity(this);
        carSpinner.initCarSelector();
        carId = carSpinner.getCarId();
    }

    /**
     * Create a cost entry for the current car.
     */
    private void createCost()
    {
        // no cars? -> ask if add a car
        if(carSpinner.carsCount() <= 0)
        {
            showNoCarDialog();
        }
        // no pro -> save still some entries?
        else if(!ProHandler.isProInstalled(this) && totalCostEntries >= MAX_FREE_ENTRIES)
        {
            showLimitedCostsInFreeVersionDialog();
        }
        // everything OK, go to create view
        else
        {
            Intent i = new Intent(this, CostEditActivity.class);
            i.putExtra("carid", carId);
            startActivityForResult(i, ACTIVITY_CREATE);
        }
    }

    /**
     * Displays a dialog asking to buy pro in order to add more costs.
     */
    public void showLimitedCostsInFreeVersionDialog()
    {
        // Now ask to get PRO
        ProHandler.showGetProDialog(this, String.format(getString(R.string.limited_costs), MAX_FREE_ENTRIES));
    }

    /**
     * Display the selected cost item in an EditActivity.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, CostEditActivity.class);
        // id is the row id the list reports for the clicked item, and it identifies the cost to
        // edit.
        i.putExtra("_id", id);
        i.putExtra("carid", carId);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    /**
     * Creates the content menu for a selected cost item
     * @param menu The inflated menu
     * @param v The items clicked
     * @param menuInfo Additional information about the clicked object
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.costs_context_menu, menu);
    }

    /**
     * Handles the behaviour when one of the menu items is selected.
     * @param item The item that was clicked
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean returnValue = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId())
        {
            case R.id.menu_edit:
                // go to EditView
                Intent i = new Intent(this, CostEditActivity.class);
                i.putExtra("_id", info.id);
                i.putExtra("carid", carId);
                startActivityForResult(i, ACTIVITY_EDIT);

                returnValue = true;
                break;

            case R.id.menu_delete:
                deleteCost(info.id);
                returnValue = true;
                break;

            case R.id.menu_delete_all:
                // The car id is passed, so all costs of the selected car are deleted, not just the
                // long-pressed one.
                deleteAllCosts(carId);
                returnValue = true;
                break;

            case R.id.menu_copy:
                // go to EditView and set the copy flag
                Intent k = new Intent(this, CostEditActivity.class);
                k.putExtra("_id", info.id);
                k.putExtra("carid", carId);
                // Opens the selected cost as a template, and the result is handled as a new entry.
                k.putExtra("copy", 1);
                startActivityForResult(k, ACTIVITY_CREATE);

                returnValue = true;
                break;



            default:
                returnValue = super.onContextItemSelected(item);
                break;
            }
            return returnValue;
    }

    /**
     * Shows a dialog asking if the selected cost is to be deleted. If the
     * YES-button is clicked, the cost corresponding to the costId is deleted.
     */
    public void deleteCost(final long costId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_cost).setCancelable(false).setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int id)
                {
                    mDbHelper.deleteCost(costId);
                    // Reloads the list and the entry count so that the free-limit check reflects
                    // the deletion.
                    fillData();
                    carSpinner.reloadCars();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a dialog asking if all costs for the current car are to be deleted.
     * If the YES-button is clicked, all Costs for the car corresponding to the
     * carId are deleted.
     */
    public void deleteAllCosts(final long carId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_all_costs).setCancelable(false).setPositiveButton(R.string.yes,
            new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int id)
                {
                    mDbHelper.deleteCostsByCarId(carId);
                    fillData();
                    carSpinner.reloadCars();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showNoCarDialog()
    {
        // Requires this activity to be hosted inside FuelLog. Without a parent, or with another
        // parent type, this call fails.
        ((FuelLog) getParent()).showNoCarDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void updateView()
    {
        // Get current car and set output formatter.
        carId = carSpinner.getCarId();

        // Open the database, if it is not open.
        if(!mDbHelper.isDbOpen())
        {
            mDbHelper.open();
        }

        Cursor car = mDbHelper.fetchCar(carId);

        // Units are changed only if the car exists. Otherwise the formatter keeps its previous
        // units.
        if(car.getCount() >= 1)
        {
            int lengthUnit = car.getInt(car.getColumnIndexOrThrow("distance"));
            int volumeUnit = car.getInt(car.getColumnIndexOrThrow("volume"));
            int consumptionUnit = car.getInt(car.getColumnIndexOrThrow("consumption"));
            outputFormatter.setUnits(lengthUnit, volumeUnit, consumptionUnit);
        }
        car.close();

        // Fill the layout.
        fillData();
    }
}
