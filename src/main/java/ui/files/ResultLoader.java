/*
 * AsyncTaskLoader base that runs doLoad with the args bundle on a background thread, caches the
 * last result, and releases replaced or abandoned results through onDiscard unless shouldDiscard
 * returns true. setArgs must be called before a load starts, since the bundle is read on the
 * worker thread. onStopLoading clears the cache, so every start after a stop loads again.
 */
package ui.files;

import android.content.Context;
import android.os.Bundle;

import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;
import androidx.loader.content.AsyncTaskLoader;

public abstract class ResultLoader<Result> extends AsyncTaskLoader<Result> {
    private Bundle args;
    private CancellationSignal cancellationSignal;
    private Result result;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public Result loadInBackground() {
        // The lock pairs with cancelLoadInBackground, so a cancel either stops the load here or
        // finds the signal already set.
        synchronized(this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }

        Result data;
        try {
            data = doLoad(args);
        } catch (Throwable e) {
            // Clears the signal even when doLoad throws, so a later cancel does not act on a
            // finished load.
            synchronized (this) {
                cancellationSignal = null;
            }
            throw e;
        }
        synchronized (this) {
            cancellationSignal = null;
            return data;
        }
    }

    @Override
    public void onCanceled(Result result) {
        if (result != null && !shouldDiscard(result)) {
            onDiscard(result);
        }
    }

    protected boolean shouldDiscard(Result rs) {
        return false;
    }

    protected abstract Result doLoad(Bundle bundle);

    protected void onDiscard(Result rs) {
    }

    public void setArgs(Bundle bundle) {
        this.args = bundle;
    }

    @Override
    public void deliverResult(Result result) {
        if (isReset()) {
            if (result != null && !shouldDiscard(result)) {
                onDiscard(result);
            }
            return;
        }

        // The previous result is released only after the new one is delivered and only when it is
        // a different object, so redelivering the same cached result keeps it alive.
        Result other = this.result;
        this.result = result;

        if (isStarted()) {
            super.deliverResult(this.result);
        }

        if (other != null && other != result && !shouldDiscard(other)) {
            onDiscard(other);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null && !shouldDiscard(result)) {
            onDiscard(result);
        }
        result = null;
    }

    @Override
    protected void onStartLoading() {
        Result result = this.result;
        if (result != null) {
            deliverResult(result);
        }
        // Reloads when content changed or nothing is cached; a cached result was already delivered
        // above.
        if (takeContentChanged() || this.result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
        this.result = null;
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }
}
