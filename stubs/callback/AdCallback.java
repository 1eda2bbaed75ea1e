package callback;

/** Stand-in for the music base library's interstitial-ad callback (not served): told when the ad is over. */
public interface AdCallback {

    void onFinish();
}
