/*
 * Creates a Decider for a Glide data source and a flag for whether the resource is the first one.
 */
package app.resource;

import com.bumptech.glide.load.DataSource;

public interface ResultFactory<R> {

    Decider<R> create(DataSource dataSource, boolean isFirstResource);

}
