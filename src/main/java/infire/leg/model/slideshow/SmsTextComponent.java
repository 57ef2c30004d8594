package infire.leg.model.slideshow;

import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the last SMS received: its sender (the contact's name when there is one) over its body,
 * in the tag's color and size (layout pixels or "%" of the element's height), over its frame if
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

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SmsTextComponent(String tag) {
		super(tag);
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
	public final boolean parseTag(String name, XmlPullParser parser) {
		if ("frame".equalsIgnoreCase(name)) {
			addFrame(new Frame(this, 0, parser));
			return true;
		}
		return false;
	}

	@Override
	public final void prepare() {
		receiver = new SmsReceiver(this);
		audioHub.getContext().registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public final void dispose() {
		if (receiver != null) {
			audioHub.getContext().unregisterReceiver(receiver);
		}
	}

	/** Shows the message SmsReceiver has just set. */
	final void notifyDatachanged() {
		lines = new String[] {sender, body};
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		super.draw(canvas, paint);
		String[] shown = lines;
		if (shown == null) {
			return;
		}
		Rect rect = getRect();
		canvas.save();
		canvas.clipRect(rect);
		for (int i = 0; i < shown.length; i++) {
			canvas.drawText(shown[i], rect.left, rect.top + (i + 1) * textPaint.getTextSize(), textPaint);
		}
		canvas.restore();
	}

} // SmsTextComponent
