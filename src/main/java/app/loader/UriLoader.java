/*
 * Supplies image thumbnail streams for media store image Uris. handles accepts only such Uris.
 * buildLoadData returns an image ThumbFetcher keyed by the Uri when the width and height count as
 * a thumbnail size, and null for any other size.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads image thumbnails for media store {@link Uri}s when a thumbnail size is requested.
 */
public class UriLoader implements ModelLoader<Uri, InputStream> {
  private final Context context;

  /**
   * Factory for {@link UriLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

    private final Context context;

    public Factory(Context context) {
      this.context = context;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new UriLoader(context);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  public UriLoader(Context context) {
    // Keeps the application context, so a loader never holds the Activity or other context it was
    // built from.
    this.context = context.getApplicationContext();
  }

  @Override
  public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
    if (MediaStoreUtil.isThumbnailSize(width, height)) {
      return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
    }
    // Null tells the caller to fall back to other loaders for non-thumbnail sizes.
    return null;
  }

  @Override
  public boolean handles(Uri model) {
    return MediaStoreUtil.isMediaStoreImageUri(model);
  }
}
