/*
 * Dialog click listener that closes the activity it was built with, whatever button of whichever
 * dialog was pressed.
 */
package infire.leg.model.slideshow;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The OK of ExitDialogTask's notice: finishes the activity.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

	private final ExitDialogTask task;

	private final Activity activity;

	FinishActivityListener(ExitDialogTask task, Activity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so any button ends the activity.
		activity.finish();
	}
}
