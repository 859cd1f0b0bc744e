/*
 * Splits a dotted version string and reads its first three parts as integers. For "2.3.1-beta" the
 * patch is 1; a missing part or any other suffix throws.
 */
package io.privonor.sentry

class SDKInfo(versionName: String) {
    private val versionComponents: List<String> = versionName.split('.')
    fun getMajorVersion(): Int {
        return versionComponents[0].toInt()
    }

    fun getMinorVersion(): Int {
        return versionComponents[1].toInt()
    }

    fun getPatchVersion(): Int {
        return versionComponents[2].replace("-beta", "").replace("-alpha", "")
            .toInt()
    }
}
