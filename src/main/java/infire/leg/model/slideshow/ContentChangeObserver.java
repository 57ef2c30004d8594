package infire.leg.model.slideshow;

import android.database.ContentObserver;

/**
 * Forwards every content change notification to its EventNotifierElement by calling
 * updateUnreadCount. The null passed to super means no Handler is used for delivery.
 */
final class ContentChangeObserver extends ContentObserver {

    private EventNotifierElement owner;

    public ContentChangeObserver(EventNotifierElement owner) {
        super(null);
        this.owner = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        owner.updateUnreadCount();
    }

} // ContentChangeObserver
