package app.util;

/** A function from T to R, for passing results and lambdas around. */
public interface Callback<T, R> {
    R invoke(T t);
}
