package infire.leg.model.slideshow;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the number of unread SMS, centred over its frame, in the tag's color and size (layout
 * pixels or "%" of the layout's height); nothing while there are none. The count follows the
 * SMS content as it changes.
 */
public final class EventNotifierElement extends Effect {

	private static final Uri SMS = Uri.parse("content://sms");

	private static final Uri INBOX = Uri.parse("content://sms/inbox");

	/** What is counted, as the observer names it. */
	String name = "sms";

	volatile int unreadCount;

	private ContentChangeObserver observer;

	private Paint textPaint;

	public EventNotifierElement(String tag) {
		super(tag);
	}

	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		textPaint = textPaint(parser);
		textPaint.setTextAlign(Paint.Align.CENTER);
		return super.load(engine, parser, index);
	}

	@Override
	public final void prepare() {
		observer = new ContentChangeObserver(this);
		engine.getContext().getContentResolver().registerContentObserver(SMS, true, observer);
		updateUnreadCount();
	}

	@Override
	public final void dispose() {
		if (observer != null) {
			engine.getContext().getContentResolver().unregisterContentObserver(observer);
		}
	}

	/** Counts the unread messages in the inbox; none when there is no SMS content. */
	final void updateUnreadCount() {
		Cursor cursor = engine.getContext().getContentResolver().query(INBOX, new String[] {"_id"}, "read = 0", null, null);
		unreadCount = cursor == null ? 0 : cursor.getCount();
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		int count = unreadCount;
		if (count > 0) {
			super.draw(canvas, paint);
			Rect rect = getRect();
			canvas.drawText(String.valueOf(count), rect.exactCenterX(), rect.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

} // EventNotifierElement
