/*
 * Builds each fill-up row of the list from the adapter's cursor and colours the consumption figure
 * by comparing it with the car's average. getView treats the next cursor row as the previous
 * fill-up, so it expects rows ordered from newest to oldest. To read that neighbour it moves the
 * shared cursor forward and back again, so each later field still reads the row being drawn.
 * calcAverages turns the StatsCalculator's average into a band from consumptionFactor times the
 * average up to (2 − consumptionFactor) times the average. It runs at construction and again on
 * every setUnits call. The four colour helpers interpolate a tint within that band.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class FillUpsCursorAdapter extends SimpleCursorAdapter {

    /**
     * Average, lower and upper bounds of the colour band; with an average of 8, min is 6 and max
     * is 10.
     */
    float averageFuelConsumption;
    float maxFuelConsumption;
    float minFuelConsumption;
    /**
     * Sets the band's width: 0.75 gives 75% to 125% of the average.
     */
    float consumptionFactor = 0.75f;
    
    private Context context;
    private int layout;
    private UnitManager unitManager;
    private OutputFormatter outputFormatter;
    private StatsCalculator statsCalculator;

    public FillUpsCursorAdapter (Context context, int layout, Cursor c, String[] from, int[] to, long carId, StatsCalculator statsCalculator) {
        super(context, layout, c, from, to);
        this.context = context;
        this.layout = layout;
        this.unitManager = UnitManager.getInstance(context);
        this.outputFormatter = OutputFormatter.getInstance(context);
        
        this.statsCalculator = statsCalculator;

        calcAverages();
    }


    /**
     * Reads the average from the StatsCalculator, so that calculator must already be aimed at the
     * car whose rows are shown.
     */
    private void calcAverages () {
        averageFuelConsumption = statsCalculator.getAverageFuelConsumption();
        minFuelConsumption = consumptionFactor*averageFuelConsumption;
        maxFuelConsumption = (2-consumptionFactor)*averageFuelConsumption;
    }

    /**
     * The formatter comes from OutputFormatter.getInstance, and the average is re-read after its
     * units are set.
     */
    public void setUnits(int lengthUnit, int volumeUnit, int consumptionUnit) {
        outputFormatter.setUnits(lengthUnit, volumeUnit, consumptionUnit);
        calcAverages();
    }
    
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        // The view is bound here from the cursor directly, so the cursor must first be moved to
        // the row being drawn.
        Cursor cursor =  getCursor();
        cursor.moveToPosition(position);

        ViewHolder viewHolder;
 
        // A new row view is inflated only when none is recycled; its child views are looked up
        // once and kept in a ViewHolder stored as the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layout, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.fill_up_date);
            viewHolder.daysText = (TextView) convertView.findViewById(R.id.fill_up_days);
            viewHolder.mileageText = (TextView) convertView.findViewById(R.id.fill_up_mileage);
            viewHolder.tripText = (TextView) convertView.findViewById(R.id.fill_up_trip);
            viewHolder.fuelText = (TextView) convertView.findViewById(R.id.fill_up_fuel);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.fill_up_price);
            viewHolder.costsText = (TextView) convertView.findViewById(R.id.fill_up_costs);
            viewHolder.consumptionText = (TextView) convertView.findViewById(R.id.fill_up_consumption);
            viewHolder.noteText = (TextView) convertView.findViewById(R.id.fill_up_note);
            viewHolder.noteSeparator = convertView.findViewById(R.id.fill_up_noteseparator);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder= (ViewHolder)convertView.getTag();
        }

        // these "holders" save the current data for each line
        // for calculation of the difference to the previous line
        long days;
        float mileage = 0;
        float previousMileage;
        float trip;
        String dateString;
        String previousDateString;
        float fuel = 0;
        float price;
        float costs;
        int indexDate;
        int indexDays;
        int indexMileage;
        int indexTrip;
        int indexFuel;
        int indexPrice;
        int indexCosts;
        int indexPartial;
        int indexNote;

        Calendar cal = Calendar.getInstance();
        Calendar previousCal = Calendar.getInstance();
        Resources res = context.getResources();

        // test if current line is last line, e.g. there is no "previous" line
        boolean notLastRow = (position<cursor.getCount()-1 ? true:false);

        // formatting date
        if( viewHolder.dateText != null) {
            indexDate = cursor.getColumnIndex("date");
            dateString = cursor.getString(indexDate);

            DateHelper.string2Date(cal, dateString);
            viewHolder.dateText.setText(outputFormatter.dateOutput(cal));
        }

        // formatting days
        if( viewHolder.daysText != null) {

            // Cleared first because a recycled view still shows the last row it drew.
            viewHolder.daysText.setText("");
            if( notLastRow ) {

                // Steps to the older row to read its date; the moveToPrevious below restores the
                // position so the following fields read the current row.
                cursor.moveToNext();

                indexDays = cursor.getColumnIndex("date");
                previousDateString = cursor.getString(indexDays);
                DateHelper.string2Date(previousCal, previousDateString);

                // A negative count means the older row has a later date, shown as invalid; 3 March
                // after 1 March gives "(+2 …)".
                days = DateHelper.daysBetween(previousCal, cal);

                if(days < 0)
                    viewHolder.daysText.setText("("+res.getString(R.string.invalid_date)+")");
                else
                    viewHolder.daysText.setText("(+" + String.valueOf(days) + " " + res.getString(R.string.days) + ")");

                cursor.moveToPrevious();
            }
        }
        
        // formatting mileage
        if(viewHolder.mileageText != null) {
            indexMileage = cursor.getColumnIndex("mileage");
            mileage = cursor.getFloat(indexMileage);

            viewHolder.mileageText.setText(" " + outputFormatter.mileageOutput(mileage));
        }

        //formatting trip
        if(viewHolder.tripText != null) {
            // The trip is this mileage minus the older row's; 12500 after 12000 shows +500.
            viewHolder.tripText.setText("");
            indexTrip = cursor.getColumnIndex("mileage");
            // Mileage is read again here so the trip works even when the layout has no mileage
            // view.
            mileage = cursor.getFloat(indexTrip);

            if( notLastRow ) {
                cursor.moveToNext();
                previousMileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
                trip = mileage - previousMileage;
                viewHolder.tripText.setText("+"+outputFormatter.mileageOutput(trip));
                cursor.moveToPrevious();
            }
        }
        
        // formatting fuel
        if(viewHolder.fuelText != null) {
            indexFuel = cursor.getColumnIndex("fuel");
            // Kept for the consumption step, which adds it to the fuel of partial fill-ups.
            fuel = cursor.getFloat(indexFuel);
            viewHolder.fuelText.setText(outputFormatter.fuelOutput(fuel));
        }
        
        // formatting price
        if(viewHolder.priceText != null) {
            indexPrice = cursor.getColumnIndex("price");
            price = cursor.getFloat(indexPrice);
            viewHolder.priceText.setText(outputFormatter.priceOutput(price));
        }
        
        // formatting costs
        if(viewHolder.costsText != null) {
            indexCosts = cursor.getColumnIndex("costs");
            costs = cursor.getFloat(indexCosts);
            viewHolder.costsText.setText(outputFormatter.costsOutput(costs));
        }
        
        // formatting note
        if( viewHolder.noteText != null ) {
            indexNote = cursor.getColumnIndex("note");
            // Note and separator are hidden by default and shown only for a note that is not blank
            // after trimming.
            viewHolder.noteSeparator.setVisibility(View.GONE);
            viewHolder.noteText.setVisibility(View.GONE);
            viewHolder.noteText.setText("");

            String note = cursor.getString(indexNote);
            if( note != null ) {
                note = note.trim();
                if ( !note.equals("")) {
                    viewHolder.noteSeparator.setVisibility(View.VISIBLE);
                    viewHolder.noteText.setVisibility(View.VISIBLE);
                    viewHolder.noteText.setText(note);
                }
            }
        }
        
        // formatting consumption
        if( viewHolder.consumptionText != null) {
            // Cleared first since a recycled view may hold the consumption of another row.
            viewHolder.consumptionText.setText("");
            
            if( notLastRow ) {
                indexPartial = cursor.getColumnIndex("partial");
                int partial = cursor.getInt(indexPartial);
                int tmpPartial;
                float tmpMileage = 0;
                
                // A partial fill-up shows only a grey "partial" label in smaller text; its fuel is
                // counted by the next newer full fill-up.
                if (partial == 1) {
                    viewHolder.consumptionText.setText("(" + context.getResources().getString(R.string.partial) + ")");
                    viewHolder.consumptionText.setTextColor(Color.parseColor("#BDBEBD"));
                    viewHolder.consumptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                } else {
                    // Size is reset because a recycled view may still carry the 11sp of a partial
                    // row.
                    viewHolder.consumptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    
                    // sum up the fuel of following partial fill-ups until the next full one
                    int counter = 0;
                    float totalFuel = fuel;
                    
                    // Walks to older rows, adding the fuel of each partial one until it reaches a
                    // full row or the last row; that row's mileage ends the trip. For rows A full
                    // (1000, 40), B partial (700, 10), C full (400), drawing A gives a trip of 600
                    // and fuel of 50.
                    while (true) {
                        if (!(cursor.isLast()) && !(cursor.isAfterLast())) {
                            counter++;
                            cursor.moveToNext();
                            tmpPartial = cursor.getInt(cursor.getColumnIndex("partial"));
                            tmpMileage = cursor.getFloat(cursor.getColumnIndex("mileage"));
                            
                            // A partial row that is also the last row stops the walk without
                            // adding its fuel, and its mileage ends the trip.
                            if (tmpPartial == 1 && !(cursor.isLast())) {
                                totalFuel += cursor.getFloat(cursor.getColumnIndex("fuel"));
                            } else {
                                break;
                            }
                            
                        } else {
                            break;
                        }
                    }
                    
                    trip = mileage - tmpMileage;
                    fuel = totalFuel;
                    
                    // Restores the cursor to the row being drawn.
                    while (counter > 0) {
                        cursor.moveToPrevious();
                        counter--;
                    }
                    
                    viewHolder.consumptionText.setText(outputFormatter.fuelConsumptionOutput_new(trip, fuel));
                    
                    // The UnitManager computes the figure in its current units, so it can be
                    // compared with the average.
                    float consumption = unitManager.getConsumption(trip,fuel);
                    
                    // For volume per distance, a higher figure is worse and is tinted red; in the
                    // other branch a higher figure is better and is tinted green; a value equal to
                    // the average gets one fixed colour.
                    if (unitManager.isConsumptionVolPerDist()) {
                        if( consumption > averageFuelConsumption) {
                            viewHolder.consumptionText.setTextColor(getRedColorConsumption(consumption));
                        } else
                            if (consumption < averageFuelConsumption) {
                                viewHolder.consumptionText.setTextColor(getGreenColorConsumption(consumption));
                            } else
                                viewHolder.consumptionText.setTextColor(Color.parseColor("#EBE413"));
                    }
                    else {
                        if( consumption > averageFuelConsumption) {
                            viewHolder.consumptionText.setTextColor(getGreenColorEconomy(consumption));
                        } else
                            if (consumption < averageFuelConsumption) {
                                viewHolder.consumptionText.setTextColor(getRedColorEconomy(consumption));
                            } else
                                viewHolder.consumptionText.setTextColor(Color.parseColor("#EBE413"));
                    }
                }
            } else {
                viewHolder.consumptionText.setText("");
            }
        }

        return convertView;
    }


    // colors are from 0 - 255

    private int getRedColorConsumption(float consumption){
        final int red = 235;
        int green;
        final int blue = 20;

        // Green falls from 231 at the average to 67 at the band's top. With average 8, max 10 and
        // consumption 9, diff/maxdiff is 0.5 and green is 231 − 82 = 149; from 10 up it stays 67.
        if( consumption >= maxFuelConsumption) {
            green = 67;
        } else {
            float diff = consumption -averageFuelConsumption;
            float maxdiff = maxFuelConsumption - averageFuelConsumption;
            // Keeps the division from running with a zero divisor, as when the average is 0 and
            // the band collapses.
            if (diff == 0 || maxdiff == 0)
                green = 231;
            else
                green = (int)(231 - 164 * (diff / maxdiff));
        }
        int redColor=Color.rgb(red, green, blue);
        return redColor;
    }

    private int getGreenColorConsumption(float consumption){
        int red;
        int green;
        final int blue = 20;

        // At or below the band's bottom the colour is fixed. Otherwise red falls from 235 and
        // green rises from 231; with average 8, min 6 and consumption 7, red is 235 − 93 = 142 and
        // green 233.
        if( consumption <= minFuelConsumption ) {
            red = 49;
            green = 235;
        } else {
            float diff = averageFuelConsumption - consumption;
            float maxdiff = averageFuelConsumption - minFuelConsumption;
            if (diff == 0 || maxdiff == 0) {
                red = 235;
                green = 231;
            } else {
                red = (int)(235-186*(diff/maxdiff));
                green = (int)(231+4*(diff/maxdiff));
            }
        }
        int greenColor=Color.rgb(red, green, blue);
        return greenColor;
    }

    private int getRedColorEconomy(float economy){
        final int red = 235;
        int green;
        final int blue = 20;

        // Same scale as getRedColorConsumption but reflected, since a lower economy is worse; with
        // average 20, min 15 and economy 17.5, green is 149, and at 15 or below it is 67.
        if( economy <= minFuelConsumption) {
            green = 67;
        } else {
            float diff = averageFuelConsumption - economy;
            float maxdiff = averageFuelConsumption - minFuelConsumption;
            if (diff == 0 || maxdiff == 0)
                green = 231;
            else
                green = (int)(231 - 164 * (diff / maxdiff));
        }
        int redColor=Color.rgb(red, green, blue);
        return redColor;
    }

    private int getGreenColorEconomy(float economy){
        int red;
        int green;
        final int blue = 20;

        // Mirrors getGreenColorConsumption for economy above the average; with average 20, max 25
        // and economy 22.5, red is 142 and green 233, and from 25 up the colour is fixed.
        if( economy >= maxFuelConsumption ) {
            red = 49;
            green = 235;
        } else {
            float diff = economy - averageFuelConsumption;
            float maxdiff = maxFuelConsumption - averageFuelConsumption;
            if (diff == 0 || maxdiff == 0) {
                red = 235;
                green = 231;
            } else {
                red = (int)(235-186*(diff/maxdiff));
                green = (int)(231+4*(diff/maxdiff));
            }
        }
        int greenColor=Color.rgb(red, green, blue);
        return greenColor;
    }


    /**
     * Holds one row view's children so a recycled view skips the findViewById calls; noteSeparator
     * is only shown or hidden together with noteText.
     */
    class ViewHolder{
        TextView dateText;
        TextView daysText;
        TextView mileageText;
        TextView tripText;
        TextView fuelText;
        TextView costsText;
        TextView priceText;
        TextView consumptionText;
        TextView noteText;
        View noteSeparator;
    }
}
