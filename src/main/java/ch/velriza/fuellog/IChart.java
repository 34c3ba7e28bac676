/*
 * Declares the chart contract: build a view for one car's data.
 */
package ch.velriza.fuellog;

import android.content.Context;

import org.achartengine.GraphicalView;

public interface IChart {
	public GraphicalView execute(Context context, long carId);
}
