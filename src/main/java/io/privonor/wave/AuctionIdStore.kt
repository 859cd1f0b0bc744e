package io.privonor.wave

import java.util.concurrent.ConcurrentSkipListSet

/**
 * Simple store for Auction Ids.
 */
class AuctionIdStore(private val keyPrefix: String, private val sharedPref: ProgrammaticRefPrefs): StringStore<String> {
    /**
     * A concurrent set, so ids can be added and removed from any thread; duplicates are kept once.
     */
    internal val auctionIds by lazy { ConcurrentSkipListSet<String>() }
    init {
        // Ensure backed data is properly initiated in cache
        runOnWorker {
            // For example, prefix "p" gives the key "p_io.privonor.wave.AUCTION_IDS".
            val key = arrayOf(keyPrefix, "io.privonor.wave.AUCTION_IDS").joinToString("_")
            val storedSet = ConcurrentSkipListSet(sharedPref.prefs.getStringSet(key, emptySet()))
            auctionIds.addAll(storedSet)
        }
    }

    /**
     * add and remove change only the in-memory set.
     */
    override fun add(value: String) = auctionIds.add(value)

    /** The ids in memory, which callers add to before they [save]. */
    fun triggeredEvents(): MutableSet<String> = auctionIds

    override fun remove(value: String) {
        auctionIds.remove(value)
    }

    override fun save() {
        // Writes the current set on the worker thread. An empty set removes the key instead of
        // storing an empty value.
        runOnWorker {
            if (auctionIds.isEmpty()) {
                sharedPref.removeKey(arrayOf(keyPrefix, "io.privonor.wave.AUCTION_IDS").joinToString("_"))
            } else {
                sharedPref.putValue(
                    arrayOf(keyPrefix, "io.privonor.wave.AUCTION_IDS").joinToString("_"),
                    auctionIds.toSet()
                )
            }
        }
    }
}
