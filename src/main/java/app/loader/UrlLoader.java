/*
 * Adapts java.net.URL models to whichever loader is registered for GlideUrl. Each URL is wrapped
 * in a GlideUrl, and the size and options are handed on unchanged.
 */
package app.loader;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A simple {@link ModelLoader} for translating {@link URL} objects into {@link InputStream}s.
 */
public class UrlLoader implements ModelLoader<URL, InputStream> {

  private final ModelLoader<GlideUrl, InputStream> urlLoader;

  public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
    return urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
  }

  @Override
  public boolean handles(URL model) {
    // Every URL is accepted; whether it can actually be loaded is decided by the wrapped GlideUrl
    // loader.
    return true;
  }

  /**
   * Factory for loading {@link InputStream}s from {@link URL}s.
   */
  public static class Factory implements ModelLoaderFactory<URL, InputStream> {
    @Override
    public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Looks up the registered GlideUrl-to-InputStream loader, so the fetching itself is done by
      // that loader.
      return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }

  }
}
