/*
 * Shows the user's current subscription. onCreate reads the product id from the "sku" extra set by
 * start, collects the matching plans plus any matching legacy subscription found in current
 * purchases, and asks the shared billing client for their details. showSubscriptionInfo then fills
 * in the period label and observes the subscription state to show either the expiry date or the
 * trial text. A fixed privilege list is shown on the page. The cancel button opens a dialog that
 * lists the same privileges with icons; confirming there calls the client's subscription
 * management and logs the cancellation with the current purchase state.
 */
package com.welnedor.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemClickAdapter;
import app.billing.Product;
import app.billing.PurchaseState;
import app.billing.Sku;
import app.music.callback.GoogleBillingClient;
import app.subscription.DonateManager;
import app.subscription.SubscriptionPlans;
import app.audio2.EventReporter;

import com.solvavan.supersound.BaseActivity;

import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import v89.solvavan.supersound.R;

public class ManageProfessionalActivity extends BaseActivity implements View.OnClickListener {
    private TextView productTitle;
    private TextView subsExpireDate;
    private GoogleBillingClient billingManager;
    /**
     * Built once in initPrivilegeList and shared by the page adapter and by every cancel dialog's
     * adapter.
     */
    private List<PrivilegeItem> privileges;

    /**
     * Add order is display order, both on the page and in the cancel dialog; the page list uses
     * the description row layout.
     */
    private void initPrivilegeList() {
        privileges = new ArrayList<>();
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_remove_ad, R.string.professional_function_0, R.string.remove_ads_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_hifi, R.string.hifi_quality, R.string.hifi_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_change_voice, R.string.senior_edit, R.string.senior_edit_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_tts, R.string.text_to_sound, R.string.tts_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_music_material, R.string.professional_function_2, R.string.free_music_material_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_batch_v2a, R.string.professional_function_3, R.string.batch_to_audio_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_batch_format, R.string.professional_function_4, R.string.batch_convert_format_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_batch_compress, R.string.professional_function_5, R.string.batch_compress_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_batch_volume, R.string.professional_function_6, R.string.batch_volume_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_new_features, R.string.customer_support, R.string.customer_support_desc));
        privileges.add(new PrivilegeItem(R.drawable.ic_manag_new_features, R.string.professional_function_7, R.string.enjoy_new_features_desc));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PrivilegeAdapter(privileges, false));
    }

    private static void dismissDialogOnClose(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissDialogOnKeep(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The dialog is dismissed before subscription management opens. The state is read from the
     * LiveData's current value; when no value is set yet, the cancellation is logged as -1, -1,
     * "noset".
     */
    private void onCancelSubscriptionConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        billingManager.openSubscriptionManagement(this, null);
        PurchaseState ps = billingManager.getSubscriptionState().getValue();
        if (ps != null) {
            // The auto-renew flag is logged as the string "true" or "false".
            EventReporter.getInstance().logCancelSubs(ps.getPaymentState(),
                    ps.getAcknowledgementState(), ps.isAutoRenewing() + "");
        } else {
            EventReporter.getInstance().logCancelSubs(-1, -1, "noset");
        }
    }

    /**
     * Observer for the subscription state; a null value, or any payment state other than 1 or 2,
     * leaves the current text unchanged.
     */
    private void updateExpireDate(PurchaseState ps) {
        if (ps != null) {
            // Payment state 1 shows the expiry date, 2 means the free trial is running
            switch (ps.getPaymentState()) {
                case 2:
                    subsExpireDate.setText(R.string.in_free_trial);
                    break;
                case 1:
                    long time = ps.getExpiryTimeMillis();
                    // Formats the expiry millis with the default locale's date-only style, with no
                    // time of day.
                    subsExpireDate.setText(SimpleDateFormat.getDateInstance().format(new Date(time)));
                    break;
            }
        }
    }

    /**
     * Receives the querySkuDetails result, and only the first product's period is used. For
     * example, getTime 1 gives "1 " plus the singular label, and 3 gives "3 " plus the plural
     * label. An empty list leaves the title unchanged and registers no observer.
     */
    private Unit showSubscriptionInfo(List<Product> skuDetails) {
        if (!skuDetails.isEmpty()) {
            int units = skuDetails.get(0).getTime();
            String period;
            if (units == 1) {
                period = 1 + " " + getString(R.string.period_unit);
            } else {
                period = units + " " + getString(R.string.period_units);
            }
            productTitle.setText(period);

            // With this activity as lifecycle owner, the observer is removed on destroy. If this
            // callback runs more than once, each run adds another observer.
            billingManager.getSubscriptionState().observe(this, this::updateExpireDate);
        }
        return null;
    }

    /**
     * The id travels in the "sku" extra that onCreate reads back.
     */
    public static void start(Activity context, String productId) {
        Intent intent = new Intent(context, ManageProfessionalActivity.class);
        intent.putExtra("sku", productId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_back) {
            finish();
        } else if (id == R.id.tv_cancel) {
            LayoutInflater factory = LayoutInflater.from(this);
            View view = factory.inflate(R.layout.dialog_cancel_subs, null);
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
            // Clears the window's decor background, so only the dialog layout's own background
            // shows.
            dialog.getWindow().getDecorView().setBackground(null);
            view.findViewById(R.id.ic_close).setOnClickListener(v1 -> dismissDialogOnClose(dialog, v1));
            view.findViewById(R.id.btn_keep).setOnClickListener(v12 -> dismissDialogOnKeep(dialog, v12));
            // This tv_cancel is looked up in the inflated dialog view, so it is the dialog's
            // confirm button, not the activity button that opened the dialog.
            view.findViewById(R.id.tv_cancel).setOnClickListener(v13 -> onCancelSubscriptionConfirmed(dialog, v13));

            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // true selects the icon row layout for the dialog's list.
            recyclerView.setAdapter(new PrivilegeAdapter(privileges, true));
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_professional);
        productTitle = findViewById(R.id.tv_product_title);
        subsExpireDate = findViewById(R.id.tv_subs_expire_date);
        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        initPrivilegeList();

        // The shared static client is used right away, so it must already be set before this
        // activity starts.
        billingManager = DonateManager.client;
        String productId = getIntent().getStringExtra("sku");
        List<Sku> ids = new ArrayList<>(1);
        // A missing extra matches no plan, because equals(null) is false. A matching legacy
        // subscription is added as well, so ids can hold two entries with the same id.
        for (Sku sp : SubscriptionPlans.getAllPlans()) {
            if (sp.getId().equals(productId)) {
                ids.add(sp);
            }
        }
        Sku legacy = DonateManager.INSTANCE.findLegacySubscription(billingManager.getPurchases());
        if (legacy != null && legacy.getId().equals(productId)) {
            ids.add(legacy);
        }
        billingManager.querySkuDetails(ids, this::showSubscriptionInfo);
    }

    private static class PrivilegeAdapter extends ItemClickAdapter<PrivilegeViewHolder> {
        private final List<PrivilegeItem> items;
        /**
         * Decides both the row layout and which field gets bound: icon rows get the title and
         * icon, the others get the title and description.
         */
        private final boolean useIconLayout;

        PrivilegeAdapter(List<PrivilegeItem> items, boolean useIconLayout) {
            this.items = items;
            this.useIconLayout = useIconLayout;
        }

        @Override
        public void onBindViewHolder(PrivilegeViewHolder holder, int position) {
            PrivilegeItem item = items.get(position);
            holder.nameView.setText(item.titleRes);
            if (useIconLayout) {
                holder.iconView.setImageResource(item.iconRes);
            } else {
                holder.descView.setText(item.descRes);
            }
        }

        @Override
        public PrivilegeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PrivilegeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(useIconLayout ? R.layout.layout_manage_privilege_item1 : R.layout.layout_manage_privilege_item,
                            parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView descView;
        ImageView iconView;

        PrivilegeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            // Only one of tv_desc and icon has to exist in a given row layout; onBindViewHolder
            // touches only the one used in its mode.
            iconView = itemView.findViewById(v89.solvavan.supersound.R.id.icon);
        }
    }

    private static class PrivilegeItem {
        int iconRes;
        int descRes;
        int titleRes;

        /**
         * The constructor takes the title before the description, unlike the field order, so call
         * sites must pass icon, title, desc.
         */
        PrivilegeItem(int icon, int title, int desc) {
            iconRes = icon;
            descRes = desc;
            titleRes = title;
        }
    }
}
