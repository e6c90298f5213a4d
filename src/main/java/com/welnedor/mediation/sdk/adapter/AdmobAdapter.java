package com.welnedor.mediation.sdk.adapter;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.welnedor.mediation.sdk.distribution.AdAdapter;
import com.welnedor.mediation.sdk.distribution.ReadyListener;

/**
 * Base for AdMob adapters: keeps the adapter id and builds the ad request each load sends. The SDK
 * needs no setup here, so initialize reports ready at once.
 */
abstract class AdmobAdapter extends AdAdapter {
    protected final int id;

    public AdmobAdapter(int id, String name, String pid, String type) {
        super(id, name, pid, type);
        this.id = id;
    }

    @Override
    public void initialize(Context context, ReadyListener listener) {
        if (listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    public String getVersion() {
        return "22.6.0";
    }

    protected AdRequest createRequest() {
        return new AdRequest.Builder().build();
    }
}
