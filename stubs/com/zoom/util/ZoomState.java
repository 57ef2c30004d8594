// This project's small replacement for the zoom view library: the zoom level and the pan
// position (the image point, as fractions 0..1 of its width and height, shown at the view's
// centre). Setters mark the state changed; notifyObservers tells the view to redraw.
package com.zoom.util;

import java.util.Observable;

public class ZoomState extends Observable {
    private float panX = 0.5f;
    private float panY = 0.5f;
    private float zoom = 1f;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }

    // Shown image width as a fraction of the view width; at zoom 1 the image fits the view.
    float getZoomX(float aspectQuotient) {
        return zoom * Math.min(1f, aspectQuotient);
    }

    // Shown image height as a fraction of the view height.
    float getZoomY(float aspectQuotient) {
        return zoom * Math.min(1f, 1f / aspectQuotient);
    }
}
