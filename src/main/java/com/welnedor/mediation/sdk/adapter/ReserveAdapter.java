/*
 * Base for adapters backed by a reserve ad source that needs no SDK setup: initialize reports
 * ready at once and the unit id is fixed. Subclasses build requests and reach the shared
 * ReserveAdLoader through the two helpers.
 */
package com.welnedor.mediation.sdk.adapter;

import android.content.Context;

import reserve.ReserveAdLoader;
import reserve.ReserveAdRequest;

import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.ReadyListener;

abstract class ReserveAdapter extends AdAdapter {
    public ReserveAdapter(int id, String name, String pid, String type) {
        super(id, name, pid, type);
    }

    @Override
    public void initialize(Context context, ReadyListener listener) {
        // A null listener is skipped, and the call then does nothing.
        if (listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public String getUnitId() {
        return "reserve001";
    }

    public ReserveAdRequest getAdRequest(Context context, String unitId) {
        // The request carries only the context and the given unit id.
        return new ReserveAdRequest.Builder(context).setUnitId(unitId).build();
    }

    public ReserveAdLoader getAdLoader() {
        return ReserveAdLoader.getInstance();
    }

}
