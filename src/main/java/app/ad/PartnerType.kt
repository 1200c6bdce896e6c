package app.ad

import com.greedygame.core.network.model.responses.Partner

/**
 * The partner types, by ad network and format; UNKNOWN is a partner that is not known.
 */
enum class PartnerType {
    UNKNOWN,
    ADMOB_NATIVE,
    FACEBOOK_NATIVE,
    ADMOB_BANNER,
    ADMOB_INTERSTITIAL,
    FACEBOOK_BANNER,
    FACEBOOK_INTERSTITIAL,
    MOPUB_BANNER,
    MOPUB_INTERSTITIAL,
    MOPUB_NATIVE;

    companion object {
        /**
         * Matches names ignoring case, so "admob_native" gives ADMOB_NATIVE. A null partner, a
         * null name or an unmatched name gives UNKNOWN.
         */
        fun from(partner: Partner?): PartnerType =
            values().firstOrNull { it.name.equals(partner?.name, ignoreCase = true) } ?: UNKNOWN
    }
}
