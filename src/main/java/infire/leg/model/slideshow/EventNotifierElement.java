package infire.leg.model.slideshow;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the number of unread SMS, centred over its frame, in the tag's color and size (layout
 * pixels or "%" of the element's height); nothing while there are none. The count follows the
 * SMS content as it changes.
 */
public final class EventNotifierElement extends Effect {

	private static final Uri SMS = Uri.parse("content://sms");

	private static final Uri INBOX = Uri.parse("content://sms/inbox");

	/** What is counted, as the observer names it. */
	String name = "sms";

	volatile int unreadCount;

	private ContentChangeObserver observer;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public EventNotifierElement(String tag) {
		super(tag);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		String color = parser.getAttributeValue(null, "color");
		String size = parser.getAttributeValue(null, "size");
		super.load(engine, parser, index);
		textPaint.setColor(color == null ? Color.WHITE : Integer.decode(color) | 0xFF000000);
		textPaint.setTextSize(dimension(size, height, height / 2));
		return true;
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		if ("frame".equalsIgnoreCase(tag)) {
			addFrame(new Frame(this, 0, parser));
			return true;
		}
		return false;
	}

	@Override
	public final void prepare() {
		observer = new ContentChangeObserver(this);
		audioHub.getContext().getContentResolver().registerContentObserver(SMS, true, observer);
		updateUnreadCount();
	}

	@Override
	public final void dispose() {
		if (observer != null) {
			audioHub.getContext().getContentResolver().unregisterContentObserver(observer);
		}
	}

	/** Counts the unread messages in the inbox; none when there is no SMS content. */
	final void updateUnreadCount() {
		Cursor cursor = audioHub.getContext().getContentResolver().query(INBOX, new String[] {"_id"}, "read = 0", null, null);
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
