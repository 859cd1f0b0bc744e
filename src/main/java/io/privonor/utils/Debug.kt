package io.privonor.utils

/**
 * True in the SDK's debug build, which this is: the environment selector of
 * [io.privonor.HostProvider] is switched on, and JoHttp logs each request as a curl command by
 * default.
 */
val debug: Boolean = true
