/*
 * Exposes ConfigHolder.config, read anew on each access, untyped.
 */
package io.privonor.wave

object SharedConfig {

    val configValue: Any get() = ConfigHolder.config
}
