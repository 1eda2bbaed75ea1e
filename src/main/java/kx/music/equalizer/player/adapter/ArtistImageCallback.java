package kx.music.equalizer.player.adapter;

import android.content.Context;

import fetcher.ArtistImageFetcher;

/**
 * Keeps an artist image URL that the fetcher found in the default preferences under the trimmed
 * artist name, where ArtistAdapter looks first, and redraws the rows to show it.
 */
class ArtistImageCallback implements ArtistImageFetcher.Callback {

    private final ArtistAdapter adapter;
    private final String name;

    ArtistImageCallback(ArtistAdapter adapter, Context context, String name) {
        this.adapter = adapter;
        this.name = name;
    }

    @Override
    public void onImageFound(String url) {
        // No preferences or no URL means nothing is stored and the rows are not redrawn.
        if (adapter.prefs == null || url == null) {
            return;
        }
        // apply() updates the in-memory values at once, so the redraw already sees the URL.
        adapter.prefs.edit().putString(name.trim(), url).apply();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotFound() {
    }
}
