package infire.leg.model.slideshow;

import android.content.DialogInterface;

/**
 * Dialog click listener whose onClick does nothing, for buttons that need only the dialog's own
 * closing behaviour.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {

    private HostActivity holder;

    EmptyClickListener(HostActivity holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

} // EmptyClickListener
