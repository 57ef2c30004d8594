// A plain stand-in for the Waps (cn.waps) ad service, not the real SDK: the placeholder ad
// that AppConnect.initAdInfo prepares.
package cn.waps;

public class AdInfo {
    private final String adId;
    private final String adName;
    private final String adText;

    AdInfo(String adId, String adName, String adText) {
        this.adId = adId;
        this.adName = adName;
        this.adText = adText;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdText() {
        return adText;
    }
}
