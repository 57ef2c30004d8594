/*
 * Runnable that passes a bitmap made from the element's current image to setRenderBitmap every 100
 * ms while the element runs, then passes it once with false and recycles it.
 */
package infire.leg.model.slideshow;

import android.graphics.Bitmap;

final class BitmapRenderTask implements Runnable {

    private PhotoElement element;

    BitmapRenderTask(PhotoElement element) {
        this.element = element;
    }

    @Override
    public final void run() {
        Bitmap bmp = Bitmap.createBitmap(element.bitmaps[element.currentIndex]);

        if (bmp != null) {
            // keep rendering while the element is running
            while (element.running) {
                element.setRenderBitmap(bmp, true);

                try {
                    Thread.sleep(100);
                } catch (Exception ignore) {
                }
            }

            // final render, then recycle
            element.setRenderBitmap(bmp, false);
            bmp.recycle();
        }
    }

} // BitmapRenderTask
