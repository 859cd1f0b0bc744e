package com.mbridge.msdk.reward

/** STAND-IN: the mark of Mintegral's reward module (not served), which MintegralAdapter looks for. */
object BuildConfig
