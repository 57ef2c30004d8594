package infire.leg.model.slideshow;

import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the last SMS received: its sender (the contact's name when there is one) over its body,
 * in the tag's color and size (layout pixels or "%" of the layout's height), over its frame if
 * it has one.
 */
public final class SmsTextComponent extends Effect {

	/** The sender's number; SmsReceiver sets it, then sender and body. */
	String text;

	/** The sender's contact name, or the number. */
	String sender;

	String body;

	/** The sender and body shown, taken together once a message is in. */
	private volatile String[] lines;

	private SmsReceiver receiver;

	private Paint textPaint;

	public SmsTextComponent(String tag) {
		super(tag);
	}

	@Override
	public final boolean load(OslwEngine engine, XmlPullParser parser, int index) throws Exception {
		textPaint = textPaint(parser);
		return super.load(engine, parser, index);
	}

	@Override
	public final void prepare() {
		// Registered here and removed in dispose.
		receiver = new SmsReceiver(this);
		engine.getContext().registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public final void dispose() {
		if (receiver != null) {
			try {
				// A second dispose finds the receiver no longer registered.
				engine.getContext().unregisterReceiver(receiver);
			}
			catch (Exception ignore) {
			}
		}
	}

	/** Shows the message SmsReceiver has just set. */
	final void notifyDatachanged() {
		// Both lines go into one new array published through the volatile field, so draw never
		// mixes one message's sender with another's body.
		lines = new String[] {sender, body};
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		// Read once, since lines may be replaced while drawing.
		String[] shown = lines;
		if (shown == null) {
			return;
		}
		Rect rect = getRect();
		canvas.save();
		canvas.clipRect(rect);
		for (int i = 0; i < shown.length; i++) {
			// Each baseline sits one text size below the last: with size 30, at 30 and 60 below
			// the top.
			canvas.drawText(shown[i], rect.left, rect.top + (i + 1) * textPaint.getTextSize(), textPaint);
		}
		canvas.restore();
	}

} // SmsTextComponent
