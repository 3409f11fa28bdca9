// Stand-in for the Nordic nRF Toolbox device firmware update screen (the device update is not rebuilt).
package no.nordicsemi.android.nrftoolbox.dfu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.TextView;

import java.io.File;

/** Checks for the firmware file, says so in one line and closes: RESULT_OK when it exists. */
public class DfuActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File firmware = new File(Environment.getExternalStorageDirectory(), "kzy/firmware/application.hex");
		boolean found = firmware.exists();
		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(found ? "Firmware update: " + firmware.getPath() : "Firmware file missing: " + firmware.getPath());
		setContentView(text);
		setResult(found ? RESULT_OK : RESULT_CANCELED);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}
}
