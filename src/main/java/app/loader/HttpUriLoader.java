/*
 * Lets Glide load http and https Uris by converting them to GlideUrl and handing them to the
 * GlideUrl loader held by the registry, which decides how the download is done.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles http and https URIs by wrapping the full URI string and delegating to the registry's
 * loader for GlideUrl.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

    private static final Set<String> SCHEMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("http", "https")));

    /**
     * Looks up the registry's GlideUrl-to-InputStream loader once, when the loader is built, and
     * wraps it.
     */
    public static class HttpUriStreamFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory register) {
            return new HttpUriLoader<>(register.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

    }

    private final ModelLoader<GlideUrl, Data> glideUrlLoader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> modelLoader) {
        this.glideUrlLoader = modelLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        // Uses the Uri's full string form, query included, and passes width, height and options
        // through unchanged.
        GlideUrl accessTokenManager = new GlideUrl(uri.toString());
        return glideUrlLoader.buildLoadData(accessTokenManager, width, height, options);
    }

    /**
     * Matching is case-sensitive: "HTTPS" is rejected, and so is a Uri without a scheme.
     */
    @Override
    public boolean handles(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }
}
