// This project's small replacement for the zoom view library: a view that draws its image at
// the zoom and pan of a ZoomState, keeping the image's aspect, and redraws when the state changes.
package com.zoom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();
    private final AspectQuotient aspectQuotient = new AspectQuotient();
    private Bitmap image;
    private ZoomState zoomState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        updateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = state;
        zoomState.addObserver(this);
        invalidate();
    }

    public AspectQuotient getAspectQuotient() {
        return aspectQuotient;
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateAspectQuotient();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || zoomState == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float shownWidth = width * zoomState.getZoomX(aspectQuotient.get());
        float shownHeight = height * zoomState.getZoomY(aspectQuotient.get());
        float left = width / 2 - zoomState.getPanX() * shownWidth;
        float top = height / 2 - zoomState.getPanY() * shownHeight;
        target.set(left, top, left + shownWidth, top + shownHeight);
        canvas.drawBitmap(image, null, target, paint);
    }

    private void updateAspectQuotient() {
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            aspectQuotient.update(getWidth(), getHeight(), image.getWidth(), image.getHeight());
        }
    }
}
