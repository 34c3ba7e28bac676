/*
 * Builds one row per cost entry from a cost cursor, inflating a fresh view each time and
 * formatting title, date, odometer reading, amount and note through the shared OutputFormatter.
 * The -1 marker stored for a blank odometer or cost hides that field, and when both are blank the
 * row drops the two fields entirely. A note and its separator appear only when the note has
 * non-blank text.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class CostsCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private int layout;
	private OutputFormatter outputFormatter;

	public CostsCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, long carId) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
		this.outputFormatter = OutputFormatter.getInstance(context);
	}

	@Override
	// need to override getView to be able to change the text output format
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layout, parent, false);

		int columnIndex;
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView date = (TextView) v.findViewById(R.id.date);
		TextView mileageTV = (TextView) v.findViewById(R.id.mileage);
		TextView costs = (TextView) v.findViewById(R.id.costs);
		TextView note = (TextView) v.findViewById(R.id.note);
		View noteSeparator = v.findViewById(R.id.noteseparator);		

		// Both start at -1 so that a field missing from the layout counts as blank in the collapse
		// check below.
		float costsFloat = -1;
		float mileageFloat = -1;

		Calendar cal = Calendar.getInstance();
		if (title != null) {
			title.setText(cursor.getString(cursor
					.getColumnIndex("title")));
		}
		if (date != null) {
			columnIndex = cursor.getColumnIndex("date");
			String dateString = cursor.getString(columnIndex);
			// The stored date string is parsed into a fresh Calendar and reformatted for display.
			DateHelper.string2Date(cal, dateString);
			date.setText(outputFormatter.dateOutput(cal));
		}
		if (mileageTV != null) {
			mileageFloat = cursor.getFloat(cursor
					.getColumnIndex("mileage"));
			// -1 marks a blank odometer; the field is hidden but keeps its slot.
			if (mileageFloat == -1) {
				mileageTV.setVisibility(View.INVISIBLE);
			} else {
				mileageTV.setText(outputFormatter.mileageOutput(mileageFloat));
			}
		}

		if (costs != null) {
			costsFloat = cursor.getFloat(cursor
					.getColumnIndex("costs"));
			if (costsFloat == -1) {
				costs.setVisibility(View.INVISIBLE);
			} else {
				costs.setText(outputFormatter.costsOutput(costsFloat));
			}
		}
		// When both are blank they become GONE so the row shrinks; for example, a cost with only a
		// title and a date leaves no empty gap for them.
		if (mileageFloat == -1 && costsFloat == -1) {
			if (mileageTV != null)
				mileageTV.setVisibility(View.GONE);
			if (costs != null)
				costs.setVisibility(View.GONE);
		}

		if (note != null) {
			String noteString = cursor.getString(cursor
					.getColumnIndex("note"));
			if (noteString != null) {
				noteString = noteString.trim();
				if (!noteString.equals("")) {
					noteSeparator.setVisibility(View.VISIBLE);
					note.setVisibility(View.VISIBLE);
					note.setText(noteString);
				}
			}
		}
		return v;
	}
}
