/*
 * Stores fill-ups, other car costs and cars in a local SQLite database and hands them to callers
 * as Cursors. The nested helper creates the three tables on a fresh install and moves older
 * databases step by step to the current schema, including moving unit settings out of the default
 * shared preferences into the cars table. Callers must call open() before any data method, because
 * every query, insert, update and delete goes through the mDb handle that open() sets. Most fetch
 * methods move the returned cursor to its first row, so a caller can read columns at once after
 * checking the cursor is not empty.
 */
package ch.velriza.fuellog;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Wraps one SQLiteOpenHelper and its writable database; an instance is usable only between open()
 * and close().
 */
public class FuelLogDbAdapter {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "date";
    public static final String KEY_MILEAGE = "mileage";
    public static final String KEY_FUEL = "fuel";
    public static final String KEY_PRICE = "price";
    public static final String KEY_COSTS = "costs";
    public static final String KEY_PARTIAL = "partial";
    public static final String KEY_CARID = "carid";
    public static final String KEY_ROWID = "_id";

    public static final String KEY_MAKE = "make";
    public static final String KEY_MODEL = "model";
    /**
     * SQL concatenation of the two columns rather than a column name, so it only works where an
     * expression is allowed, such as a projection or an ORDER BY.
     */
    public static final String KEY_MAKEMODEL = "make || model";
    public static final String KEY_NOTE = "note";
    public static final String KEY_RECURRENCE = "recurrence";

    /**
     * Per-car unit columns added in schema version 11; each defaults to 1 in both the create
     * statement and the upgrade.
     */
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_CONSUMPTION = "consumption";

    private static final String TAG = "FuelLogDbAdapter";
    private DatabaseHelper mDbHelper;
    /**
     * Null until open() runs; every data method dereferences it.
     */
    private SQLiteDatabase mDb;

    private static final String DATABASE_TABLE_CARS = "cars";
    private static final String DATABASE_TABLE_FILLUPS = "fillups";
    private static final String DATABASE_TABLE_COSTS = "costs";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers, so each new
     * value needs a matching case in onUpgrade and matching changes to the create statements
     * below.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Fresh installs get this schema straight from onCreate, so it must equal what the upgrade
     * steps produce; partial is stored as an integer and the queries below filter on partial='0'.
     */
    private static final String DATABASE_CREATE_FILLUPS =
        "create table fillups (_id integer primary key autoincrement, "
                + "carid integer not null, "
                + "date text not null, "
                + "mileage real not null, "
                + "fuel real not null, "
                + "price real not null, "
                + "costs real not null, "
                + "partial integer not null, "
                + "note text"
                + ");";

    private static final String DATABASE_CREATE_CARS =
        "create table cars (_id integer primary key autoincrement, "
            + "make text not null, "
            + "model text not null, "
            + "note text, "
            + "distance integer default '1' not null, "
            + "volume integer default '1' not null, "
            + "consumption integer default '1' not null"
            + ");";

    /**
     * Also run by upgradeToVersion10, so a database created before version 10 gets the same costs
     * table as a fresh one.
     */
    private static final String DATABASE_CREATE_COSTS =
            "create table costs (_id integer primary key autoincrement, "
                + "carid integer not null, "
                + "title text not null, "
                + "date text not null, "
                + "mileage real, "
                + "costs real, "
                + "note text, "
                + "recurrence integer not null"
                + ");";

