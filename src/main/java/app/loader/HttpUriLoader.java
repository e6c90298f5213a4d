package app.loader;

import android.net.Uri;

import load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles http and https URIs by wrapping the full URI string and delegating to the registry's
 * loader for AccessTokenManager.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

    private static final Set<String> SCHEMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("http", "https")));

    public static class HttpUriStreamFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry register) {
            return new HttpUriLoader<>(register.buildModelLoader(AccessTokenManager.class, InputStream.class));
        }

    }

    private final ModelLoader<AccessTokenManager, Data> glideUrlLoader;

    public HttpUriLoader(ModelLoader<AccessTokenManager, Data> modelLoader) {
        this.glideUrlLoader = modelLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        AccessTokenManager accessTokenManager = new AccessTokenManager(uri.toString());
        return glideUrlLoader.buildLoadData(accessTokenManager, width, height, options);
    }

    @Override
    public boolean handles(Uri uri) {
        // Exact, case-sensitive match on the scheme as written; a null scheme is rejected.
        return SCHEMES.contains(uri.getScheme());
    }
}
