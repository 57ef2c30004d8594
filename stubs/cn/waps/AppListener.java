// A plain stand-in for the Waps (cn.waps) ad service, not the real SDK: the callback
// AppConnect.showOffers calls when the offer wall is closed.
package cn.waps;

public interface AppListener {
    void onOffersClose();
}