    private static final String DATABASE_NAME = "fuellog";

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept so upgradeToVersion11 can reach the default shared preferences.
         */
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_FILLUPS);
            db.execSQL(DATABASE_CREATE_CARS);
            db.execSQL(DATABASE_CREATE_COSTS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each pass applies the step that brings the schema from version to version+1; for
            // example an upgrade from 8 to 11 runs steps 9, 10 and 11 in that order, while targets
            // other than 9, 10 and 11 fall through the default and change nothing. All steps share
            // one transaction.
            if (newVersion > oldVersion) {
                // upgrade logic
                db.beginTransaction();
                boolean success = true;
                for (int version = oldVersion; version < newVersion; ++version) {
                    int nextVersion = version + 1;
                    switch (nextVersion) {
                        case 9:
                            success = upgradeToVersion9(db);
                            break;
                        case 10:
                            success = upgradeToVersion10(db);
                            break;
                        case 11:
                            success = upgradeToVersion11(db);
                            break;
                        default:
                            break;
                    }
                    // Stops at the first failed step; without setTransactionSuccessful,
                    // endTransaction rolls back every step already applied in this upgrade,
                    // leaving the old schema intact.
                    if (!success) {
                        break;
                    }
                }
                if (success) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            }
            else {
                // downgrade, erase database
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FILLUPS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CARS);
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_COSTS);
                onCreate(db);
            }
        }

        /**
         * Returns false instead of throwing when the ALTER fails, for instance because the note
         * column already exists, letting onUpgrade roll back.
         */
        private boolean upgradeToVersion9(SQLiteDatabase db) {
            // add note text column fillups table
            String addNoteColumn = "ALTER TABLE " + DATABASE_TABLE_FILLUPS
                    + " ADD COLUMN " + KEY_NOTE + " text";
            boolean success = false;
            try {
                db.execSQL(addNoteColumn);
                success = true;
            } catch (SQLException ignored) {
            }
            return success;
        }

        /**
         * Same pattern as the version 9 step: a SQLException becomes a false return so the whole
         * upgrade is rolled back.
         */
        private boolean upgradeToVersion10(SQLiteDatabase db) {
            // add costs table
            boolean success = false;
            try {
                db.execSQL(DATABASE_CREATE_COSTS);
                success = true;
            } catch (SQLException ignored) {
            }
            return success;
        }

        private boolean upgradeToVersion11(SQLiteDatabase db) {
            // add note and preference columns to car table, migrate distance, volume and consumption from preferences
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor settingsEditor = settings.edit();
            int distance = Integer.parseInt(settings.getString("length", "1"));
            int volume = Integer.parseInt(settings.getString("volume", "1"));
            int consumption = Integer.parseInt(settings.getString("consumption", "1"));
            int input = Integer.parseInt(settings.getString("input_volume", "1"));

            // Computed before volume is replaced below, so the consumption code is based on the
            // original "volume" preference, not on "input_volume".
            int consumptionValue = getConsumptionSetting(distance, volume, consumption);

            // A stored input_volume above 1 takes over, shifted down by one; for example
            // input_volume "3" gives volume 2, while "1" or a missing key keeps the value read
            // from "volume".
            volume = (input > 1) ? input - 1 : volume;

            boolean success = false;
            String addNoteColumnToCarsTable = "ALTER TABLE " + DATABASE_TABLE_CARS
                    + " ADD COLUMN " + KEY_NOTE + " text";
            String addDistanceColumnToCarsTable = "ALTER TABLE " + DATABASE_TABLE_CARS
                    + " ADD COLUMN " + KEY_DISTANCE + " integer default '1' not null";
            String addVolumeColumnToCarsTable = "ALTER TABLE " + DATABASE_TABLE_CARS
                    + " ADD COLUMN " + KEY_VOLUME + " integer default '1' not null";
            String addConsumptionColumnToCarsTable = "ALTER TABLE " + DATABASE_TABLE_CARS
                    + " ADD COLUMN " + KEY_CONSUMPTION + " integer default '1' not null";
            // These UPDATEs have no WHERE clause, so every existing car gets the same distance,
            // volume and consumption values taken from the global preferences.
            String updateDistance = "UPDATE " + DATABASE_TABLE_CARS
                    + " SET " + KEY_DISTANCE + " = '" + distance + "'";
            String updateVolume = "UPDATE " + DATABASE_TABLE_CARS
                    + " SET " + KEY_VOLUME + " = '" + volume + "'";
            String updateConsumption = "UPDATE " + DATABASE_TABLE_CARS
                    + " SET " + KEY_CONSUMPTION + " = '" + consumptionValue + "'";
            try {
                // The four ALTERs must run before the UPDATEs, which write into the columns they
                // add; any SQLException skips everything after it, including removing the
                // preferences.
                db.execSQL(addNoteColumnToCarsTable);
                db.execSQL(addDistanceColumnToCarsTable);
                db.execSQL(addVolumeColumnToCarsTable);
                db.execSQL(addConsumptionColumnToCarsTable);
                db.execSQL(updateDistance);
                db.execSQL(updateVolume);
                db.execSQL(updateConsumption);
                // The preference keys are removed only after all SQL succeeded, so a failed
                // migration leaves them in place for the next attempt.
                settingsEditor.remove("length");
                settingsEditor.remove("volume");
                settingsEditor.remove("consumption");
                settingsEditor.remove("input_volume");
                settingsEditor.commit();
                success = true;
            } catch (SQLException ex) {
                // The failure is only logged; the false return is what makes onUpgrade roll back.
                Log.d("debug", "problem updating db: " + ex.getMessage());
            }
            return success;
        }

        /**
         * Maps the old distance, volume and consumption preference numbers to one consumption code
         * for the cars table. Only distance 1 or 2, volume 1 to 6 and consumption 1 or 2 are
         * matched; for example distance 1, volume 2, consumption 2 gives 13, and distance 2,
         * volume 3, consumption 2 gives 3. Any other combination keeps the starting value 1.
         */
        private int getConsumptionSetting(int distance, int volume, int consumption) {
            int consumptionValue = 1;
            if (distance == 1) {
                if (volume == 1) {
                    if (consumption == 1) {
                        consumptionValue = 1;
                    }
                    if (consumption == 2) {
                        consumptionValue = 4;
                    }
                }
                if (volume == 2) {
                    if (consumption == 1) {
                        consumptionValue = 10;
                    }
                    if (consumption == 2) {
                        consumptionValue = 13;
                    }
                }
                if (volume == 3) {
                    if (consumption == 1) {
                        consumptionValue = 15;
                    }
                    if (consumption == 2) {
                        consumptionValue = 18;
                    }
                }
                if (volume == 4) {
                    if (consumption == 1) {
                        consumptionValue = 20;
                    }
                    if (consumption == 2) {
                        consumptionValue = 23;
                    }
                }
                if (volume == 5) {
                    if (consumption == 1) {
                        consumptionValue = 26;
                    }
                    if (consumption == 2) {
                        consumptionValue = 29;
                    }
                }
                if (volume == 6) {
                    if (consumption == 1) {
                        consumptionValue = 32;
                    }
                    if (consumption == 2) {
                        consumptionValue = 35;
                    }
                }
            } else if (distance == 2) {
                if (volume == 1) {
                    if (consumption == 1) {
                        consumptionValue = 7;
                    }
                    if (consumption == 2) {
                        consumptionValue = 8;
                    }
                }
                if (volume == 2) {
                    if (consumption == 1) {
                        consumptionValue = 12;
                    }
                    if (consumption == 2) {
                        consumptionValue = 2;
                    }
                }
                if (volume == 3) {
                    if (consumption == 1) {
                        consumptionValue = 17;
                    }
                    if (consumption == 2) {
                        consumptionValue = 3;
                    }
                }
                if (volume == 4) {
                    if (consumption == 1) {
                        consumptionValue = 22;
                    }
                    if (consumption == 2) {
                        consumptionValue = 24;
                    }
                }
                if (volume == 5) {
                    if (consumption == 1) {
                        consumptionValue = 28;
                    }
                    if (consumption == 2) {
                        consumptionValue = 30;
                    }
                }
                if (volume == 6) {
                    if (consumption == 1) {
                        consumptionValue = 34;
                    }
                    if (consumption == 2) {
                        consumptionValue = 36;
                    }
                }
            }
            return consumptionValue;
        }
    }

    /**
     * Only stores the context; no database is opened until open() is called.
     */
    public FuelLogDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Clears fill-ups, then costs, then cars.
     */
    public boolean clearDatabase() {
        // The non-short-circuit & clears every table even when one is already empty. The result
        // is true only if all three tables had rows.
        return (clearFillups() & clearCosts() & clearCars());
    }

    public boolean clearFillups() {
        // The where clause "1" matches every row, and passing it makes delete return the number of
        // rows removed, so the result is false when the table was already empty.
        return mDb.delete(DATABASE_TABLE_FILLUPS, "1", null) > 0;
    }

    public boolean clearCosts() {
        return mDb.delete(DATABASE_TABLE_COSTS, "1", null) > 0;
    }

    public boolean clearCars() {
        return mDb.delete(DATABASE_TABLE_CARS, "1", null) > 0;
    }

    /**
     * Creating the helper and asking for a writable database is what triggers onCreate or
     * onUpgrade; an error opening the database is thrown to the caller.
     */
    public FuelLogDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the database through the helper; it needs open() to have run first, since
        // mDbHelper is set only there.
        mDbHelper.close();
    }

    public boolean isDbOpen() {
        // False before open() as well as after the database has been closed.
        return ((mDb != null) && mDb.isOpen());
    }

    /**
     * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does; partial
     * is expected as 0 or 1, and only 0 passes the non-partial queries.
     */
    public long createFillUp(long carId, String date, float mileage, float fuel, float price,
                          float costs, int partial, String note) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CARID, carId);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_MILEAGE, mileage);
        initialValues.put(KEY_FUEL, fuel);
        initialValues.put(KEY_PRICE, price);
        initialValues.put(KEY_COSTS, costs);
        initialValues.put(KEY_PARTIAL, partial);
        initialValues.put(KEY_NOTE, note);

        return mDb.insert(DATABASE_TABLE_FILLUPS, null, initialValues);
    }

    /**
     * Costs rows allow a null mileage and costs in the schema, but this method always writes the
     * given float values.
     */
    public long createCost(long carId, String title, String date, float mileage, float costs,
                          String note, int recurrence) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CARID, carId);
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_MILEAGE, mileage);
        initialValues.put(KEY_COSTS, costs);
        initialValues.put(KEY_NOTE, note);
        initialValues.put(KEY_RECURRENCE, recurrence);

        return mDb.insert(DATABASE_TABLE_COSTS, null, initialValues);
    }

    /**
     * The three unit values are stored as given; the schema default of 1 applies only when a
     * column is left out, which never happens here.
     */
    public long createCar(String make, String model, String note, int distance, int volume, int
            consumption) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAKE, make);
        initialValues.put(KEY_MODEL, model);
        initialValues.put(KEY_NOTE, note);
        initialValues.put(KEY_DISTANCE, distance);
        initialValues.put(KEY_VOLUME, volume);
        initialValues.put(KEY_CONSUMPTION, consumption);

        return mDb.insert(DATABASE_TABLE_CARS, null, initialValues);
    }

    public boolean deleteFillUp(long rowId) {
        // True only if a row with that id existed and was removed.
        return mDb.delete(DATABASE_TABLE_FILLUPS, KEY_ROWID + '=' + rowId, null) > 0;
    }

    /**
     * Counts as success even when the car had no fill-ups, since a count of zero passes the >= 0
     * test; deleteCar relies on this so a car without fill-ups can still be deleted.
     */
    public boolean deleteFillUpsByCarId(long carId) {
        int rows = mDb.delete(DATABASE_TABLE_FILLUPS, KEY_CARID + '=' + carId, null);
        return rows >= 0;
    }

    public boolean deleteCost(long rowId) {
        return mDb.delete(DATABASE_TABLE_COSTS, KEY_ROWID + '=' + rowId, null) > 0;
    }

    public boolean deleteCostsByCarId(long carId) {
        // Like deleteFillUpsByCarId, zero removed rows still returns true.
        return mDb.delete(DATABASE_TABLE_COSTS, KEY_CARID + '=' + carId, null) >= 0;
    }

    public boolean deleteCar(long rowId) {
        // The && chain removes the car row first and only then its fill-ups and costs; if no car
        // row with that id exists, the short-circuit leaves any fill-ups and costs with that car
        // id untouched.
        return mDb.delete(DATABASE_TABLE_CARS, KEY_ROWID + '=' + rowId, null) > 0 &&
                deleteFillUpsByCarId(rowId) && deleteCostsByCarId(rowId);
    }

    public Cursor fetchAllFillUps() {
        // Default order puts the highest mileage first.
        return fetchAllFillUps(KEY_MILEAGE + " DESC");
    }

    /**
     * orderBy is passed straight into the SQL ORDER BY clause, so it must be a valid column
     * expression such as "date ASC"; null leaves the order to SQLite.
     */
    public Cursor fetchAllFillUps(String orderBy) {
        return mDb.query(DATABASE_TABLE_FILLUPS, new String[]{KEY_ROWID, KEY_CARID, KEY_DATE,
                        KEY_MILEAGE, KEY_FUEL, KEY_PRICE, KEY_COSTS, KEY_PARTIAL, KEY_NOTE},
                null, null, null, null, orderBy);
    }

    public Cursor fetchAllFillUpsByCarId(long carId) throws SQLException {
        return fetchAllFillUpsByCarId(carId, KEY_MILEAGE + " DESC");
    }

    public Cursor fetchAllFillUpsByCarId(long carId, String orderBy) throws SQLException {
        // The first true asks for DISTINCT rows; as _id is part of the projection, every row is
        // distinct anyway.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_FILLUPS, new String[]{KEY_ROWID,
                        KEY_CARID, KEY_DATE, KEY_MILEAGE, KEY_FUEL, KEY_PRICE, KEY_COSTS,
                        KEY_PARTIAL, KEY_NOTE}, KEY_CARID + '=' + carId, null,
                null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch10FillUpsByCarId(long carId) throws SQLException {

        // The subquery picks the ten highest-mileage fill-ups of the car, and the outer query
        // returns them in ascending mileage; for example with 15 fill-ups at mileages 100, 200 up
        // to 1500 the result is 600 through 1500, lowest first.
        String get10LatestSql = "SELECT _id, carid, date, mileage, fuel, price, costs, partial, "
                + "note FROM fillups WHERE carid=" + carId + " AND _id IN (SELECT _id FROM "
                + "fillups WHERE carid=" + carId + " ORDER BY mileage DESC LIMIT 0,10)"
                + " ORDER BY mileage ASC";
        Cursor mCursor = mDb.rawQuery(get10LatestSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchLimitedFillUpsByCarId(long carId, int limit) {
        // Unlike the fetch10 methods, rows come back newest (highest mileage) first; for example
        // limit 3 with mileages 100, 200, 300, 400 returns 400, 300, 200.
        String getLatestSql = "SELECT _id, carid, date, mileage, fuel, price, costs, partial, "
                + "note FROM fillups WHERE carid=" + carId + " ORDER BY mileage DESC LIMIT 0,"
                + limit;
        Cursor mCursor = mDb.rawQuery(getLatestSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllFillUpsByCarIdNoPartial(long carId, String orderBy) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_FILLUPS, new String[]{KEY_ROWID,
                        KEY_CARID, KEY_DATE, KEY_MILEAGE, KEY_FUEL, KEY_PRICE, KEY_COSTS,
                        KEY_PARTIAL, KEY_NOTE}, KEY_CARID + '=' + carId + " AND partial='0'", null,
                null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetch10FillUpsByCarIdNoPartial(long carId) throws SQLException {

        // The partial filter applies only to the outer query, so the window is still the ten
        // highest-mileage fill-ups including partial ones; if three of those ten are partial, only
        // seven rows come back.
        String get10LatestSql = "SELECT _id, carid, date, mileage, fuel, price, costs, partial, "
                + "note FROM fillups WHERE carid=" + carId + " AND partial='0' AND _id IN (SELECT "
                + "_id FROM fillups WHERE carid=" + carId + " ORDER BY mileage DESC LIMIT 0,10)"
                + " ORDER BY mileage ASC";
        Cursor mCursor = mDb.rawQuery(get10LatestSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCosts() throws SQLException {
        // Default order puts the most recent date first; dates are text, so the order follows the
        // string form of the stored dates.
        return fetchAllCosts(KEY_DATE + " DESC");
    }

    public Cursor fetchAllCosts(String orderBy) {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_COSTS, new String[]{KEY_ROWID, KEY_CARID,
                        KEY_TITLE, KEY_DATE, KEY_MILEAGE, KEY_COSTS, KEY_NOTE, KEY_RECURRENCE},
                null, null, null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCostsByCarId(long carId) throws SQLException {
        return fetchAllCostsByCarId(carId, KEY_DATE + " DESC");
    }

    public Cursor fetchAllCostsByCarId(long carId, String orderBy) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_COSTS, new String[]{KEY_ROWID, KEY_CARID,
                        KEY_TITLE, KEY_DATE, KEY_MILEAGE, KEY_COSTS, KEY_NOTE, KEY_RECURRENCE},
                KEY_CARID + '=' + carId, null, null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCostsByCarIdAndRecurrence(long carId, int recurrence) throws
            SQLException {
        return fetchAllCostsByCarIdAndRecurrence(carId, KEY_DATE + " DESC", recurrence);
    }

    /**
     * Matches recurrence exactly as stored, so the caller must pass the same integer code used in
     * createCost or updateCost.
     */
    public Cursor fetchAllCostsByCarIdAndRecurrence(long carId, String orderBy, int recurrence)
            throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_COSTS, new String[]{KEY_ROWID, KEY_CARID,
                        KEY_TITLE, KEY_DATE, KEY_MILEAGE, KEY_COSTS, KEY_NOTE, KEY_RECURRENCE},
                KEY_CARID + '=' + carId + " AND " + KEY_RECURRENCE + '=' + recurrence, null,
                null, null, orderBy, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCars() {
        // Sorts by make, then by model within the same make.
        return fetchAllCars(KEY_MAKE + " ASC, " + KEY_MODEL + " ASC");
    }

    public Cursor fetchAllCars(String orderBy) {
        Cursor mCursor = mDb.query(DATABASE_TABLE_CARS, new String[]{KEY_ROWID, KEY_MAKE,
                        KEY_MODEL, KEY_NOTE, KEY_DISTANCE, KEY_VOLUME, KEY_CONSUMPTION},
                null, null, null, null, orderBy);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllFillUpExportDataSets() {
        // The inner join drops any fill-up whose carid has no matching car; fillups.carId matches
        // the carid column because SQLite column names are case-insensitive.
        String getAllFillUpDataForCsvOutputSql = "SELECT cars.make, cars.model, fillups.date, "
                + "fillups.mileage, fillups.fuel, fillups.price, fillups.partial, fillups.note"
                + " FROM fillups INNER JOIN cars on fillups.carId=cars._id ORDER BY cars.make, "
                + "cars.model, fillups.date";
        Cursor mCursor = mDb.rawQuery(getAllFillUpDataForCsvOutputSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCostsExportDataSets() {
        // Same join rule as the fill-up export: costs whose car no longer exists are left out.
        String getAllCostsDataForCsvOutputSql = "SELECT cars.make, cars.model, costs.title, "
                + "costs.date, costs.mileage, costs.costs, costs.note, costs.recurrence FROM "
                + "costs INNER JOIN cars on costs.carId=cars._id ORDER BY cars.make, cars.model, "
                + "costs.date, costs.mileage";
        Cursor mCursor = mDb.rawQuery(getAllCostsDataForCsvOutputSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllCarsExportDataSets() {
        // Leaves out _id, so exported rows identify a car only by make and model.
        String getAllCarDataForCsvOutputSql = "SELECT cars.make, cars.model, cars.note, "
                + "cars.distance, cars.volume, cars.consumption FROM cars ORDER BY cars.make, "
                + "cars.model";
        Cursor mCursor = mDb.rawQuery(getAllCarDataForCsvOutputSql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchFillUp(long rowId) throws SQLException {
        // Returns at most one row, since _id is the primary key; for an unknown id the cursor is
        // empty.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_FILLUPS, new String[]{KEY_ROWID, KEY_CARID,
                        KEY_DATE, KEY_MILEAGE, KEY_FUEL, KEY_PRICE, KEY_COSTS, KEY_PARTIAL,
                        KEY_NOTE}, KEY_ROWID + '=' + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchCost(long rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_COSTS, new String[]{KEY_ROWID, KEY_CARID,
                        KEY_TITLE, KEY_DATE, KEY_MILEAGE, KEY_COSTS, KEY_NOTE, KEY_RECURRENCE},
                        KEY_ROWID + '=' + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchCar(long rowId) throws SQLException {
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_CARS, new String[]{KEY_ROWID, KEY_MAKE,
                        KEY_MODEL, KEY_NOTE, KEY_DISTANCE, KEY_VOLUME, KEY_CONSUMPTION},
                KEY_ROWID + '=' + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchCarByName(String make, String model) throws SQLException {
        // Make and model are bound as arguments rather than pasted into the SQL. LIKE is
        // case-insensitive for ASCII letters in SQLite, and a % or _ inside make or model acts as
        // a wildcard, so several cars can match.
        Cursor mCursor = mDb.query(true, DATABASE_TABLE_CARS, new String[]{KEY_ROWID, KEY_MAKE,
                        KEY_MODEL, KEY_NOTE, KEY_DISTANCE, KEY_VOLUME, KEY_CONSUMPTION},
                KEY_MAKE + " LIKE ? AND " + KEY_MODEL + " LIKE ? ", new
                        String[]{make, model},
                null, null, null, null);
        // moveToFirst returns false on an empty result, leaving the cursor before the first row;
        // callers should check the cursor's count or position before reading.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Overwrites every column of the fill-up, including carid, so it can also move a fill-up to
     * another car; returns false when no row has that id.
     */
    public boolean updateFillUp(long rowId, long carId, String date, float mileage, float fuel,
                             float price, float costs, int partial, String note) {
        ContentValues args = new ContentValues();
        args.put(KEY_CARID, carId);
        args.put(KEY_DATE, date);
        args.put(KEY_MILEAGE, mileage);
        args.put(KEY_FUEL, fuel);
        args.put(KEY_PRICE, price);
        args.put(KEY_COSTS, costs);
        args.put(KEY_PARTIAL, partial);
        args.put(KEY_NOTE, note);

        return mDb.update(DATABASE_TABLE_FILLUPS, args, KEY_ROWID + '=' + rowId, null) > 0;
    }

    /**
     * Overwrites every column of the cost row; returns false when no row has that id.
     */
    public boolean updateCost(long rowId, long carId, String title, String date, float mileage,
                           float costs, String note, int recurrence) {
        ContentValues args = new ContentValues();
        args.put(KEY_CARID, carId);
        args.put(KEY_TITLE, title);
        args.put(KEY_DATE, date);
        args.put(KEY_MILEAGE, mileage);
        args.put(KEY_COSTS, costs);
        args.put(KEY_NOTE, note);
        args.put(KEY_RECURRENCE, recurrence);

        return mDb.update(DATABASE_TABLE_COSTS, args, KEY_ROWID + '=' + rowId, null) > 0;
    }

    /**
     * Changing the unit columns here does not alter stored fill-up values, which are kept as
     * entered.
     */
    public boolean updateCar(long rowId, String make, String model, String note, int distance,
                             int volume, int consumption) {
        ContentValues args = new ContentValues();
        args.put(KEY_MAKE, make);
        args.put(KEY_MODEL, model);
        args.put(KEY_NOTE, note);
        args.put(KEY_DISTANCE, distance);
        args.put(KEY_VOLUME, volume);
        args.put(KEY_CONSUMPTION, consumption);

        return mDb.update(DATABASE_TABLE_CARS, args, KEY_ROWID + '=' + rowId, null) > 0;
    }
}
