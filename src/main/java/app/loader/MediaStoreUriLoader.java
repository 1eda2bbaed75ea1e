/*
 * Supplies video thumbnail streams for media store video Uris. A request gets load data only when
 * the requested size counts as a thumbnail size and the options set VideoDecoder.TARGET_FRAME to
 * -1. In that case a video ThumbFetcher is returned, keyed by the Uri itself; in every other case
 * the result is null.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.signature.ObjectKey;

public class MediaStoreUriLoader implements ModelLoader<Uri, InputStream> {

  private final Context context;

  public MediaStoreUriLoader(Context context) {
    // Keeps the application context rather than the caller's, for example an Activity.
    this.context = context.getApplicationContext();
  }

  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
    private final Context context;

    public Factory(Context context) {
      // Stored as given; the loader constructor converts it to the application context.
      this.context = context;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(
      MultiModelLoaderFactory multiFactory) {
      return new MediaStoreUriLoader(context);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  private boolean isUnknownLength(Options options) {
    Long length = options.get(VideoDecoder.TARGET_FRAME);
    // A null result means the option is unset, which counts as not unknown; the null check must
    // come first because unboxing null for the comparison would throw.
    return length != null && length == -1L;
  }

  @Override
  public LoadData<InputStream> buildLoadData(Uri uri, int width, int height,
                                             Options options) {
    if (MediaStoreUtil.isThumbnailSize(width, height) && isUnknownLength(options)) {
      return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
    }
    // Null tells the caller this loader has no load data for the request.
    return null;
  }

  @Override
  public boolean handles(Uri uri) {
    return MediaStoreUtil.isMediaStoreVideoUri(uri);
  }
}
