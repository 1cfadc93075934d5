// Stand-in of the mediation SDK (the host), which can't be had here: only what the adapter calls.
package com.cleversolutions.ads.bidding

/** A bidding unit: the ad type and the placement read from the settings' [field]. */
data class BiddingUnit(val adType: Int, val field: String, val placement: String)
