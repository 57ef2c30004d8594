// A plain stand-in for the StartApp (com.startapp.android.publish) ad service, not the real SDK:
// the loaded ad handed to AdEventListener; it carries nothing.
package com.startapp.android.publish;

public class Ad {
    Ad() {
    }
}
