/*
 * Base RecyclerView adapter that can put one ad row at position 0, plus a placeholder row when the
 * data is empty, ahead of the data rows a subclass supplies. The constructor registers a placement
 * listener with AdLog and either reuses a loaded placement or starts a load. A finished load
 * either re-checks the ad through reloadAd or marks a pending show, and AdViewHolder calls
 * AdLog.show into its own item view when it is bound. getItemViewType, headerCount and
 * getItemCount all depend on whether placementId is non-null. So releasing the placement, through
 * closeAd or through reloadAd when ads are to be skipped, removes the header row and must be
 * followed by span and data-change updates.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.mediation.sdk.distribution.AdLog;
import com.welnedor.mediation.sdk.distribution.DefaultPlacementListener;
import com.solvavan.supersound.App;

import app.ads2.PositionViewHolder;

import v89.solvavan.supersound.R;

public abstract class AdAdapter extends ItemClickAdapter<PositionViewHolder> {
    LayoutInflater inflater;
    Activity activity;

    /**
     * Set on the first click callback and reset by releaseAd; nothing else in this class reads it.
     */
    private boolean adShown = false;
    private String placementId;
    private DefaultPlacementListener adListener;
    /**
     * Set when the placement finishes loading while the adapter is not suspended on the Google
     * Play build; AdViewHolder checks it together with the scroll state before showing.
     */
    private boolean pendingShow;
    private boolean suspended = false;
    /**
     * Cleared on the first call to setSuspended(false); nothing else in this class reads it.
     */
    private boolean firstVisit = true;
    private Runnable emptyAction;
    /**
     * String resource put into the empty row's message when that holder is created.
     */
    private int emptyTextRes = R.string.empty;

    AdAdapter(Activity act, String pos) {
        activity = act;
        inflater = LayoutInflater.from(act);
        // When ads are skipped the placement id is dropped, so the adapter acts as a plain list
        // with no header row.
        if (App.instance.shouldSkipAds()) {
            pos = null;
        }
        placementId = pos;
        if (placementId != null) {
            AdLog.setEventListener(placementId, new DefaultPlacementListener() {
                @Override
                public void handlePlacementSuccess(com.welnedor.mediation.sdk.distribution.AdAdapter ad) {
                    // While suspended, or outside the Google Play build, a finished load goes
                    // straight to reloadAd; otherwise the show waits for binding.
                    if (suspended || !App.instance.isGooglePlay()) {
                        reloadAd();
                    } else {
                        pendingShow = true;
                    }
                    // The outer listener is passed load success, show failure, shown and load
                    // failure, but not clicks.
                    if (adListener != null)
                        adListener.handlePlacementSuccess(ad);
                }

                @Override
                public void handleShowFailed(com.welnedor.mediation.sdk.distribution.AdAdapter ad, String s) {
                    if (adListener != null)
                        adListener.handleShowFailed(ad, s);
                }

                @Override
                public void handleAdapterShown(com.welnedor.mediation.sdk.distribution.AdAdapter ad) {
                    if (adListener != null)
                        adListener.handleAdapterShown(ad);
                }

                @Override
                public void handleAdapterClicked(com.welnedor.mediation.sdk.distribution.AdAdapter ad) {
                    if (adShown)
                        return;
                    adShown = true;
                }

                @Override
                public void handlePlacementFailed(int code, String message) {
                    if (adListener != null) {
                        adListener.handlePlacementFailed(code, message);
                    }
                }
            });
            // A placement already loaded earlier under the same id is reused rather than loaded
            // again.
            if (AdLog.isPlacementLoaded(placementId)) {
                if (recyclerView != null)
                    refreshAd();
            } else {
                AdLog.loadPlacement(placementId, act);
            }
        }
    }

    private boolean isDataEmpty() {
        return dataCount() == 0;
    }

    private void refreshAd() {
        if (AdLog.isPlacementShown(placementId))
            return;
        notifyDataSetChanged();
        updateSpanSizes();
    }

    /**
     * Forgets the outer listener. If the placement was on screen, it is released in AdLog and can
     * be loaded again for the next user of the id. Nulling placementId afterwards removes the
     * header row, so callers must refresh spans and data.
     */
    private void releaseAd(boolean reload) {
        if (placementId != null) {
            adListener = null;
            adShown = false;
            if (AdLog.isPlacementShown(placementId)) {
                AdLog.releasePlacement(placementId);
                if (reload)
                    AdLog.loadPlacement(placementId, activity);
            }
            placementId = null;
        }
    }

    @Override
    public final int getItemCount() {
        // Example: with a placement and 3 data items the count is 3 + 1 + 0 = 4. With a placement
        // and no data it is 0 + 1 + 1 = 2, with the ad at 0 and the empty row at 1. Without a
        // placement and with no data it is 1.
        return dataCount() + headerCount() + (isDataEmpty() ? 1 : 0);
    }

    // 0：数据项，1：广告位，2：空列表提示
    @Override
    public int getItemViewType(int position) {
        // Without a placement the empty row sits at position 0; with one, position 0 is always the
        // ad and the empty row moves to 1.
        if (placementId == null) {
            if (position == 0 && isDataEmpty())
                return 2;
        } else {
            if (position == 0)
                return 1;
            if (position == 1 && isDataEmpty())
                return 2;
        }
        return 0;
    }

    public int headerCount() {
        if (placementId == null) {
            return 0;
        } else {
            return 1;
        }
    }

    public abstract int dataCount();

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Assigned before the superclass call so that updateSpanSizes below sees the view.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        if (placementId != null)
            updateSpanSizes();
    }

    @Override
    public final void onBindViewHolder(@NonNull PositionViewHolder holder, int position) {
        // Shifts by the header so data holders get 0-based data indexes. The ad row at position 0
        // gets -1, and an empty row behind an ad gets 0.
        int dataPosition = position - headerCount();
        holder.setPosition(dataPosition);
    }

    abstract PositionViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @NonNull
    @Override
    public final PositionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // The ad holder's item view must be a ViewGroup, because AdViewHolder casts it to one
            // as the AdLog.show container.
            return new AdViewHolder(inflater.inflate(R.layout.layout_home_screenshot_item_ad, parent, false));
        } else if (viewType == 2) {
            EmptyViewHolder viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.layout_empty_on_list, parent, false), emptyAction);
            viewHolder.messageView.setText(emptyTextRes);
            return viewHolder;
        }
        return createItemViewHolder(parent, viewType);
    }

    protected void updateSpanSizes() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) lm;
            int spanCount = layoutManager.getSpanCount();
            // The lookup is replaced on each call. Data rows take one span, and ad or empty rows
            // take all spanCount spans, for example 4 on a four-column grid.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == 0 ? 1 : spanCount;
                }
            });
        }
    }

    /**
     * Once the ad is shown, it is torn down only if ads are now to be skipped. An ad that is
     * loaded but not yet shown is refreshed into the list only while the adapter is attached.
     */
    public void reloadAd() {
        if (placementId == null) {
            return;
        }
        boolean skipAd = App.instance.shouldSkipAds();
        if (AdLog.isPlacementShown(placementId)) {
            if (skipAd) {
                releaseAd(false);
                updateSpanSizes();
                notifyDataSetChanged();
            }
        } else if (!skipAd && (AdLog.isPlacementLoaded(placementId) || AdLog.isPlacementShown(placementId))) {
            if (recyclerView != null) {
                refreshAd();
            }
        }
    }

    /**
     * Releases without checking the skip setting, and reloads the placement so it is ready later.
     */
    public void closeAd() {
        releaseAd(true);
        updateSpanSizes();
        notifyDataSetChanged();
    }

    /**
     * With no placement, or with ads skipped, the listener is not kept and instead gets an
     * immediate failure with code -1.
     */
    public void setAdListener(DefaultPlacementListener listener) {
        if (placementId != null && !App.instance.shouldSkipAds()) {
            adListener = listener;
        } else {
            if (listener != null) {
                listener.handlePlacementFailed(-1, "ad close or placement is null");
            }
        }
    }

    public void setEmptyAction(Runnable emptyAction) {
        this.emptyAction = emptyAction;
    }

    public void setEmptyText(int emptyTextRes) {
        this.emptyTextRes = emptyTextRes;
    }

    static class EmptyViewHolder extends PositionViewHolder {

        private final TextView messageView;

        EmptyViewHolder(View itemView, Runnable clickListener) {
            super(itemView);
            messageView = itemView.findViewById(R.id.tv_msg);

            final View goCreate = itemView.findViewById(R.id.tv_go_create);
            if (goCreate != null && clickListener != null) {
                goCreate.setVisibility(View.VISIBLE);
                goCreate.setOnClickListener(v -> runAction(clickListener, v));
            }
        }

        private static void runAction(Runnable action, View v) {
            action.run();
        }

        @Override
        public void onPositionBound(int position) {

        }
    }

    /**
     * Entering suspension while the ad has not been shown runs reloadAd, which may release or
     * refresh it.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (placementId == null) {
            return;
        }
        if (suspended) {
            if (!AdLog.isPlacementShown(placementId)) {
                reloadAd();
            }
        } else if (firstVisit) {
            firstVisit = false;
        }
    }

    class AdViewHolder extends PositionViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onPositionBound(int position) {
            // Nothing happens once the placement is released or already displayed, so rebinding
            // does not show it a second time.
            if (placementId == null || AdLog.isPlacementShown(placementId)) {
                return;
            }
            // With a pending show and the adapter not suspended, binding while the list is idle
            // returns without showing. Otherwise the ad is shown if the placement is loaded and
            // ads are not skipped.
            if (pendingShow && !suspended) {
                if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
            }
            if (AdLog.isPlacementLoaded(placementId) && !App.instance.shouldSkipAds()) {
                AdLog.show(placementId, activity, (ViewGroup) itemView);
            }
        }
    }
}
