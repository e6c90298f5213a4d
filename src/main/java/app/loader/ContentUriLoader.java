/*
 * Lets Glide load images from file, android.resource and content Uris through a ContentResolver.
 * Each of the three nested factories builds a ContentUriLoader with itself as the
 * UriFetcherFactory. The scheme check is therefore shared and only the fetcher differs:
 * InputStream, ParcelFileDescriptor or AssetFileDescriptor. Glide asks handles first and calls
 * buildLoadData only for accepted Uris.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ContentUriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * A Uri with no scheme has a null scheme, which the set does not contain, so such Uris are
     * rejected.
     */
    private static final Set<String> SCHEME_WHITELIST = Collections.unmodifiableSet(
            new HashSet<>(
                    Arrays.asList(ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE,
                            ContentResolver.SCHEME_CONTENT)));

    /**
     * Chooses which Glide local-Uri fetcher reads the data; each factory below implements it for
     * its own data type.
     */
    public interface UriFetcherFactory<Data> {
        DataFetcher<Data> buildFetcher(Uri uri);
    }

    private final UriFetcherFactory<Data> fetcherFactory;

    public ContentUriLoader(UriFetcherFactory<Data> fetcherFactory) {
        this.fetcherFactory = fetcherFactory;
    }

    /**
     * The key is the Uri alone, so width, height and options affect neither the key nor the
     * fetcher.
     */
    @Override
    public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(uri), fetcherFactory.buildFetcher(uri));
    }

    /**
     * Matching is exact, so an upper-case "CONTENT" scheme is not handled.
     */
    @Override
    public boolean handles(Uri uri) {
        return SCHEME_WHITELIST.contains(uri.getScheme());
    }

    public static class ContentStreamFactory
            implements ModelLoaderFactory<Uri, InputStream>, UriFetcherFactory<InputStream> {

        private final ContentResolver contentResolver;

        public ContentStreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory registry) {
            return new ContentUriLoader<>(this);
        }

        /**
         * Each factory holds only the ContentResolver it was given, so teardown has nothing to
         * release.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }

        /**
         * Reads the Uri as a stream through the ContentResolver when Glide runs the fetch.
         */
        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

    }

    public static class ContentParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, UriFetcherFactory<ParcelFileDescriptor> {

        private final ContentResolver contentResolver;

        public ContentParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        /**
         * Reads the same kinds of Uri as a ParcelFileDescriptor instead of a stream.
         */
        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }

    }

    public static final class ContentAssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            ContentUriLoader.UriFetcherFactory<AssetFileDescriptor> {
        private final ContentResolver contentResolver;

        public ContentAssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory registry) {
            return new ContentUriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        /**
         * Reads the Uri as an AssetFileDescriptor through the same ContentResolver.
         */
        @Override
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }
    }
}
