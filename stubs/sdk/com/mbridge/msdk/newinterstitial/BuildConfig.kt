package com.mbridge.msdk.newinterstitial

/** STAND-IN: the mark of Mintegral's newinterstitial module (not served), which MintegralAdapter looks for. */
object BuildConfig
