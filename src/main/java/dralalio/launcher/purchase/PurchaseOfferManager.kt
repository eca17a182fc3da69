/*
 * Chooses at most one promotional banner for getActiveOffer, the only public entry. It answers
 * only when purchaseFlags reports isExpired. It tries the special offer first and falls back to
 * the welcome offer. Each offer is gated by values read from saveSystem and prefs. The welcome
 * offer also writes a flag to prefs once its window has passed, so later calls stop early. The
 * chosen offer is returned only when it is not dismissable or the user is on the free tier, and at
 * least one of its SKU slots differs from defaultSkuTriple.
 */
package dralalio.launcher.purchase

import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.core.LauncherCore
import app.weather.DeviceFlags
import common.TimeWindow
import common.concat

class PurchaseOfferManager(
    private val environment: LauncherCore,
    private val purchaseRepository: PurchaseManager,
) {
    private val context = environment.isDeclared()
    private val remoteConfig = environment.saveSystem

    private fun createWelcomeOffer(now: Long): PromoBanner? {
        val timeSpan: TimeWindow

        // On an emulator every check below is skipped and a one-day window starting now is used.
        if (DeviceFlags.isEmulator()) {
            timeSpan = TimeWindow(now, now + 86400000L)
        } else {
            if (environment.prefs.getBoolean("dralalio.launcher.key.WELCOME_OFFER_OVER", false)) {
                return null
            }

            // Comparing with true means a missing value disables the offer just as false does.
            if (remoteConfig.getBoolean("welcome_offer_enabled") != true) {
                return null
            }

            // A missing first start time defaults to 0, so the window begins at the epoch.
            val firstStartTime = environment.prefs.getLong("dralalio.launcher.key.FIRST_START_TIME", 0L)
            // Defaults to one day
            val offerTimeSpan = remoteConfig.getLong("welcome_offer_time_span") ?: 86400000L
            timeSpan = TimeWindow(firstStartTime, firstStartTime + offerTimeSpan)

            if (!timeSpan.contains(now)) {
                // Persisting this flag makes every later call return at the first check without
                // reading config again.
                environment.prefs.edit {
                    putBoolean("dralalio.launcher.key.WELCOME_OFFER_OVER", true)
                }
                return null
            }

            if (!purchaseRepository.purchaseFlags().isFreeTier) {
                return null
            }
        }

        // Only the yearly slot is filled; the monthly and lifetime slots stay null.
        val skuSubYearly =
            remoteConfig.getString("welcome_offer_sku_sub_yearly") ?: "8.sub.pro.yearly"

        return PromoBanner(
            context, timeSpan,
            SkuTriple(null, skuSubYearly, null),
            textRes = R.string.purchase_pro_welcome_offer_message,
            isDismissable = true,
        )
    }

    private fun createSpecialOffer(now: Long): PromoBanner? {
        val timeSpan = getSpecialOfferWindow(now)

        if (!timeSpan.contains(now)) {
            return null
        }

        val skuSubMonthly = remoteConfig.getString("special_offer_sku_sub_monthly")
        val skuSubYearly = remoteConfig.getString("special_offer_sku_sub_yearly")
        val skuIapLifetime = remoteConfig.getString("special_offer_iap_lifetime")

        if (skuSubMonthly == null && skuSubYearly == null && skuIapLifetime == null) {
            return null
        }

        val type = remoteConfig.getLong("special_offer_type") ?: 0L
        val text: String

        // SKUs whose rank is null are dropped. If none remain, maxOrNull yields null and the when
        // below returns null. Example: ranks 30 and 14 give 30, which selects the free-month text.
        val skuRank = listOfNotNull(skuSubMonthly, skuSubYearly, skuIapLifetime)
            .mapNotNull { sku -> purchaseRepository.skuRank(sku) }
            .maxOrNull()

        text = if (type == 0L) {
            val offerTextRes = when (skuRank) {
                14 -> R.string.sub_button_two_free_weeks_long
                30 -> R.string.sub_button_free_month_long
                60, 61 -> R.string.sub_button_free_two_months_long
                else -> return null
            }

            context.concat(
                R.string.concatenation_dot,
                R.string.purchase_special_offer,
                offerTextRes
            )
        } else {
            // Any special_offer_type other than 0 yields no offer.
            return null
        }

        return PromoBanner(
            context, timeSpan,
            SkuTriple(skuSubMonthly, skuSubYearly, skuIapLifetime),
            text = text,
            isDismissable = true
        )
    }

    private fun getSpecialOfferWindow(now: Long): TimeWindow {
        // Test mode uses a five-second window from now, so the first check against now passes.
        if (DeviceFlags.isTestMode()) {
            return TimeWindow(now, now + 5000L)
        }

        // A missing start or end date defaults to 0.
        val specialOfferStartDate =
            remoteConfig.getLong("special_offer_start_date") ?: 0L

        val specialOfferEndDate =
            remoteConfig.getLong("special_offer_end_date") ?: 0L

        return TimeWindow(specialOfferStartDate, specialOfferEndDate)
    }

    fun getActiveOffer(): PromoBanner? {
        val title = purchaseRepository.purchaseFlags()
        if (!title.isExpired) {
            return null
        }

        val now = System.currentTimeMillis()

        // The welcome offer is considered only when no special offer applies.
        var offer = createSpecialOffer(now)
        if (offer == null) {
            offer = createWelcomeOffer(now)
        }

        // Both offers built above are dismissable, so in practice this requires isFreeTier.
        if (offer != null && (!offer.isDismissable || title.isFreeTier)) {
            val purchaseIcon = purchaseRepository.defaultSkuTriple()
            val offerIcon = offer.imageSource

            // Only show the offer if one of its SKUs differs from the current one
            if ((offerIcon.first != null && (offerIcon.first != purchaseIcon.first)) ||
                (offerIcon.second != null && (offerIcon.second != purchaseIcon.second)) ||
                (offerIcon.third != null && (offerIcon.third != purchaseIcon.third))
            ) {
                return offer
            }
        }

        return null
    }

    companion object
}
