package ch.velriza.fuellog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Computes fuel and cost statistics for one car from its fill-up and cost rows. Every helper
 * repositions the shared cursors, so calls must not interleave. Getters return -1 when there is
 * too little data.
 */
public class StatsCalculator {

    private static StatsCalculator instance = null;
    // there should be at least MIN_AVERAGE_FUEL_CONSUMPTION fill-ups to
    // calculate average fuel consumption
    private static int MIN_AVERAGE_FUEL_CONSUMPTION = 2;
    // there should be at least MIN_WORST_FUEL_CONSUMPTION fill-ups to
    // calculate worst consumption
    private static int MIN_WORST_FUEL_CONSUMPTION = 2;
    // there should be at least MIN_BEST_FUEL_CONSUMPTION fill-ups to
    // calculate best consumption
    private static int MIN_BEST_FUEL_CONSUMPTION = 2;
    // there should be at least MIN_AVERAGE_FUEL_ECONOMY fill-ups to calculate
    // average fuel economy
    private static int MIN_AVERAGE_FUEL_ECONOMY = 2;
    // there should be at least MIN_COSTS_PER_MILEAGE fill-ups to calculate
    // costs per mileage
    private static int MIN_COSTS_PER_MILEAGE = 2;
    // there should be at least MIN_COSTS_PER_VOLUME fill-ups to calculate costs
    // per volume
    private static int MIN_COSTS_PER_VOLUME = 1;
    // there should be at least MIN_COSTS_PER_FILLUP fill-ups to calculate costs
    // per fillup
    private static int MIN_COSTS_PER_FILLUP = 1;
    // there should be at least MIN_VOLUME_PER_FILLUP fill-ups to calculate
    // volume per fillup
    private static int MIN_VOLUME_PER_FILLUP = 1;
    // there should be at least MIN_MILEAGE_PER_COSTS fill-ups to calculate
    // mileage per costs
    private static int MIN_MILEAGE_PER_COSTS = 2;
    // there should be at least MIN_COSTS_PER_DAY fill-ups to calculate average costs per day
    private static int MIN_COSTS_PER_DAY = 2;
    // there should be at least MIN_MILEAGE_PER_DAY fill-ups to calculate average trip per day
    private static int MIN_MILEAGE_PER_DAY = 2;

    public long carId;
    private Context context;
    private int costs; // counter for other costs
    public int fillUps; // counter for fill-ups
    private FuelLogDbAdapter mDbHelper;
    private UnitManager unitManager;

    private Cursor fillUpsCursor;
    private Cursor costsCursor;
    public float minPrice;
    public float maxPrice;

    StatsCalculator(Context context, long carId) {
        this.context = context;
        this.carId = carId;

        mDbHelper = new FuelLogDbAdapter(context);
        mDbHelper.open();

        unitManager = UnitManager.getInstance(context);

        reFetchFillUps();
        reFetchCosts();
    }

    /**
     * carId stays 0 and no cursors are fetched; call setCarId before any statistic getter.
     */
    StatsCalculator(Context context) {
        this.context = context;

        mDbHelper = new FuelLogDbAdapter(context);
        mDbHelper.open();
        unitManager = UnitManager.getInstance(context);
    }

    public void setCarId(long carId){
        this.carId = carId;
        reFetchFillUps();
        reFetchCosts();
    }

    public void closeDb() {
        if (mDbHelper.isDbOpen()) {
            mDbHelper.close();
        }
    }

    public void reFetchFillUps() {
        if (!mDbHelper.isDbOpen()) {
            mDbHelper.open();
        }
        // The cursor of the previous fetch is released, so repeated fetches keep one cursor open.
        if (fillUpsCursor != null) {
            ((Activity)context).stopManagingCursor(fillUpsCursor);
            fillUpsCursor.close();
        }
        this.fillUpsCursor = mDbHelper.fetchAllFillUpsByCarId(carId);
        ((Activity)context).startManagingCursor(fillUpsCursor);
        // The threshold checks in the getters use this cached count, so call this again after
        // fill-ups change.
        this.fillUps = this.getTotalFillUps();
    }

