package com.mbridge.msdk.foundation.same.net

/**
 * STAND-IN for a class inside Mintegral's SDK (not served), which MintegralAdapter reaches by
 * reflection: `b` takes a setting of the SDK's network layer and keeps it as it is given.
 */
class Aa {
    @Suppress("unused")
    private fun b(setting: String) {
        settings += setting
    }

    companion object {
        val settings = mutableListOf<String>()
    }
}
