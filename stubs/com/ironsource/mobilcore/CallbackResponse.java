// A plain stand-in for the MobileCore (com.ironsource.mobilcore) ad service, not the real SDK:
// the callback MobileCore.showOfferWall calls when the offer wall is closed.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE {
        CLOSED
    }

    void onConfirmation(TYPE type);
}