    public float getAveragePriceFuel(int usedFillups) {
        if (!mDbHelper.isDbOpen()) {
            mDbHelper.open();
        }
       Cursor tmpfillUpsCursor = mDbHelper.fetchLimitedFillUpsByCarId(carId,usedFillups);

        float priceSum = 0;
        float avgPrice = 0;

        tmpfillUpsCursor.moveToFirst();
        if(tmpfillUpsCursor.getCount() > 0)
        {
            while(!tmpfillUpsCursor.isAfterLast())
            {
                priceSum += tmpfillUpsCursor.getFloat(
                        tmpfillUpsCursor.getColumnIndexOrThrow("price"));
                tmpfillUpsCursor.moveToNext();
            }
            // A plain mean of the price column: each fill-up counts equally regardless of the
            // volume filled. Returns 0 when no rows come back.
            avgPrice = priceSum / tmpfillUpsCursor.getCount();
        }
        tmpfillUpsCursor.close();

        return avgPrice;
    }

    /**
     * @return other costs translated to costs per volume
     *
     */
    public float getAveragePriceCosts()
    {
        float otherCostsPerMileage = 0;

        float averageOtherCostsPerDay = getAverageOtherCostsDay();
        float averageMileagePerDay = getMileagePerDay();

        if (averageOtherCostsPerDay > 0 && averageMileagePerDay > 0)
        {
            otherCostsPerMileage = (averageOtherCostsPerDay / averageMileagePerDay);
        }

        // Other costs per distance times distance per volume gives other costs per volume.
        // Example: 2 per day over 50 km per day is 0.04 per km; times 15 km per litre gives 0.6
        // per litre. With fewer than two fill-ups, mileage per day is -1, so this returns zero.
        return (otherCostsPerMileage * getAverageFuelEconomy());
    }

    public void reFetchCosts() {
        if (!mDbHelper.isDbOpen()) {
            mDbHelper.open();
        }
        if (costsCursor != null) {
            ((Activity)context).stopManagingCursor(costsCursor);
            costsCursor.close();
        }
        this.costsCursor = mDbHelper.fetchAllCostsByCarId(carId);
        ((Activity)context).startManagingCursor(costsCursor);
        // Cached count that gates all other-cost calculations; refresh it after costs change.
        this.costs = costsCursor.getCount();
    }

    public float getAverageFuelConsumption() {
        // fuel consumption liter/100km / miles/gallon(US)
        // total fuel used/ distance covered
        // note: first fill up is not counted

        float fuelConsumption = -1;

        if (this.fillUps >= MIN_AVERAGE_FUEL_CONSUMPTION) {

            float totalMileage = this.getTotalMileage();
            float totalFuel = this.getTotalFuel();
            float firstFuel = this.getFirstFuel();

            if (totalMileage > 0)
            {
                // Example with rows (newest first) 2000/35, 1500/30, 1000/40 (mileage/fuel):
                // mileage is 2000 - 1000 = 1000, fuel is 105 - 40 = 65.
                fuelConsumption = unitManager.getConsumption(totalMileage, totalFuel - firstFuel);
            }
        }

        return fuelConsumption;
    }

    /**
     * get the worst fuel consumption over a single trip
     * a trip is between two full fill ups (ignoring partial fill ups)
     *
     * @return worst consumption in the used units. -1 if less than two fill-ups
     */
    public float getWorstFuelConsumption() {
        float worstFuelConsumption = -1;

        if (this.fillUps >= MIN_WORST_FUEL_CONSUMPTION) {
            worstFuelConsumption = this.getAverageFuelConsumption();

            fillUpsCursor.moveToFirst();

            // The cursor lists newest first, so each full row is paired with the next older full
            // row: trip = newer mileage minus older mileage. Fuel from partial rows in between is
            // added to the trip. The oldest row never starts a trip, because it has no older
            // mileage.
            while (!fillUpsCursor.isLast() && !fillUpsCursor.isAfterLast())
            {
                if (fillUpsCursor.getInt(fillUpsCursor
                        .getColumnIndexOrThrow("partial")) == 1)
                {
                    fillUpsCursor.moveToNext();
                    continue;
                }

                float tmpMileage = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("mileage"));
                float tmpFuel = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("fuel"));

                fillUpsCursor.moveToNext();

                int tmpPartial = fillUpsCursor.getInt(fillUpsCursor
                        .getColumnIndexOrThrow("partial"));
                float tmpPreviousMileage = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("mileage"));

