package ch.velriza.fuellog;

/**
 * An activity whose car spinner lets the user pick a car must implement this, because a selection
 * casts the active activity to it.
 */
public interface CarSpinnerCallBack {
	// interface to be implemented by views (Activities) which needs to be
	// updated everytime a car is changed in a Spinner

	public void updateView(); // called by CarSpinner.register() after a car
								// change
}
