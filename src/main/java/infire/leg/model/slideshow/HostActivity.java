package infire.leg.model.slideshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Holds the dialogs: shows a progress dialog while the engine prepares its files, then hands over
 * to ExitDialogTask.
 */
public class HostActivity extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadlwp));
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.hide), new EmptyClickListener(this));
		progressDialog.show();
		// OslwEngine.init reads assets and creates directories, so it runs off the UI thread. The
		// dialog hand-over is posted back with runOnUiThread because views may only be touched
		// there.
		new Thread() {
			@Override
			public void run() {
				OslwEngine.init(HostActivity.this);
				runOnUiThread(new ExitDialogTask(HostActivity.this, progressDialog, HostActivity.this));
			}
		}.start();
	}
}
