package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import standin.AdScreen

/*
 * STAND-IN for Pangle's SDK (com.bytedance.sdk.openadsdk, not served): only the members PangleAdapter
 * and its listeners call. It starts with an app id, gives a bidding token, loads ads from a won
 * bid's ad string (it carries the creative), shows them on a stand-in ad screen and reports load,
 * show, click, reward and close through the listeners it is handed, on the main thread.
 */

object PAGSdk {
    @Volatile
    private var appId: String? = null

    /** The app's context, which the SDK's views are made in. */
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback?) = AdScreen.post {
        if (config.appId.isNullOrBlank()) {
            callback?.fail(4000, "app id is required")
        } else {
            appId = config.appId
            this.context = context.applicationContext
            callback?.success()
        }
    }

    @JvmStatic
    fun isInitSuccess(): Boolean = appId != null

    @JvmStatic
    fun getBiddingToken(): String? = appId?.let { "pangle-token-$it" }

    interface PAGInitCallback {
        fun success()

        fun fail(code: Int, message: String?)
    }
}

class PAGConfig private constructor(val appId: String?) {
    class Builder {
        private var appId: String? = null

        fun appId(appId: String?) = apply { this.appId = appId }

        fun supportMultiProcess(support: Boolean) = this

        fun setGDPRConsent(consent: Int) = this

        fun setChildDirected(childDirected: Int) = this

        fun build() = PAGConfig(appId)
    }
}
