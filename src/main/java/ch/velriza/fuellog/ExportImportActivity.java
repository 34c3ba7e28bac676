/*
 * Shows the export and import screen and starts ExportActivity or ImportActivity from its two
 * buttons; it reads and writes no data itself.
 */
package ch.velriza.fuellog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Explains export and import and leads to the activity of each.
 */
public class ExportImportActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_import);
		setTitle(R.string.menu_export_import);

		Button exportButton = (Button) findViewById(R.id.export_button);
		exportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Started without waiting for a result; this screen stays underneath and returns
				// when Back is pressed.
				startActivity(new Intent(view.getContext(), ExportActivity.class));
			}
		});

		Button importButton = (Button) findViewById(R.id.import_button);
		importButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(view.getContext(), ImportActivity.class));
			}
		});
	}
}
