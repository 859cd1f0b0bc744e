package com.mbridge.msdk.mbbid.out

import android.content.Context
import com.mbridge.msdk.out.MBridgeSDKFactory

/** STAND-IN for Mintegral's bidding module (not served): the buyer uid, once the SDK has started. */
object BidManager {
    @JvmStatic
    fun getBuyerUid(context: Context): String? =
        MBridgeSDKFactory.getMBridgeSDK().appId?.let { "mintegral-buyer-$it-${context.packageName}" }
}
