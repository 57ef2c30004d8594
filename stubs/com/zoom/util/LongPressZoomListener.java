// This project's small replacement for the zoom view library: touch handling for
// ImageZoomView. One finger drags the image, two fingers pinch to zoom, and a long press
// followed by a vertical drag zooms about the pressed point (up zooms in).
package com.zoom.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressZoomListener implements View.OnTouchListener {
    public enum Mode {
        NAV,
        ZOOM,
        PINCH
    }

    // Zoom factor for a drag over the view's full height in long-press zoom.
    private static final float DRAG_ZOOM_RANGE = 20f;

    private final int touchSlop;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            setModeType(pressedView.getContext(), Mode.ZOOM);
        }
    };
    private DynamicZoomControl zoomControl;
    private Mode mode = Mode.NAV;
    private View pressedView;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public LongPressZoomListener(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setZoomControl(DynamicZoomControl control) {
        zoomControl = control;
    }

    public void setModeType(Context context, Mode newMode) {
        mode = newMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = Mode.NAV;
                dragging = false;
                downX = x;
                downY = y;
                pressedView = v;
                v.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                v.removeCallbacks(longPress);
                mode = Mode.PINCH;
                lastSpan = 0f;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() > 2) {
                    lastSpan = 0f;
                } else {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    x = event.getX(remaining);
                    y = event.getY(remaining);
                    mode = Mode.NAV;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float width = v.getWidth();
                float height = v.getHeight();
                if (mode == Mode.PINCH) {
                    float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    if (lastSpan > 0f) {
                        float midX = (event.getX(0) + event.getX(1)) / 2;
                        float midY = (event.getY(0) + event.getY(1)) / 2;
                        zoomControl.zoom(span / lastSpan, midX / width, midY / height);
                    }
                    lastSpan = span;
                } else if (mode == Mode.ZOOM) {
                    float factor = (float) Math.pow(DRAG_ZOOM_RANGE, (lastY - y) / height);
                    zoomControl.zoom(factor, downX / width, downY / height);
                } else {
                    if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                        dragging = true;
                        v.removeCallbacks(longPress);
                    }
                    if (dragging) {
                        zoomControl.pan((lastX - x) / width, (lastY - y) / height);
                    }
                }
                break;
            default:
                v.removeCallbacks(longPress);
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
