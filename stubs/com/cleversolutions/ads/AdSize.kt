// Stand-in of the mediation SDK (the host), which can't be had here: only what the adapter calls.
package com.cleversolutions.ads

/** [index] is what a banner agent of this size reads as its loadedSizeIndex. */
enum class AdSize(val width: Int, val height: Int, val index: Int) {
    /**
     * Only these two sizes exist here; the host SDK also has a leaderboard size.
     */
    BANNER(320, 50, 0), MEDIUM_RECTANGLE(300, 250, 2)
}
