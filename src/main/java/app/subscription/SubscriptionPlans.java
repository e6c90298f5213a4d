/*
 * Fixed catalog of subscription products in two sets. Each set has yearly, quarterly and monthly
 * subscriptions plus one upgrade product with TimeUnit.NONE. A combined list of both sets is also
 * kept. All lists are built once when the class loads, and each getter returns the same instance
 * every time.
 */
package app.subscription;

import app.billing.Sku;

import com.welnedor.android.donate.vo.TimeUnit;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SubscriptionPlans {

    private static final List<Sku> v1Plans = CollectionsKt.listOf(
            new Sku("pro.sub.year.v1", 12, TimeUnit.YEAR, true, true, false, true),
            new Sku("pro.sub.season.v1", 3, TimeUnit.QUARTER, true, true, false, false),
            new Sku("pro.sub.month.v1", 1, TimeUnit.MONTH, true, true, false, false),
            new Sku("pro.upgrade.v1", 0, TimeUnit.NONE, false, true, false, false));

    private static final List<Sku> v10Plans = CollectionsKt.listOf(
            new Sku("pro.sub.year.v10", 12, TimeUnit.YEAR, true, true, false, true),
            new Sku("pro.sub.season.v10", 3, TimeUnit.QUARTER, true, true, false, false),
            new Sku("pro.sub.month.v10", 1, TimeUnit.MONTH, true, true, false, false),
            new Sku("pro.upgrade.v3", 0, TimeUnit.NONE, false, true, false, false));

    /**
     * Kotlin's plus returns a new list of eight products, the v1 set first and then the v10 set.
     */
    private static final List<Sku> allPlans = CollectionsKt.plus(v1Plans, v10Plans);

    public static final List<Sku> getAllPlans() {
        return allPlans;
    }

    public static final List<Sku> getV1Plans() {
        return v1Plans;
    }

    public static final List<Sku> getV10Plans() {
        return v10Plans;
    }
}
