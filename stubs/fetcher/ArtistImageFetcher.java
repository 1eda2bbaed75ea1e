/*
 * Stand-in for an artist image fetcher that looks an artist's picture up on a web service, which
 * can't be had here: it finds nothing, so every artist keeps the default icon.
 */
package fetcher;

import android.content.Context;

import fetcher.request.ArtistImageRequest;

public class ArtistImageFetcher {

    /** Told the image URL found for the request's artist, or that none was found. */
    public interface Callback {
        void onImageFound(String url);

        void onNotFound();
    }

    private static ArtistImageFetcher instance;

    public static synchronized ArtistImageFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ArtistImageFetcher();
        }
        return instance;
    }

    public void fetch(ArtistImageRequest request, Callback callback) {
        callback.onNotFound();
    }
}
