/*
 * Spinner adapter whose item and drop-down views show make and model, joined by a space, in the
 * TextView whose id is passed as field.
 */
package ch.velriza.fuellog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class CarsCursorAdapterSpinner extends ResourceCursorAdapter {
	// auxiliary class for the spinner adatper for the car selection list
	// constructed from a car cursor

	private int mColMake;
	private int mColModel;
	private int field;

	CarsCursorAdapterSpinner(Context context, int layout, int field,
			Cursor cursor) {
		super(context, layout, cursor);
		// Column indexes are read once from the constructor's cursor, so any cursor swapped in
		// later needs the same column layout.
		mColMake = cursor.getColumnIndex("make");
		mColModel = cursor.getColumnIndex("model");
		this.field = field;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv = (TextView) view.findViewById(field);
		tv.setText(cursor.getString(this.mColMake) + " "
				+ cursor.getString(this.mColModel));
	}
}
