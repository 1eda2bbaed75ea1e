package app.ads;

/** Stand-in for the maker's ads library's display listener (not served): an interstitial shown, then closed. */
public interface AdDisplayListener {

    void onAdShown();

    void onAdFinished();
}
