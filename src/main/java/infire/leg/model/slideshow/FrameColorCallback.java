/*
 * Single-method callback that receives a color as one int value.
 */
package infire.leg.model.slideshow;

public interface FrameColorCallback
{
    void onColorChanged( int rgbValue );
}
