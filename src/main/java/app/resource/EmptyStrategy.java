/*
 * Decider that never asks for a retry. Its shared factory hands out one shared instance, whatever
 * the data source or first-resource flag.
 */
package app.resource;

import com.bumptech.glide.load.DataSource;

public class EmptyStrategy<R> implements Decider<R> {

    static final EmptyStrategy<?> EMPTY = new EmptyStrategy<>();

    private static final ResultFactory<?> DEFAULT_FACTORY = new DefaultFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> ResultFactory<R> factory() {
        // The unchecked cast works because neither class keeps any value of type R.
        return (ResultFactory<R>) DEFAULT_FACTORY;
    }

    @Override
    public boolean shouldRetry(R resource, ResourceCallback cb) {
        return false;
    }

    public static class DefaultFactory<R> implements ResultFactory<R> {
        @Override
        public Decider<R> create(DataSource dataSource, boolean isFirstResource) {
            return (Decider<R>) EMPTY;
        }
    }
}