                // After this loop the cursor sits on the older full row, which starts the next
                // outer iteration. If the oldest row is itself partial, the loop stops there, uses
                // its mileage as the trip start and does not add its fuel.
                while (tmpPartial == 1 && !fillUpsCursor.isLast()) {
                    tmpFuel += fillUpsCursor.getFloat(fillUpsCursor
                            .getColumnIndexOrThrow("fuel"));

                    fillUpsCursor.moveToNext();

                    tmpPartial = fillUpsCursor.getInt(fillUpsCursor
                            .getColumnIndexOrThrow("partial"));
                    tmpPreviousMileage = fillUpsCursor.getFloat(fillUpsCursor
                            .getColumnIndexOrThrow("mileage"));
                }

                float trip = tmpMileage - tmpPreviousMileage;
                float tmpFuelConsumption;

                // A zero trip or zero fuel gives 0, and that 0 still takes part in the comparison
                // below.
                if (tmpFuel != 0 && trip != 0) {
                    tmpFuelConsumption = unitManager.getConsumption(trip, tmpFuel);
                } else {
                    tmpFuelConsumption = 0;
                }

                // If consumption is in [vol/dist] then bigger is worse, else smaller is worse.
                if (unitManager.isConsumptionVolPerDist())
                {
                    // new hight value
                    if (tmpFuelConsumption > worstFuelConsumption)
                    {
                        worstFuelConsumption = tmpFuelConsumption;
                    }
                }
                else
                {
                    // new low value
                    if (tmpFuelConsumption < worstFuelConsumption)
                    {
                        worstFuelConsumption = tmpFuelConsumption;
                    }
                }
            }
            fillUpsCursor.moveToFirst();
        }

        // round to 3 digits for comparing
        if (Math.round(worstFuelConsumption * 1000) == Math.round(getAverageFuelConsumption() * 1000))
        {
            worstFuelConsumption = -1;
        }

        return worstFuelConsumption;
    }

    /**
     * Get the best fuel consumption over a single trip.
     * A trip is between two full fill ups (ignoring partial fill ups).
     *
     * @return  best consumption in the used units. -1 if less than two fill-ups
     */
    public float getBestFuelConsumption() {
        float bestFuelConsumption = -1;

        if (this.fillUps >= MIN_BEST_FUEL_CONSUMPTION) {
            bestFuelConsumption = this.getAverageFuelConsumption();

            fillUpsCursor.moveToFirst();

            // Same trip pairing as in getWorstFuelConsumption; only the comparison direction
            // differs.
            while (!fillUpsCursor.isLast() && !fillUpsCursor.isAfterLast())
            {
                if (fillUpsCursor.getInt(fillUpsCursor
                        .getColumnIndexOrThrow("partial")) == 1)
                {
                    fillUpsCursor.moveToNext();
                    continue;
                }

                float tmpMileage = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("mileage"));
                float tmpFuel = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("fuel"));

                fillUpsCursor.moveToNext();

                int tmpPartial = fillUpsCursor.getInt(fillUpsCursor
                        .getColumnIndexOrThrow("partial"));
                float tmpPreviousMileage = fillUpsCursor.getFloat(fillUpsCursor
                        .getColumnIndexOrThrow("mileage"));

                while (tmpPartial == 1 && !fillUpsCursor.isLast()) {
                    tmpFuel += fillUpsCursor.getFloat(fillUpsCursor
                            .getColumnIndexOrThrow("fuel"));

                    fillUpsCursor.moveToNext();

                    tmpPartial = fillUpsCursor.getInt(fillUpsCursor
                            .getColumnIndexOrThrow("partial"));
                    tmpPreviousMileage = fillUpsCursor.getFloat(fillUpsCursor
                            .getColumnIndexOrThrow("mileage"));
                }

                float trip = tmpMileage - tmpPreviousMileage;
                float tmpFuelConsumption;

                if (tmpFuel != 0 && trip != 0) {
                    tmpFuelConsumption = unitManager.getConsumption(trip, tmpFuel);
                } else {
                    tmpFuelConsumption = 0;
                }

                // If consumption is in [vol/dist] then bigger is worse, else smaller is worse.
                if (unitManager.isConsumptionVolPerDist())
                {
                    // new low value
                    if (tmpFuelConsumption < bestFuelConsumption)
                    {
                        bestFuelConsumption = tmpFuelConsumption;
                    }

                }
                else
                {
                    // new hight value
                    if (tmpFuelConsumption > bestFuelConsumption)
                    {
                        bestFuelConsumption = tmpFuelConsumption;
                    }
                }
            }

            fillUpsCursor.moveToFirst();
        }

        // round to 3 digits for comparing
        if (Math.round(bestFuelConsumption * 1000) == Math.round(getAverageFuelConsumption() * 1000))
        {
            bestFuelConsumption = -1;
        }

        return bestFuelConsumption;
    }

    public float getAverageFuelEconomy() {
        // fuel economy miles/gallon(US)
        // distance covered / total fuel used
        // note: first fill up is not counted

        float fuelEconomy = -1;

        if (this.fillUps >= MIN_AVERAGE_FUEL_ECONOMY) {

            // distance covered / fuel used without the first fill up
            float totalMileage = this.getTotalMileage();
            float totalFuel = this.getTotalFuel();
            float firstFuel = this.getFirstFuel();

            // With the example rows above: 1000 / 65 ≈ 15.38 distance units per volume unit. There
            // is no guard here, so 65 only holds when the fuel after the first fill-up is
            // non-zero.
            fuelEconomy = totalMileage / (totalFuel - firstFuel);
        }

        return fuelEconomy;
    }

    public float getCostsPerMileage() {
        // costs currency/km
        // costs currency/m
        // total costs/ distance covered
        // note: first fill up costs is not counted

        float costsPerMileage = -1;

        if (this.fillUps >= MIN_COSTS_PER_MILEAGE) {
            // total costs / distance covered
            float totalWithoutFirstCosts = this.getTotalWithoutFirstCosts();
            float totalMileage = this.getTotalMileage();

            if (totalMileage > 0)
            {
                // The first fill-up's costs are excluded, matching the distance that is only
                // measured from that fill-up on.
                costsPerMileage = totalWithoutFirstCosts / totalMileage;
            }
        }

        return costsPerMileage;
    }

    public float getCostsPerVolume() {
        // costs currency/liter
        // costs currency/US gallon
        float costsPerVolume = -1;

        if (this.fillUps >= MIN_COSTS_PER_VOLUME) {
            float totalCosts = this.getTotalCosts();
            float totalFuel = this.getTotalFuel();

            costsPerVolume = totalCosts / totalFuel;
        }

        return costsPerVolume;
    }

    public float getCostsPerFillUp() {
        // costs currency/fill up

        float costsPerFillUp = -1;

        if (this.fillUps >= MIN_COSTS_PER_FILLUP) {
            float totalCosts = this.getTotalCosts();
            int totalFillUps = this.getTotalFillUps();

            costsPerFillUp = totalCosts / totalFillUps;
        }

        return costsPerFillUp;
    }

    public float getVolumePerFillUp() {
        // litre/fill-up
        // gallon/fillup

        float volumePerFillUp = -1;

        if (this.fillUps >= MIN_VOLUME_PER_FILLUP) {
            float totalFuel = this.getTotalFuel();
            int totalFillUps = this.getTotalFillUps();

            volumePerFillUp = totalFuel / totalFillUps;
        }

        return volumePerFillUp;
    }

    public float getLengthPerCurrency() {
        // km/money / miles/money

        float lengthPerCosts = -1;

        if (this.fillUps >= MIN_MILEAGE_PER_COSTS) {
            // distance covered / total costs
            float totalWithoutFirstCosts = this.getTotalWithoutFirstCosts();
            float totalMileage = this.getTotalMileage();

            lengthPerCosts = totalMileage / totalWithoutFirstCosts;
        }

        return lengthPerCosts;
    }

    public float getCostsPerDay() {
        // costs/day
        float costsPerDay = -1;

        if (this.fillUps >= MIN_COSTS_PER_DAY) {
            // costs without the first fill up / total days
            int totalDays = this.getTotalDays();
            float totalCosts = this.getTotalCosts();
            float firstCosts = this.getFirstCosts();

            if (totalDays > 0)
            {
                // The first fill-up's costs are left out, as with its fuel, because they were paid
                // before the measured period.
                costsPerDay = (totalCosts - firstCosts) / totalDays;
            }
        }

        return costsPerDay;
    }

    public float getCostsPerWeek() {
        // costs/week
        float costsPerDay = getCostsPerDay();

        // The -1 sentinel is scaled too (to -7 here), so callers must test the sign rather than
        // compare with -1.
        return (7 * costsPerDay);
    }

    public float getCostsPerMonth() {
        // costs/month
        float costsPerDay = getCostsPerDay();

        // 30.42 is about 365/12 days per month. A -1 sentinel becomes -30.42.
        return (30.42f * costsPerDay);
    }

    public float getCostsPerYear() {
        // costs/year
        float costsPerDay = getCostsPerDay();

        return (365f * costsPerDay);
    }

    public float getMileagePerDay() {
        // mileage/day
        float mileagePerDay = -1;

        if (this.fillUps >= MIN_MILEAGE_PER_DAY) {
            // distance covered/ total days
            int totalDays = this.getTotalDays();
            float totalMileage = this.getTotalMileage();

            if (totalDays > 0)
            {
                mileagePerDay = totalMileage / totalDays;
            }
        }

        return mileagePerDay;
    }

    public float getMileagePerWeek() {
        // mileage/week
        float mileagePerDay = getMileagePerDay();

        return (7 * mileagePerDay);
    }

    public float getMileagePerMonth() {
        // mileage/month
        float mileagePerDay = getMileagePerDay();

        return (30.42f * mileagePerDay);
    }

    public float getMileagePerYear() {
        // mileage/year
        float mileagePerDay = getMileagePerDay();

        return (365f * mileagePerDay);
    }

    /**
     *
     * @return float Average other costs in costs per day
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAverageOtherCostsDay()
    {
        // costs (other costs)/day
        float otherCostsPerDay = -1;

        if (costs > 0) {

            // Time period
            int totalDays = this.getTotalDaysCosts();

            float totalOtherCostsOneTimePerDay = 0;
            float totalOtherCostsOneTime = this.getTotalOtherCosts(0);
            float totalOtherCostsPerDay = this.getTotalOtherCosts(1);
            float totalOtherCostsPerWeek = this.getTotalOtherCosts(2);
            float totalOtherCostsPerMonth = this.getTotalOtherCosts(3);
            float totalOtherCostsPer2Month = this.getTotalOtherCosts(5);
            float totalOtherCostsPer3Month = this.getTotalOtherCosts(6);
            float totalOtherCostsPer6Month = this.getTotalOtherCosts(7);
            float totalOtherCostsPerYear = this.getTotalOtherCosts(4);
            float totalOtherCostsPer2Year = this.getTotalOtherCosts(8);

            if (totalDays > 0)
            {
                totalOtherCostsOneTimePerDay = totalOtherCostsOneTime / totalDays;
            }

            // Recurrence codes: 0 one-time, 1 daily, 2 weekly, 3 monthly, 4 yearly, 5 two-monthly,
            // 6 three-monthly, 7 six-monthly, 8 two-yearly. Only one-time costs depend on the
            // recorded period. Recurring costs are converted with fixed day counts (about 365/12,
            // 365/6, 365/4, 365/2). Example: 120 per month gives 120 / 30.42 ≈ 3.94 per day.
            otherCostsPerDay = totalOtherCostsOneTimePerDay + totalOtherCostsPerDay
                    + (totalOtherCostsPerWeek / 7) + (totalOtherCostsPerMonth / 30.42f) +
                    (totalOtherCostsPer2Month / 60.83f) +
                    (totalOtherCostsPer3Month / 91.25f) +
                    (totalOtherCostsPer6Month / 182.5f) +
                    (totalOtherCostsPerYear / 365f) + (totalOtherCostsPer2Year / (365f * 2));
        }

        return otherCostsPerDay;
    }

    /**
     *
     * @return float accumulated costs per mileage in costs/distance unit
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAccumulatedCostsPerMileage()
    {
        // costs (accumulated)/mileage
        float accumulatedCostsPerMileage = -1;
        float fuelCostsPerMileage = getCostsPerMileage();
        float averageOtherCostsPerDay = getAverageOtherCostsDay();
        float averageMileagePerDay = getMileagePerDay();

        float otherCostsPerMileage = 0;

        if (averageOtherCostsPerDay > 0 && averageMileagePerDay > 0)
        {
            otherCostsPerMileage = (averageOtherCostsPerDay / averageMileagePerDay);
        }

        // otherCostsPerMileage is never negative here, so only the fuel part decides. The result
        // is -1 when there are too few fill-ups or no distance.
        if (fuelCostsPerMileage >= 0 && otherCostsPerMileage >= 0)
        {
            accumulatedCostsPerMileage = fuelCostsPerMileage + otherCostsPerMileage;
        }

        return accumulatedCostsPerMileage;
    }

    /**
     *
     * @return float accumulated costs per day in costs/day
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAccumulatedCostsPerDay()
    {
        // costs (accumulated)/Day
        float totalAccumulatedCostsPerDay = 0;
        float fuelCostsPerDay = this.getCostsPerDay();
        float otherCostsPerDay = this.getAverageOtherCostsDay();

        if (fuelCostsPerDay >= 0)
        {
            totalAccumulatedCostsPerDay += fuelCostsPerDay;
        }

        if (otherCostsPerDay >= 0)
        {
            totalAccumulatedCostsPerDay += otherCostsPerDay;
        }

        // -1 only when neither part is available. Otherwise the sum covers whichever parts are
        // available.
        if (fuelCostsPerDay < 0 && otherCostsPerDay < 0)
        {
            totalAccumulatedCostsPerDay = -1;
        }

        return totalAccumulatedCostsPerDay;
    }

    /**
     *
     * @return float accumulated costs per week
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAccumulatedCostsPerWeek() {
        // costs (accumulated)/week
        return (7 * this.getAccumulatedCostsPerDay());
    }

    /**
     *
     * @return float accumulated costs per month
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAccumulatedCostsPerMonth() {
        // costs (accumulated)/month
        return (30.42f * this.getAccumulatedCostsPerDay());
    }

    /**
     *
     * @return float accumulated costs per year
     *
     * This calculation takes into account all the recurrency costs.
     */
    public float getAccumulatedCostsPerYear() {
        // costs (accumulated)/year
        return (365f * this.getAccumulatedCostsPerDay());
    }

    public float getAccumulatedMileagePerCost() {
        // mileage/costs (accumulated)

        float accumulatedMileagePerCost = -1;
        float accumulatedCostPerMileage = this.getAccumulatedCostsPerMileage();

        // This guard avoids dividing by zero and passes the -1 sentinel through.
        if (accumulatedCostPerMileage > 0) {
            accumulatedMileagePerCost = 1 / accumulatedCostPerMileage;
        }

        return accumulatedMileagePerCost;
    }

    public float getAverageOtherCostsWeek() {
        // costs (other costs)/week

        float otherCostsPerDay= this.getAverageOtherCostsDay();

        return (7 * otherCostsPerDay);
    }

    public float getAverageOtherCostsMonth() {
        // costs (other costs)/month
        float otherCostsPerDay= this.getAverageOtherCostsDay();

        return (30.42f * otherCostsPerDay);
    }

    public float getAverageOtherCostsYear() {
        // costs (other costs)/year

        float otherCostsPerDay= this.getAverageOtherCostsDay();

        return (365f * otherCostsPerDay);
    }

    /**
     * Returns the number of fill ups.
     * The first fill up is included, even if it is not needed in most
     * calculations.
     *
     */
    public int getTotalFillUps()
    {
        return fillUpsCursor.getCount();
    }

    /**
     * Returns the total distance covered.
     * The difference between the max and min mileage.
     *
     */
    public float getTotalMileage() {

        // Distance comes from the odometer span (max minus min mileage) and includes partial
        // fill-ups.
        float maxMileage = this.getMaxMileage();
        float minMileage = this.getMinMileage();
        float totalMileage = maxMileage - minMileage;

        return totalMileage;
    }

    public float getTotalWithoutFirstCosts() {

        float totalCosts = this.getTotalCosts();
        float firstCosts = this.getFirstCosts();

        return totalCosts - firstCosts;
    }

    // cost, in internationalised currency
    public float getTotalCosts() {

        float totalCosts = 0;
        fillUpsCursor.moveToFirst();

        while (!fillUpsCursor.isAfterLast())
        {
            totalCosts += fillUpsCursor
                    .getFloat(fillUpsCursor
                            .getColumnIndexOrThrow("costs"));
            fillUpsCursor.moveToNext();
        }
        // The cursor is reset to the first row so the next reader starts from a known position.
        fillUpsCursor.moveToFirst();

        return totalCosts;
    }

    // cost, in internationalised currency
    public float getTotalOtherCosts(int recurrence) {

        float totalOtherCosts = -1;

        if (costs > 0) {
            totalOtherCosts = 0;
            costsCursor.moveToFirst();

            while (!costsCursor.isAfterLast())
            {
                int tmpRecurrence = costsCursor
                        .getInt(costsCursor
                                .getColumnIndexOrThrow("recurrence"));
                float tmpCost = costsCursor.getFloat(costsCursor
                        .getColumnIndexOrThrow("costs"));

                // Zero and negative amounts are never added.
                if (tmpRecurrence == recurrence && tmpCost > 0)
                {
                    totalOtherCosts += tmpCost;
                }
                costsCursor.moveToNext();
            }
            costsCursor.moveToFirst();
        }

        return totalOtherCosts;
    }

    /**
     *
     * @return int Total diff days in the fill ups table
     */
    public int getTotalDays()
    {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        long diffDays=0;

        // Ordered by date DESC, so the first row is the newest date and the last row is the
        // oldest.
        Cursor fillUpsCursorLocal = mDbHelper.fetchAllFillUpsByCarId(carId,"date DESC");

        if (fillUpsCursorLocal.getCount() > 0)
        {
            // Last date (the max date in the fillups table)
            fillUpsCursorLocal.moveToFirst();
            String tmpEndDate = fillUpsCursorLocal.getString(fillUpsCursorLocal.getColumnIndexOrThrow("date"));
            fillUpsCursorLocal.moveToLast();
            String tmpStartDate = fillUpsCursorLocal.getString(fillUpsCursorLocal.getColumnIndexOrThrow("date"));

            // If start and end date are the same, count it as one day
            if (tmpStartDate.equals(tmpEndDate))
            {
                diffDays = 1;
            }
            else
            {
                DateHelper.string2Date(endDate, tmpEndDate);
                DateHelper.string2Date(startDate, tmpStartDate);
                long millisecondsEndDate = endDate.getTimeInMillis();
                long millisecondsStartDate = startDate.getTimeInMillis();
                long diff = millisecondsEndDate - millisecondsStartDate;
                // Rounding absorbs daylight-saving shifts: 23 hours gives 0.958, which rounds to 1
                // day.
                diffDays = Math.round(diff / (float) (1000 * 60 * 60 * 24));
            }
        }
        fillUpsCursorLocal.close();

        // The long is widened to float, so Math.round(float) yields the int result.
        return Math.round(diffDays);
    }

    /**
     *
     * @return int Total diff days in the costs table
     */
    public int getTotalDaysCosts()
    {
        Calendar tmpDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        long diffDays=0;

        Cursor costsCursorLocal = mDbHelper.fetchAllCostsByCarId(carId,"date DESC");

        if (costsCursorLocal.getCount() > 0)
        {
            // Last date (today or the max date in the costs table)
            costsCursorLocal.moveToFirst();
            String tmpEndDate = costsCursorLocal.getString(costsCursorLocal.getColumnIndexOrThrow("date"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String tmpToday = sdf.format(tmpDate.getTime());
            // Plain string comparison orders dates correctly only while stored dates use the same
            // zero-padded yyyy-MM-dd form as tmpToday. A newest cost dated before today is
            // stretched to today, so one-time costs are spread over the time up to now.
            if (tmpEndDate.compareTo(tmpToday) < 0)
            {
                tmpEndDate = tmpToday;
            }
            costsCursorLocal.moveToLast();
            String tmpStartDate = costsCursorLocal.getString(costsCursorLocal.getColumnIndexOrThrow("date"));

            // If start and end date are the same, count it as one day
            if (tmpStartDate.equals(tmpEndDate))
            {
                diffDays = 1;
            }
            else
            {
                DateHelper.string2Date(endDate, tmpEndDate);
                DateHelper.string2Date(startDate, tmpStartDate);
                long millisecondsEndDate = endDate.getTimeInMillis();
                long millisecondsStartDate = startDate.getTimeInMillis();
                long diff = millisecondsEndDate - millisecondsStartDate;
                diffDays = Math.round(diff / (float) (1000 * 60 * 60 * 24));
            }
        }
        costsCursorLocal.close();

        return Math.round(diffDays);
    }

    public float getFirstCosts() {

        float firstCosts = 0;
        // The last cursor row is taken as the first fill-up, so this relies on the cursor listing
        // newest first. There must be at least one row; the guarded getters only call this after
        // checking fillUps.
        fillUpsCursor.moveToLast();
        firstCosts += fillUpsCursor.getFloat(fillUpsCursor
                .getColumnIndexOrThrow("costs"));

        fillUpsCursor.moveToFirst();

        return firstCosts;
    }

    public float getTotalFuel() {

        float totalFuel = 0;
        fillUpsCursor.moveToFirst();

        while (!fillUpsCursor.isAfterLast())
        {
            totalFuel += fillUpsCursor.getFloat(fillUpsCursor
                    .getColumnIndexOrThrow("fuel"));
            fillUpsCursor.moveToNext();
        }
        fillUpsCursor.moveToFirst();

        return totalFuel;
    }

    public float getFirstFuel() {

        float firstFuel = 0;
        // The oldest row, which is last in the newest-first cursor, counts as the first fill-up.
        // Its fuel filled the tank before any distance was measured, so callers subtract it.
        fillUpsCursor.moveToLast();
        firstFuel += fillUpsCursor.getFloat(fillUpsCursor
                .getColumnIndexOrThrow("fuel"));

        fillUpsCursor.moveToFirst();

        return firstFuel;
    }

    public float getMaxMileage() {

        // Float.MIN_VALUE is the smallest positive float, not the most negative one. With no rows,
        // or only non-positive mileages, this tiny value is returned.
        float maxMileage = Float.MIN_VALUE;
        float tmpMileage;

        fillUpsCursor.moveToFirst();

        while (!fillUpsCursor.isAfterLast())
        {
            tmpMileage = fillUpsCursor.getFloat(fillUpsCursor
                    .getColumnIndexOrThrow("mileage"));
            if (tmpMileage > maxMileage)
            {
                maxMileage = tmpMileage;
            }

            fillUpsCursor.moveToNext();
        }
        fillUpsCursor.moveToFirst();

        return maxMileage;
    }

    public float getMinMileage() {

        float minMileage = Float.MAX_VALUE;
        float tmpMileage;

        fillUpsCursor.moveToFirst();

        // Unlike the other helpers, this leaves the cursor after the last row. Later readers
        // position it themselves.
        while (!fillUpsCursor.isAfterLast())
        {
        tmpMileage = fillUpsCursor.getFloat(fillUpsCursor
                .getColumnIndexOrThrow("mileage"));
            if (tmpMileage < minMileage)
            {
                minMileage = tmpMileage;
            }

            fillUpsCursor.moveToNext();
        }

        return minMileage;
    }

    public void calcMaxMinPrices() {

        float tmpMinPrice = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float. With no rows, minPrice stays
        // Float.MAX_VALUE and maxPrice stays Float.MIN_VALUE. The cursor is left after the last
        // row.
        float tmpMaxPrice = Float.MIN_VALUE;
        float tmpPrice;

        fillUpsCursor.moveToFirst();

        while (!fillUpsCursor.isAfterLast())
        {
            tmpPrice = fillUpsCursor.getFloat(fillUpsCursor
                    .getColumnIndexOrThrow("price"));

            if (tmpPrice < tmpMinPrice)
            {
                tmpMinPrice = tmpPrice;
            }
            if (tmpPrice > tmpMaxPrice)
            {
                tmpMaxPrice = tmpPrice;
            }

            fillUpsCursor.moveToNext();
        }

        minPrice= tmpMinPrice;
        maxPrice= tmpMaxPrice;
    }
}
