/*
 * Turns GlideUrl models into load data whose fetcher streams the URL over HTTP, with the TIMEOUT
 * option passed to it as the timeout. The Factory owns one model cache of up to 500 entries and
 * hands that same cache to every loader it builds. Equal URLs requested through any of those
 * loaders therefore resolve to one shared GlideUrl instance, which becomes both the load data key
 * and the fetcher's URL.
 */
package app.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Loads {@link InputStream}s for {@link GlideUrl} models through an {@link HttpUrlFetcher}.
 */
public class HttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

  /**
   * 请求连接超时时间.
   */
  public static final Option<Integer> TIMEOUT =
      Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

  /**
   * May be null, in which case buildLoadData uses each model as given and caches nothing.
   */
  private final ModelCache<GlideUrl, GlideUrl> modelCache;

  /**
   * The default factory for {@link HttpGlideUrlLoader}s.
   */
  public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Created once per factory, so every loader returned by build shares it.
     */
    private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500);

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
      return new HttpGlideUrlLoader(modelCache);
    }

    @Override
    public void teardown() {
      // Do nothing.
    }

  }

  public HttpGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
    this.modelCache = modelCache;
  }

  @Override
  public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
    // Reuse an equal cached model, or cache this one if none is there yet.
    ModelCache<GlideUrl, GlideUrl> local = modelCache;
    GlideUrl url = model;
    if (local != null) {
      // Width and height are fixed at 0, so the lookup depends on the model alone and requests for
      // one URL at different sizes hit the same entry.
      url = local.get(model, 0, 0);
      if (url == null) {
        local.put(model, 0, 0, model);
        url = model;
      }
    }
    // TIMEOUT defaults to 2500, so options that never set it still yield 2500.
    int timeout = options.get(TIMEOUT);
    return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
  }

  @Override
  public boolean handles(GlideUrl model) {
    // Every GlideUrl is accepted.
    return true;
  }
}
