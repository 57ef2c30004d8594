package infire.leg.model.slideshow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.SensorManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * A compass: the dial frame turned against the orientation sensor's azimuth about its centre, so
 * that it keeps pointing north, under a fixed cover frame.
 */
public final class CompassElement extends Effect {

	/** The orientation sensor's last values, azimuth first, as AccelerometerBridge hands them on. */
	float[] values = new float[3];

	private String[] compassTags = {"dial", "cover"};

	private SensorManager sensorManager;

	private AccelerometerBridge listener;

	public CompassElement(String name) {
		super(name);
	}

	@Override
	public final void prepare() {
		sensorManager = (SensorManager) engine.getContext().getSystemService(Context.SENSOR_SERVICE);
		listener = new AccelerometerBridge(this);
		sensorManager.registerListener(listener, SensorManager.SENSOR_ORIENTATION, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public final void dispose() {
		// A load that failed before prepare registered nothing.
		if (sensorManager != null) {
			sensorManager.unregisterListener(listener);
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		Rect rect = getRect();
		for (int i = 0; i < frameCount(); i++) {
			Frame frame = getFrame(i);
			canvas.save();
			if (frame.getType() == 0) {
				Rect bounds = frame.getBounds();
				canvas.rotate(-values[0], rect.left + bounds.exactCenterX() * getScale(), rect.top + bounds.exactCenterY() * getScale());
			}
			drawFrame(frame, canvas);
			canvas.restore();
		}
	}

	@Override
	public final boolean parseTag(String tag, XmlPullParser parser) {
		int idx = Utils.indexOf(tag, compassTags);
		if (idx >= 0) {
			addFrame(new Frame(this, idx, parser));
			return true;
		}
		return false;
	}

} // CompassElement
