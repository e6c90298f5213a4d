/*
 * Glide loader that returns the model object itself as the loaded data, so a value already in
 * memory can go through Glide's decoding without any fetch. One shared loader and one shared
 * factory serve every type through unchecked casts. This works because neither holds state tied to
 * the type parameter.
 */
package app.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;

public class IdentityModelLoader<Model> implements ModelLoader<Model, Model> {

   private static final IdentityModelLoader<?> INSTANCE = new IdentityModelLoader<>();

    @Deprecated
    public IdentityModelLoader() {
    }

    @SuppressWarnings("unchecked")
   public static <T> IdentityModelLoader<T> getInstance() {
      return (IdentityModelLoader<T>) INSTANCE;
   }

    /**
     * Accepts every model, so which models reach it depends only on the model and data classes it
     * is registered for.
     */
    @Override
    public boolean handles(Model model) {
        return true;
    }

    /**
     * The model is its own cache key, so its equals and hashCode decide cache hits.
     */
    @Override
    public LoadData<Model> buildLoadData(Model model, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(model), new IdentityDataFetcher<>(model));
    }

    private static class IdentityDataFetcher<Model> implements DataFetcher<Model> {

      private final Model model;

       IdentityDataFetcher(Model model) {
         this.model = model;
       }

      /**
       * Delivers the model at once on the calling thread, so cancel and cleanup have nothing to
       * stop or free.
       */
      @Override
      public void loadData(Priority priority, DataCallback<? super Model> callback) {
        callback.onDataReady(model);
      }

      @Override
      public void cleanup() {
        // Do nothing.
      }

      @Override
      public void cancel() {
        // Do nothing.
      }

      /**
       * LOCAL, since no I/O takes place.
       */
      @Override
      public DataSource getDataSource() {
        return DataSource.LOCAL;
      }

      /**
       * Uses the model's runtime class, so a null model throws NullPointerException here.
       */
      @Override
      @SuppressWarnings("unchecked")
      public Class<Model> getDataClass() {
        return (Class<Model>) model.getClass();
      }
   }

   public static class IdentityModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
      private static final IdentityModelLoaderFactory<?> INSTANCE = new IdentityModelLoaderFactory<>();

      @Deprecated
      public IdentityModelLoaderFactory() {
      }

      @SuppressWarnings("unchecked")
      public static <T> IdentityModelLoaderFactory<T> getInstance() {
         return (IdentityModelLoaderFactory<T>) INSTANCE;
      }

       @Override
       public ModelLoader<Model, Model> build(MultiModelLoaderFactory registry) {
         return IdentityModelLoader.getInstance();
       }

       @Override
       public void teardown() {
           // Do nothing.
       }
     }
}
