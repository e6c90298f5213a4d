package analytics

import android.os.Bundle
import app.event.AnalyticsManager

/**
 * Reports the opening of a limited-time offer screen to every analytics backend.
 */
class AnalyticsTracker private constructor() {

    fun start() {
        AnalyticsManager.getInstance().dispatchEvent("limited_sale_start", Bundle())
    }

    companion object {
        val instance: AnalyticsTracker by lazy { AnalyticsTracker() }
    }
}
