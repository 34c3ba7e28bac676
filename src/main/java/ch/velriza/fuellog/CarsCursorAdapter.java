/*
 * Builds one summary row per car from a car cursor. getView moves the shared cursor to the row,
 * reads the car's id and unit codes, and points the StatsCalculator and the OutputFormatter at
 * that car. It then fills make and model, unit names, total mileage, fill-up count, average
 * consumption and note. The same calculator and formatter serve every row, so each call resets
 * them before reading any value.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class CarsCursorAdapter extends SimpleCursorAdapter {
	// Adapter to handle cursor with rows of car informations

	private Context context;
	private int layout;
	private OutputFormatter outputFormatter;
	/**
	 * getView sets this calculator's car id before reading any statistic, so the values match the
	 * row being built.
	 */
	private StatsCalculator statsCalculator;

	CarsCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, StatsCalculator statsCalculator) {

		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
		this.outputFormatter = OutputFormatter.getInstance(context);
		this.statsCalculator = statsCalculator;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		// All column reads below depend on the cursor sitting on the requested row.
		cursor.moveToPosition(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		// A new view is inflated on every call and convertView is not reused, so hidden fields
		// from an earlier row never carry over.
		View v = inflater.inflate(layout, parent, false);

		TextView makemodel = (TextView) v.findViewById(R.id.car_makemodel);
		TextView units = (TextView) v.findViewById(R.id.units);
		TextView mileage = (TextView) v.findViewById(R.id.mileage);
		TextView fillups = (TextView) v.findViewById(R.id.fillups);
		TextView consumption = (TextView) v.findViewById(R.id.consumption);
		TextView note = (TextView) v.findViewById(R.id.note);
		View noteSeparator = v.findViewById(R.id.noteseparator);

		int carId = cursor.getInt(cursor
				.getColumnIndex("_id"));
		statsCalculator.setCarId(carId);
		float fuelConsumption;
		int nbrFillups;
		float totalMileage;

		int lengthUnit = cursor.getInt(cursor
				.getColumnIndexOrThrow("distance"));
		int volumeUnit = cursor.getInt(cursor
				.getColumnIndexOrThrow("volume"));
		int consumptionUnit = cursor
				.getInt(cursor
						.getColumnIndexOrThrow("consumption"));

		// Unit codes differ per car, so the formatter is reset for each row before any text is
		// produced.
		outputFormatter.setUnits(lengthUnit, volumeUnit, consumptionUnit);

		if (makemodel != null) {
			makemodel.setText(cursor.getString(cursor
					.getColumnIndex("make"))
					+ " "
					+ cursor.getString(cursor
							.getColumnIndex("model")));
		}

		if (units != null) {
			units.setText(outputFormatter.getLengthUnit() + ", "
					+ outputFormatter.getVolumeUnit() + ", "
					+ outputFormatter.getConsumptionUnit());
		}
		if (mileage != null) {
			totalMileage = statsCalculator.getTotalMileage();
			// Zero mileage hides the field instead of showing a zero distance.
			if (totalMileage > 0) {
				mileage.setText(outputFormatter.mileageOutput(totalMileage));
			} else {
				mileage.setVisibility(View.INVISIBLE);
			}
		}

		if (fillups != null) {

			nbrFillups = statsCalculator.getTotalFillUps();
			// With 0 or 1 fill-ups the count is hidden; it shows only from 2 upward.
			if (nbrFillups > 1) {
				fillups.setText(String.valueOf(nbrFillups) + " "
						+ context.getString(R.string.fill_ups));
			} else {
				fillups.setVisibility(View.INVISIBLE);
			}

		}
		if (consumption != null) {
			fuelConsumption = statsCalculator.getAverageFuelConsumption();
			// Only a negative average hides consumption; zero is still displayed.
			if (fuelConsumption >= 0) {
				consumption.setText(outputFormatter
						.fuelConsumptionOutput(fuelConsumption));
			} else {
				consumption.setVisibility(View.INVISIBLE);
			}

		}
		if (note != null) {
			String noteString = cursor.getString(cursor
					.getColumnIndex("note"));
			// The note and its separator become visible only for non-blank text; a null or
			// whitespace-only note leaves them as the layout defines.
			if (noteString != null) {
				noteString = noteString.trim();
				if (!noteString.equals("")) {
					noteSeparator.setVisibility(View.VISIBLE);
					note.setVisibility(View.VISIBLE);
					note.setText(noteString);
				}
			}

		}

		// The three statistics collapse to GONE only when all are hidden; if any one is shown, the
		// hidden ones stay INVISIBLE and keep their slot.
		if (mileage.getVisibility() == View.INVISIBLE
				&& fillups.getVisibility() == View.INVISIBLE
				&& consumption.getVisibility() == View.INVISIBLE) {
			mileage.setVisibility(View.GONE);
			fillups.setVisibility(View.GONE);
			consumption.setVisibility(View.GONE);
		}
		return v;
	}
}
