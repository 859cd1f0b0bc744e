package com.mbridge.msdk.banner

/** STAND-IN: the mark of Mintegral's banner module (not served), which MintegralAdapter looks for. */
object BuildConfig
