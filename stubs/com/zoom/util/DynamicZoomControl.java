// This project's small replacement for the zoom view library: changes a ZoomState by zooming
// about a point and panning, keeping the zoom in range and the pan within the image.
package com.zoom.util;

import java.util.Observable;
import java.util.Observer;

public class DynamicZoomControl implements Observer {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 16f;

    private final ZoomState zoomState = new ZoomState();
    private AspectQuotient aspectQuotient;

    public ZoomState getZoomState() {
        return zoomState;
    }

    public void setAspectQuotient(AspectQuotient quotient) {
        if (aspectQuotient != null) {
            aspectQuotient.deleteObserver(this);
        }
        aspectQuotient = quotient;
        aspectQuotient.addObserver(this);
    }

    // Zooms by factor, keeping the image point under (x, y) in place; x and y are fractions of
    // the view's width and height.
    public void zoom(float factor, float x, float y) {
        float quotient = aspectQuotient.get();
        float oldZoomX = zoomState.getZoomX(quotient);
        float oldZoomY = zoomState.getZoomY(quotient);
        zoomState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomState.getZoom() * factor)));
        float newZoomX = zoomState.getZoomX(quotient);
        float newZoomY = zoomState.getZoomY(quotient);
        zoomState.setPanX(zoomState.getPanX() + (x - 0.5f) * (1f / oldZoomX - 1f / newZoomX));
        zoomState.setPanY(zoomState.getPanY() + (y - 0.5f) * (1f / oldZoomY - 1f / newZoomY));
        limitPan();
    }

    // Moves the view's centre over the image by dx, dy (fractions of the view's width and height).
    public void pan(float dx, float dy) {
        float quotient = aspectQuotient.get();
        zoomState.setPanX(zoomState.getPanX() + dx / zoomState.getZoomX(quotient));
        zoomState.setPanY(zoomState.getPanY() + dy / zoomState.getZoomY(quotient));
        limitPan();
    }

    @Override
    public void update(Observable observable, Object data) {
        limitPan();
    }

    private void limitPan() {
        float quotient = aspectQuotient.get();
        zoomState.setPanX(limit(zoomState.getPanX(), zoomState.getZoomX(quotient)));
        zoomState.setPanY(limit(zoomState.getPanY(), zoomState.getZoomY(quotient)));
        zoomState.notifyObservers();
    }

    // An image smaller than the view stays centred; a larger one keeps its edges outside the view.
    private static float limit(float pan, float shownFraction) {
        if (shownFraction <= 1f) {
            return 0.5f;
        }
        float margin = 0.5f / shownFraction;
        return Math.max(margin, Math.min(1f - margin, pan));
    }
}
