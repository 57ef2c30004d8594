/*
 * Runs after a progress dialog: it dismisses that dialog, then either shows a notice dialog or
 * finishes the activity at once.
 */
package infire.leg.model.slideshow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

final class ExitDialogTask implements Runnable {

    private final ProgressDialog progressDialog;

    private final Activity activity;

    private HostActivity host;

    ExitDialogTask(HostActivity host, ProgressDialog progressDialog, Activity activity) {
        this.host = host;
        this.progressDialog = progressDialog;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Dismiss failures are ignored, for example when the dialog's window is already gone,
            // so the exit path still runs.
            progressDialog.dismiss();
        }
        catch (Exception ignore) {
        }

        // show the notice dialog unless licensed, in debug mode or the service is running
        if (!OslwEngine.debugMode && !Utils.isLicensed(activity) && LiveService.getInstance() == null) {
            // The dialog is not cancelable, so the back key cannot close it; only the OK button,
            // handled by FinishActivityListener, leaves it.
            AlertDialog msgDialog = new AlertDialog.Builder(activity).setCancelable(false).create();
            msgDialog.setMessage(activity.getString(R.string.nolicense));
            msgDialog.setTitle(activity.getString(R.string.app_name));
            msgDialog.setIcon(R.drawable.ic_launcher);
            msgDialog.setButton(activity.getString(android.R.string.ok), new FinishActivityListener(this, activity));
            msgDialog.show();
        }
        else {
            activity.finish(); // destroy this activity
        }
    }

} // ExitDialogTask
