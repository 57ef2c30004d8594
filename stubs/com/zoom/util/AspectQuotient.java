// This project's small replacement for the zoom view library: the image's aspect ratio over the
// view's, kept up to date by ImageZoomView and observed by DynamicZoomControl.
package com.zoom.util;

import java.util.Observable;

public class AspectQuotient extends Observable {
    private float value = 1f;

    public float get() {
        return value;
    }

    void update(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
        float quotient = (imageWidth / imageHeight) / (viewWidth / viewHeight);
        if (quotient != value) {
            value = quotient;
            setChanged();
            notifyObservers();
        }
    }
}
