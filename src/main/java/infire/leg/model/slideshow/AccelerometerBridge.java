/*
 * Sensor listener that stores each new reading's values array on the target CompassElement,
 * replacing the previous one; accuracy changes are ignored.
 */
package infire.leg.model.slideshow;

import android.hardware.SensorListener;

final class AccelerometerBridge implements SensorListener 
{    
    AccelerometerBridge( CompassElement target )
    {
        this.target = target;
    }
    
	public final void onAccuracyChanged(int sensor, int accuracy) 
	{
	}

	public final void onSensorChanged(int sensor, float[] values) 
	{
	    target.values = values;
	}
	
	
	private CompassElement target;
}
