package live.sobey.com.live.ui.activity;

/**
 * The quality and rate choices the recording screen hands over a configuration change.
 */
public class MyDataObject {

    private String quality;
    private String rate;

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
