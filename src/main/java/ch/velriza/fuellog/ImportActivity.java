/*
 * Imports vehicles, fill-ups and costs from a CSV file in a folder on external storage into the
 * app's database, and can also write sample files into that folder. A tap on the import button
 * first runs analyzeImportFile on the UI thread. That method is a line-by-line state machine that
 * checks every line against fixed patterns and collects the accepted lines into three lists. Only
 * when that pass finds no error does a worker thread run importCsv, which backs up the database
 * file, may clear tables, writes the collected rows and restores the backup when a row fails. The
 * worker then signals the handler, which closes the progress dialog and calls showResult on the UI
 * thread; importSuccessfull, errorString, successString and fileVersion are the state these steps
 * share.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The activity is itself the Runnable given to the worker thread in startProgressDialog, so run
 * executes importCsv off the UI thread while reading the lists and counters that analyzeImportFile
 * filled beforehand.
 */
public class ImportActivity extends Activity implements Runnable {

    /**
     * Names passed to getDatabasePath and deleteDatabase; the import copies the file of the first
     * name to the second before writing and copies it back when the import fails.
     */
    private static final String DATABASE = "fuellog";
    private static final String DATABASE_BACKUP = "fuellog_bak";
    private FuelLogDbAdapter mDbHelper;
    private File root;
    private UnitManager unitManager;
    private static final String FILE_EXTENSION = ".csv";
    /**
     * Folder below the external storage root where csv files are listed and sample files are
     * written; getImportFolder builds the full path.
     */
    private static final String IMPORT_FOLDER = "FuelLog/";
    /**
     * Set by importCsv, or by startImport when analysis fails, and read by showResult to choose
     * between the success toast and the error dialog.
     */
    private boolean importSuccessfull = false;
    /**
     * Collects user-facing messages from analysis and import; it is reset at the start of
     * analyzeImportFile and again in importCsv, so showResult sees only the messages of the last
     * step that ran.
     */
    private String errorString = "";
    private String successString = "";
    /**
     * Count the data lines accepted by analyzeImportFile; fill-up and cost lines are counted only
     * when their checkbox is ticked, while car lines are always counted. Their sum is the progress
     * maximum.
     */
    private int importCarCounter = 0;
    private int importFillUpCounter = 0;
    private int importCostCounter = 0;
    private int headerLinesCounter = 0;
    /**
     * 1 marks the layout where the fill-up header follows the car lines directly without a
     * category line, and 3 the layout with a category line before every block; 2 is set only when
     * the first line is not the vehicles category, and that case fails the analysis.
     */
    private int fileVersion = 1;
    private static final int LATEST_FILE_VERSION = 3;
    /**
     * Parser states for analyzeImportFile; each names the last kind of line accepted, so for
     * example STATE_HEADER_CARS means the car header was read and a car line must come next.
     */
    private static final int STATE_START = 0;
    private static final int STATE_CATEGORY_CARS = 1;
    private static final int STATE_HEADER_CARS = 2;
    private static final int STATE_DATA_CARS = 3;
    private static final int STATE_CATEGORY_FILLUPS = 4;
    private static final int STATE_HEADER_FILLUPS = 5;
    private static final int STATE_DATA_FILLUPS = 6;
    private static final int STATE_CATEGORY_COSTS = 7;
    private static final int STATE_HEADER_COSTS = 8;
    private static final int STATE_DATA_COSTS = 9;
    /**
     * Current parser state, one of the STATE_ constants; each analysis resets it to STATE_START.
     */
    private int state = 0;
    private File importFolder;
    private File dbFile;
    private File dbFileBackup;
    /**
     * Names shown in importFilesSpinner, rebuilt by each call to loadFiles.
     */
    private ArrayList<String> importFiles;
    private Spinner importFilesSpinner;
    private Spinner importModeSpinner;
    private CheckBox importFillups;
    private CheckBox importCosts;
    private ProgressDialog progressDialog;
    /**
     * Raw lines accepted by analyzeImportFile, quotes included; importCsv passes each one to
     * importCar, importFillUp or importCost, which split it again into fields.
     */
    private ArrayList<String> arrayCars = new ArrayList<String>();
    private ArrayList<String> arrayFillups = new ArrayList<String>();
    private ArrayList<String> arrayCosts = new ArrayList<String>();
    private static final char SEPARATOR = ',';
    private static final char SEPARATOR_EXCEL = ';';
    /**
     * Category lines must match exactly, with no quotes or surrounding spaces; the vehicles line
     * must be the first non-empty line of the file.
     */
    private static final String CATEGORY_CARS = "## vehicles";
    private static final String CATEGORY_FILLUPS = "## fillups";
    private static final String CATEGORY_COSTS = "## costs";
    /**
     * Every header and data pattern requires each field in double quotes and accepts either a
     * comma or a semicolon between fields, so files saved with either separator pass.
     */
    private static final String HEADER_PATTERN_CARS = "^\"make\"[,;]\"model\"[,;]\"note\"[,;]\"distance\"[,;]\"volume\"[,;]\"consumption\"$";
    /**
     * Make and model must be non-empty and the note may be empty; distance takes 1 to 3, volume 1
     * to 6 and consumption 0 to 49, of which importCar later accepts only 1 to 48.
     */
    private static final String DATALINE_PATTERN_CAR = "^\".+\"[,;]\".+\"[,;]\".*\"[,;]\"[1-3]\"[,;]\"[1-6]\"[,;]\"[1-4]?[0-9]\"$";
    private static final String HEADER_PATTERN_FILLUPS = "^\"make\"[,;]\"model\"[,;]\"date\"[,;]\"mileage\"[,;]\"fuel\"[,;]\"price\"[,;]\"partial\"([,;]\"note\")?$";
    /**
     * The date must be yyyy-MM-dd with a year from 1900 to 2099, month 01 to 12 and day 01 to 31.
     * Mileage, fuel and price must be digits with at most one dot and must end in a digit, so
     * "12", "3.75" and ".5" pass but "5." and "-1" fail; partial is 0 or 1, and a quoted note
     * column may follow.
     */
    private static final String DATALINE_PATTERN_FILLUP = "^\".+\"[,;]\".+\"[,;]\"(19|20)\\d\\d-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])\"[,;]\"[0-9]*\\.?[0-9]+\"[,;]\"[0-9]*\\.?[0-9]+\"[,;]\"[0-9]*\\.?[0-9]+\"[,;]\"(0|1)\"([,;]\".*\")?$";
    private static final String HEADER_PATTERN_COSTS = "^\"make\"[,;]\"model\"[,;]\"title\"[,;]\"date\"[,;]\"mileage\"[,;]\"costs\"[,;]\"note\"[,;]\"recurrence\"$";
    /**
     * Title and note may be empty, mileage and costs may be empty or a number in the fill-up
     * number format, and recurrence is a single digit from 0 to 8.
     */
    private static final String DATALINE_PATTERN_COST = "^\".+\"[,;]\".+\"[,;]\".*\"[,;]\"(19|20)\\d\\d-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])\"[,;]\"([0-9]*\\.?[0-9]+)?\"[,;]\"([0-9]*\\.?[0-9]+)?\"[,;]\".*\"[,;]\"[0-8]\"$";
    /**
     * Created while the activity is constructed, so it is bound to the UI thread's looper; run
     * sends a message here after importCsv returns, which moves dismissal and the result dialog
     * back onto the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            showResult();
        }
    };

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the pro version nothing below is set up and no database is opened; only a dialog
        // is shown.
        if(ProHandler.isProInstalled(this))
        {
            setContentView(R.layout.importlayout);
            setTitle(getString(R.string.importstring));

            importFilesSpinner = (Spinner) findViewById(R.id.spinner_import_csv);
            unitManager = UnitManager.getInstance(this);
            importModeSpinner = (Spinner) findViewById(R.id.import_mode);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.importModeEntries, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            importModeSpinner.setAdapter(adapter);
            importFillups = (CheckBox) findViewById(R.id.fill_ups_checkbox);
            importCosts = (CheckBox) findViewById(R.id.costs_checkbox);

            // The helper stays open for the life of the activity because importCar, importFillUp
            // and importCost use it from the worker thread.
            mDbHelper = new FuelLogDbAdapter(this);
            mDbHelper.open();

            // prepareImport must run after importFilesSpinner is found, since loadFiles fills that
            // spinner.
            prepareImport();

            Button infoImportButton = (Button) findViewById(R.id.info_button_import_csv);
            infoImportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle(R.string.infos_csv_import);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.exportinfo_sample, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // Writes the sample files into the import folder and refreshes the
                            // file list, so the samples can be picked at once.
                            exportExample();
                        }
                    });
                    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    View dialogView = View.inflate(view.getContext(), R.layout.dialog_import_info, null);
                    builder.setView(dialogView);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });

            Button importButton = (Button) findViewById(R.id.import_button);
            importButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    // Position 0 of the mode spinner means overwrite and position 1 means append;
                    // importCsv reads the same position to decide whether to clear tables.
                    if (importModeSpinner.getSelectedItemPosition() == 0) {
                        builder.setMessage(R.string.import_overwrite);
                    } else if (importModeSpinner.getSelectedItemPosition() == 1) {
                        builder.setMessage(R.string.import_append);
                    }
                    builder.setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // The import starts only after the user confirms in this
                                    // dialog.
                                    startImport();
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
        else
        {
            ProHandler.showGetProDialog(this, R.string.no_export_in_free_version);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the pro version opens the database in onCreate.
        if (mDbHelper != null)
            mDbHelper.close();
    }

    /**
     * Copies the four bundled raw resources into the import folder, creating the folder first if
     * needed, and reloads the spinner so that the new csv samples appear. Any exception during the
     * copies, including one from opening a FileOutputStream, shows the not-writeable toast
     * instead.
     */
    void exportExample() {
        if (!externalStorageWriteable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.external_storage_not_writeable).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // get the root and the fuellog folder
            getImportFolder();

            // if the FuelLog folder does not exist, create it
            if (!importFolder.exists()) {
                importFolder.mkdirs();
            }

            try {
                // Each FileOutputStream replaces an existing file of the same name.
                copyExampleFile(getResources().openRawResource(R.raw.example_fillups), new FileOutputStream(importFolder + "/example_fillups.csv"));
                copyExampleFile(getResources().openRawResource(R.raw.example_costs), new FileOutputStream(importFolder + "/example_costs.csv"));
                copyExampleFile(getResources().openRawResource(R.raw.example_combined), new FileOutputStream(importFolder + "/example_combined.csv"));
                copyExampleFile(getResources().openRawResource(R.raw.explanations), new FileOutputStream(importFolder + "/explanations.txt"));
                Toast.makeText(this, getString(R.string.export_example_successful), Toast.LENGTH_LONG).show();
                // loadFiles relies on importFolder having been set by the getImportFolder call
                // above.
                loadFiles();
            } catch (Exception e) {
                Log.e("copy example files ERROR", e.toString());
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.external_storage_not_writeable), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The streams are closed here, also when the copy fails; the error goes to the caller.
     */
    private boolean copyExampleFile(InputStream in, OutputStream out) throws IOException {
        try {
            copyFile(in, out);
            // write the output file
            out.flush();
        } finally {
            in.close();
            out.close();
        }
        // The result is always true; failures reach the caller as exceptions.
        return true;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read, so
     * the last partial chunk is not padded; neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /* Checks if external storage is available for read and write */
    private boolean externalStorageWriteable() {
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts as writeable; MEDIA_MOUNTED_READ_ONLY and every other state
        // give false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        }
        return mExternalStorageWriteable;
    }

    /** the import is started when the user tapps on the import button. */
    void startImport() {
        // The analysis runs synchronously on the UI thread; only a clean analysis starts the
        // progress dialog and the worker, otherwise the error dialog is shown at once with the
        // messages from analyzeImportFile.
        if (categorySelected()) {
            if (analyzeImportFile()) {
                startProgressDialog();
            } else {
                importSuccessfull = false;
                showResult();
            }
        } else {
            // With neither checkbox ticked nothing is analysed.
            Toast.makeText(this, getResources().getString(R.string.import_no_category), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean categorySelected() {
        return importFillups.isChecked() || importCosts.isChecked();
    }

    /**
     * Reads the selected file once and returns true only if every non-empty line fits the expected
     * order: the vehicles category, the car header, one or more car lines, then fill-up and cost
     * blocks made of category, header and at least one data line. Lines of an unticked kind are
     * checked but not kept. Example: "## vehicles", car header, two car lines, "## costs", cost
     * header and one cost line give two entries in arrayCars, one in arrayCosts when costs is
     * ticked, and fileVersion 3.
     */
    private boolean analyzeImportFile() {
        boolean error = false;
        errorString = "";

        // An empty spinner means no csv file was found, which is reported as import_no_files.
        if (importFilesSpinner.getCount() > 0) {
            // Counters, lists, state and version are reset so that a second import in the same
            // activity does not add to the lines of the first.
            importCarCounter = 0;
            importFillUpCounter = 0;
            importCostCounter = 0;
            headerLinesCounter = 0;
            arrayCars.clear();
            arrayFillups.clear();
            arrayCosts.clear();
            state = STATE_START;
            fileVersion = 1;

            File importFile = new File(importFolder, importFilesSpinner.getSelectedItem().toString());
            String line = "";
            try {
                BufferedReader buffreader = new BufferedReader(new FileReader(importFile));

                // The loop ends at end of file or as soon as a line has set the error flag, so
                // errorString holds at most one message from the line checks.
                while ((line = buffreader.readLine()) != null && !error) {

                    // check for empty lines and continue later
                    if (!line.equals("")) {
                        switch (state) {
                            case STATE_START:
                                // The first non-empty line must be the vehicles category; anything
                                // else is reported as the old file format.
                                if (line.equals(CATEGORY_CARS)) {
                                    state = STATE_CATEGORY_CARS;
                                    fileVersion = LATEST_FILE_VERSION;
                                } else {
                                    error = true;
                                    errorString += getResources().getString(R.string.import_error_old_fileformat);
                                    fileVersion = 2;
                                    Log.d("debug", "error: STATE_START");
                                }
                                break;

                            case STATE_CATEGORY_CARS:
                                if (line.matches(HEADER_PATTERN_CARS)) {
                                    headerLinesCounter++;
                                    state = STATE_HEADER_CARS;
                                } else {
                                    error = true;
                                    errorString += getResources().getString(R.string.import_error_header_car);
                                    Log.d("debug", "error: STATE_CATEGORY_CARS");
                                }
                                break;

                            case STATE_HEADER_CARS:
                                // The first line after a header must be a data line, so a block
                                // with a header but no rows fails.
                                if (line.matches(DATALINE_PATTERN_CAR)) {
                                    arrayCars.add(line);
                                    importCarCounter++;
                                    state = STATE_DATA_CARS;
                                } else {
                                    error = true;
                                    errorString += String.format(getString(R.string.import_error_car), importFillUpCounter + 1);
                                    Log.d("debug", "error: STATE_HEADER_FILLUPS");
                                }
                                break;

                            // After the car lines, a fill-up or cost category switches to the
                            // newer layout, while a bare fill-up header means the older layout
                            // without category lines, recorded as fileVersion 1.
                            case STATE_DATA_CARS:
                                if (line.matches(DATALINE_PATTERN_CAR)) {
                                    arrayCars.add(line);
                                    importCarCounter++;
                                } else if (line.equals(CATEGORY_FILLUPS)) {
                                    state = STATE_CATEGORY_FILLUPS;
                                    fileVersion = LATEST_FILE_VERSION;
                                } else if (line.equals(CATEGORY_COSTS)) {
                                    state = STATE_CATEGORY_COSTS;
                                    fileVersion = LATEST_FILE_VERSION;
                                } else if (line.matches(HEADER_PATTERN_FILLUPS)) {
                                    state = STATE_HEADER_FILLUPS;
                                    // here the old FileFormat starts
                                    fileVersion = 1;
                                } else {
                                    error = true;
                                    errorString += getResources().getString(R.string.import_error_fileformat);
                                    Log.d("debug", "error: STATE_DATA_CARS");
                                }
                                break;

                            case STATE_CATEGORY_FILLUPS:
                                if (line.matches(HEADER_PATTERN_FILLUPS)) {
                                    headerLinesCounter++;
                                    state = STATE_HEADER_FILLUPS;
                                } else {
                                    error = true;
                                    errorString += getString(R.string.import_error_header_fillup);
                                    Log.d("debug", "error: STATE_CATEGORY_FILLUPS");
                                }
                                break;


                            case STATE_HEADER_FILLUPS:
                                if (line.matches(DATALINE_PATTERN_FILLUP)) {
                                    // A fill-up line is always validated, but it is stored and
                                    // counted only when fill-ups are to be imported.
                                    if (importFillups.isChecked()) {
                                        arrayFillups.add(line);
                                        importFillUpCounter++;
                                    }
                                    state = STATE_DATA_FILLUPS;
                                } else {
                                    error = true;
                                    errorString += String.format(getString(R.string.import_error_fillup), importFillUpCounter + 1);
                                    Log.d("debug", "error: STATE_HEADER_FILLUPS");
                                }
                                break;

                            case STATE_DATA_FILLUPS:
                                if (line.matches(DATALINE_PATTERN_FILLUP)) {
                                    if (importFillups.isChecked()) {
                                        arrayFillups.add(line);
                                        importFillUpCounter++;
                                    }
                                } else if (line.equals(CATEGORY_COSTS)) {
                                    state = STATE_CATEGORY_COSTS;
                                    fileVersion = LATEST_FILE_VERSION;
                                } else {
                                    error = true;
                                    errorString += String.format(getString(R.string.import_error_fillup), importFillUpCounter + 1);
                                    Log.d("debug", "error: STATE_DATA_FILLUPS");
                                }
                                break;

                            case STATE_CATEGORY_COSTS:
                                if (line.matches(HEADER_PATTERN_COSTS)) {
                                    headerLinesCounter++;
                                    state = STATE_HEADER_COSTS;
                                } else {
                                    error = true;
                                    errorString += getString(R.string.import_error_header_cost);
                                    Log.d("debug", "error: STATE_CATEGORY_COSTS");
                                }
                                break;

                            case STATE_HEADER_COSTS:
                                if (line.matches(DATALINE_PATTERN_COST)) {
                                    if (importCosts.isChecked()) {
                                        arrayCosts.add(line);
                                        importCostCounter++;
                                    }
                                    state = STATE_DATA_COSTS;
                                } else {
                                    error = true;
                                    errorString += String.format(getString(R.string.import_error_cost), importCostCounter + 1);
                                    Log.d("debug", "error: STATE_HEADER_COSTS");
                                }
                                break;

                            case STATE_DATA_COSTS:
                                if (line.matches(DATALINE_PATTERN_COST)) {
                                    if (importCosts.isChecked()) {
                                        arrayCosts.add(line);
                                        importCostCounter++;
                                    }
                                } else if (line.equals(CATEGORY_FILLUPS)) {
                                    state = STATE_CATEGORY_FILLUPS;
                                    fileVersion = LATEST_FILE_VERSION;
                                } else {
                                    error = true;
                                    errorString += String.format(getString(R.string.import_error_cost), importCostCounter + 1);
                                    Log.d("debug", "error: STATE_DATA_COSTS");
                                }
                                break;
                        }
                    } // end if line != empty
                } // end while

                buffreader.close();
            } catch (FileNotFoundException ex) {
                // A missing file and a read error both become a message and a false result instead
                // of an exception.
                errorString += getResources().getString(R.string.exception_filenotfound);
                error = true;
            } catch (IOException ex) {
                errorString += getResources().getString(R.string.exception_io);
                error = true;
            }
        } else {
            errorString += getResources().getString(R.string.import_no_files);
            error = true;
        }

        return !error;
    }

    private void startProgressDialog() {
        // The dialog must exist before the worker starts, because importCsv updates its progress
        // and message; createProgressDialog reads the counters set by analyzeImportFile.
        progressDialog = createProgressDialog();
        progressDialog.show();
        final Thread thread = new Thread(this);
        thread.start();
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog pgDialog = new ProgressDialog(this);
        pgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pgDialog.setTitle(R.string.progress_importing_title);
        pgDialog.setMessage(getResources().getString(R.string.progress_importing_cars));
        pgDialog.setCancelable(false);
        // cars, fill-ups and costs all advance the progress
        pgDialog.setMax(importCarCounter + importFillUpCounter + importCostCounter);
        return pgDialog;
    }

    /**
     * Parses one stored car line and either creates the car or updates the one with the same make
     * and model. It returns false and adds a message naming lineCounter when a unit code is out of
     * range or the database gives an id of 0 or less.
     */
    private boolean importCar(String car, int lineCounter) {
        // analyze car
        boolean success = true;
        // Dropping the first and last character removes the outer quotes, so splitting on quote,
        // separator, quote leaves bare fields: "VW","Golf","","1","1","2" gives VW, Golf, an empty
        // note, 1, 1 and 2.
        String content = car.substring(1, car.length() - 1);
        String[] fields = content.split("\",\"");
        // A single field after the comma split means the line uses semicolons, so it is split
        // again on that separator.
        if (!(fields.length > 1)) {
            fields = content.split("\";\"");
        }

        String make = fields[0];
        String model = fields[1];
        // Underscores in the note stand for line breaks and become the platform line separator.
        String note = fields[2].replace("_", System.getProperty("line.separator"));
        int distance = Integer.valueOf(fields[3]);
        int volume = Integer.valueOf(fields[4]);
        int consumption = Integer.valueOf(fields[5]);

        // The pattern admits consumption 0 and 49, which this check rejects.
        if ((distance >= 1 && distance <= 3)
                && (volume >= 1 && volume <= 6)
                && (consumption >= 1 && consumption <= 48)) {
            long carId;
            Cursor carsCursor = mDbHelper.fetchCarByName(make, model);

            // A car with the same make and model is updated in place, so importing the same file
            // twice does not duplicate cars.
            if (carsCursor.getCount() <= 0) {
                carId = mDbHelper.createCar(make, model, note, distance, volume, consumption);
            } else {
                carId = carsCursor.getLong(carsCursor.getColumnIndex("_id"));
                mDbHelper.updateCar(carId, make, model, note, distance, volume, consumption);
            }
            // Each row closes its cursor, so a long file leaves no cursors open.
            carsCursor.close();

            // A non-positive id from createCar, or a stored id read as such, fails the row.
            if (carId <= 0) {
                Log.d("debug", "carid <= 0");
                errorString += String.format(getString(R.string.import_error_create_car), lineCounter);
                success = false;
            }
        } else {
            errorString += String.format(getString(R.string.import_error_create_car), lineCounter);
            success = false;
        }

        return success;
    }

    /**
     * Parses one fill-up line, looks up its car by make and model, converts mileage, fuel and
     * price from the car's units into database units, and stores the fill-up. It fails when the
     * car is unknown or when createFillUp returns 0 or less.
     */
    private boolean importFillUp(String fillup, int lineCounter) {
        // analyze fillup
        boolean success = true;
        String content = fillup.substring(1, fillup.length() - 1);
        String[] fields = content.split("\",\"");
        if (!(fields.length > 1)) {
            fields = content.split("\";\"");
        }
        String make = fields[0];
        String model = fields[1];
        String date = fields[2];
        float mileage = Float.parseFloat(fields[3]);
        float fuel = Float.parseFloat(fields[4]);
        float price = Float.parseFloat(fields[5]);
        float fuelCost = fuel * price;
        int partial = Integer.valueOf(fields[6]);
        // The note column is optional; split drops trailing empty strings, so a line ending in an
        // empty quoted note also gives seven fields and leaves the note null.
        String note = null;
        if (fields.length == 8) {
            note = fields[7].replace("_", System.getProperty("line.separator"));
        }

        Cursor carsCursor = mDbHelper.fetchCarByName(make, model);
        if (carsCursor.getCount() > 0) {
            long carId = carsCursor.getLong(carsCursor.getColumnIndex("_id"));
            int distance = carsCursor.getInt(carsCursor.getColumnIndex("distance"));
            int volume = carsCursor.getInt(carsCursor.getColumnIndex("volume"));
            int consumption = carsCursor.getInt(carsCursor.getColumnIndex("consumption"));

            // The car's own units decide how the numbers in the file are read, so the same line
            // gives different stored values for cars with different units.
            unitManager.setUnits(distance, volume, consumption);
            mileage = unitManager.input2dbLength(mileage);
            fuel = unitManager.input2dbVolume(fuel);
            // The price in the file is per input volume unit; dividing by the database volume of
            // one input unit turns it into a price per database unit, and fuelCost is then
            // recomputed from the converted fuel and price.
            price = price / unitManager.input2dbVolume(1.0f);
            fuelCost = fuel * price;

            if (mDbHelper.createFillUp(carId, date, mileage, fuel, price, fuelCost, partial, note) <= 0) {
                errorString += String.format(getString(R.string.import_error_create_fillup), lineCounter);
                success = false;
            }
        } else {
            // Car does not exist
            errorString += String.format(getString(R.string.import_error_create_fillup_car), lineCounter);
            success = false;
        }
        carsCursor.close();

        return success;
    }

    /**
     * Parses one cost line and maps an empty mileage or cost to -1. It then checks that recurrence
     * is 0 to 8 and stores the cost for the car with the same make and model, converting a
     * positive mileage into database units first.
     */
    private boolean importCost(String cost, int lineCounter) {
        // analyze cost
        boolean success = true;

        String content = cost.substring(1, cost.length() - 1);
        String[] fields = content.split("\",\"");
        if (!(fields.length > 1)) {
            fields = content.split("\";\"");
        }

        String make = fields[0];
        String model = fields[1];
        String title = fields[2];
        String date = fields[3];

        float mileage;

        // An empty middle field is kept by split because the non-empty recurrence field follows
        // it; -1 then marks the value as absent.
        if (fields[4].equals("")) {
            mileage = -1;
        } else {
            mileage = Float.parseFloat(fields[4]);
        }


        float costs;
        if (fields[5].equals("")) {
            costs = -1;
        } else {
            costs = Float.parseFloat(fields[5]);
        }

        String note = fields[6].replace("_", System.getProperty("line.separator"));
        int recurrence = Integer.valueOf(fields[7]);

        if (recurrence >= 0 && recurrence <= 8) {
            Cursor carsCursor = mDbHelper.fetchCarByName(make, model);
            if (carsCursor.getCount() > 0) {
                long carId = carsCursor.getLong(carsCursor.getColumnIndex("_id"));
                int distance = carsCursor.getInt(carsCursor.getColumnIndex("distance"));
                int volume = carsCursor.getInt(carsCursor.getColumnIndex("volume"));
                int consumption = carsCursor.getInt(carsCursor.getColumnIndex("consumption"));

                unitManager.setUnits(distance, volume, consumption);
                // Only a positive mileage is converted, so the -1 marker for an empty field, and
                // 0, are stored as given.
                if (mileage > 0) {
                    mileage = unitManager.input2dbLength(mileage);
                }

                if (mDbHelper.createCost(carId, title, date, mileage, costs, note, recurrence) <= 0) {
                    errorString += String.format(getString(R.string.import_error_create_cost), lineCounter);
                    success = false;
                }
            } else {
                // Car does not exist
                errorString += String.format(getString(R.string.import_error_create_cost_car), lineCounter);
                success = false;
            }
            carsCursor.close();
        } else {
            errorString += String.format(getString(R.string.import_error_create_cost), lineCounter);
            success = false;
        }

        return success;
    }

    /**
     * Runs on the worker thread. It backs up the database file, clears tables in overwrite mode,
     * then writes cars, fill-ups and costs in that order, stopping at the first row that fails. On
     * any failure the backup is copied back over the database file; on success the backup is
     * deleted and successString reports the three counts and the file name.
     */
    private void importCsv() {
        int importedCarCounter = 0;
        int importedFillupCounter = 0;
        int importedCostCounter = 0;
        // Keeps counting across all three phases, so the line number in a message is the index
        // among all kept rows; with 3 cars, for example, the first fill-up is reported as 4.
        int dataLineCounter = 0;
        importSuccessfull = true;
        successString = "";
        errorString = "";
        // The files of the DATABASE and DATABASE_BACKUP names, taken from the context as
        // deleteDatabase takes them.
        dbFile = getDatabasePath(DATABASE);
        dbFileBackup = getDatabasePath(DATABASE_BACKUP);

        if (importFilesSpinner.getCount() > 0) {
            File importFile = new File(importFolder, importFilesSpinner.getSelectedItem().toString());
            // make backup
            if (backupDatabase()) {
                try {
                    // In overwrite mode fill-ups and costs are cleared according to their
                    // checkboxes, while cars are cleared only when both are ticked, so cars remain
                    // whenever one of the two kinds is kept.
                    if (importModeSpinner.getSelectedItemPosition() == 0) {
                        // ersetzen
                        if (importFillups.isChecked()) {
                            mDbHelper.clearFillups();
                        }
                        if (importCosts.isChecked()) {
                            mDbHelper.clearCosts();
                        }
                        if (importFillups.isChecked() && importCosts.isChecked()) {
                            mDbHelper.clearCars();
                        }
                    }

                    // Cars
                    if (arrayCars.size() > 0) {
                        for (String car : arrayCars) {
                            dataLineCounter++;
                            progressDialog.setProgress(dataLineCounter);
                            if (!importCar(car, dataLineCounter)) {
                                importSuccessfull = false;
                                break;
                            }
                            importedCarCounter++;
                        }
                    }

                    if (importSuccessfull && arrayFillups.size() > 0) {
                        // The dialog message is changed through the handler so that the change
                        // runs on the UI thread.
                        handler.post(new Runnable() {

                            public void run() {
                                progressDialog.setMessage(getResources().getString(R.string.progress_importing_fillups));
                            }
                        });

                        for (String fillup : arrayFillups) {
                            dataLineCounter++;
                            progressDialog.setProgress(dataLineCounter);
                            if (!importFillUp(fillup, dataLineCounter)) {
                                importSuccessfull = false;
                                break;
                            }
                            importedFillupCounter++;
                        }
                    }

                    if (importSuccessfull && arrayCosts.size() > 0) {
                        handler.post(new Runnable() {

                            public void run() {
                                progressDialog.setMessage(getResources().getString(R.string.progress_importing_costs));
                            }
                        });

                        for (String cost : arrayCosts) {
                            dataLineCounter++;
                            progressDialog.setProgress(dataLineCounter);
                            if (!importCost(cost, dataLineCounter)) {
                                importSuccessfull = false;
                                break;
                            }
                            importedCostCounter++;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while writing, such as a parse error in a field, ends the
                    // import as failed and puts the backup file back.
                    importSuccessfull = false;
                    // restore Database from backup
                    restoreBackup();
                }
            } else {
                // Nothing is imported; the partial copy goes, so that nothing is restored from it.
                importSuccessfull = false;
                deleteDatabase(DATABASE_BACKUP);
                errorString += getResources().getString(R.string.import_error_backup_db);
            }

            // On success the backup is no longer needed; on failure restoreBackup copies it over
            // the database file so that rows written before the failing line are undone.
            if (importSuccessfull) {
                deleteDatabase(DATABASE_BACKUP);
                successString += String.format(getString(R.string.import_success), importedCarCounter, importedFillupCounter, importedCostCounter, importFile.getName());
            } else {
                // restore Database from backup
                restoreBackup();

            }
        } else {
            errorString += getResources().getString(R.string.import_no_files);
        }
    }

    /**
     * Copies the backup file over the database file and deletes the backup only when that copy
     * succeeded; an IOException is only logged, and the backup then stays in place.
     */
    private void restoreBackup() {
        try {
            copyFile(dbFileBackup, dbFile);
            deleteDatabase(DATABASE_BACKUP);
        } catch (IOException ex2) {
            Logger.getLogger(ImportActivity.class.getName()).log(Level.SEVERE, null, ex2);
        }
    }

    /**
     * Copies the current database file to the backup path and returns false instead of throwing
     * when the copy fails, which makes importCsv skip the whole import.
     */
    private boolean backupDatabase() {
        boolean dbBackupSuccessfull = false;
        try {
            copyFile(dbFile, dbFileBackup);
            dbBackupSuccessfull = true;
        } catch (IOException ex) {
            Logger.getLogger(ImportActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        return dbBackupSuccessfull;
    }

    /**
     * Copies the whole file with transferTo from position 0 for the full size of the source; the
     * FileOutputStream truncates any existing destination first, so an older backup is replaced.
     */
    private void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Called from onCreate. With unreadable storage the only dialog closes the activity. With
     * readable storage a missing folder is created, and only an existing folder has its csv files
     * listed, so a fresh folder leaves the spinner empty until sample files are exported.
     */
    private void prepareImport() {
        if (!externalStorageReadable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.external_storage_not_readable).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            getImportFolder();

            // if the FuelLog folder does not exist, create it
            if (!importFolder.exists()) {
                importFolder.mkdirs();

                // show a dialog describing where the wanted files must be stored
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.created_import_folder).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // the fuellog folder exists, so load the available files
                loadFiles();
            }
        }
    }

    /**
     * Must run before loadFiles, analyzeImportFile or importCsv, since all of them resolve paths
     * against importFolder.
     */
    private void getImportFolder() {
        // get the root and the fuellog folder
        root = Environment.getExternalStorageDirectory();
        importFolder = new File(root, IMPORT_FOLDER);
    }

    /* Checks if external storage is available for read */
    private boolean externalStorageReadable() {
        String state = Environment.getExternalStorageState();
        boolean result = false;
        // Read-only media still allow listing and reading import files, unlike the write check.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = true;
        }
        return result;
    }

    /**
     * Lists the csv files in importFolder, sorts them in natural String order (upper case before
     * lower case) and sets them as the spinner's adapter. The spinner's selected item is then the
     * file that analyzeImportFile and importCsv open.
     */
    private void loadFiles() {
        // get the file-list
        String[] files = importFolder.list(new CsvFilter());

        importFiles =
                new ArrayList<String>();

        for (String file : files) {
            importFiles.add(file);
        }
        // sort the items alphabatically
        Collections.sort(importFiles);

        // fill the spinner with the items
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, importFiles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        importFilesSpinner.setAdapter(adapter);
    }

    /**
     * This class only accepts names ending in .csv.
     */
    class CsvFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            // Lower-casing first means names such as DATA.CSV are accepted too.
            return (name.toLowerCase().endsWith(FILE_EXTENSION));
        }
    }

    public void run() {
        // Entry point of the worker thread; the empty message is sent only after importCsv
        // returns, whatever the outcome.
        importCsv();
        handler.sendEmptyMessage(0);
    }

    /**
     * Runs on the UI thread, either from the handler after the worker or directly from startImport
     * after a failed analysis. On success it shows the toast and, when the file used the older
     * layout (fileVersion 1), an extra info dialog; on failure it shows errorString after the
     * general error text.
     */
    private void showResult() {
        if (importSuccessfull) {
            Toast.makeText(this, successString, Toast.LENGTH_LONG).show();
            if (fileVersion < LATEST_FILE_VERSION) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.info);
                builder.setMessage(getResources().getString(R.string.import_old_file_format) + errorString).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(getResources().getString(R.string.import_error_import) + errorString).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
