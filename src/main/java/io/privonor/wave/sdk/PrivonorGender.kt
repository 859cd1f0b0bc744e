/*
 * Pairs each gender with a one-letter code; UNKNOWN has none.
 */
package io.privonor.wave.sdk

import androidx.annotation.Keep

@Keep
public enum class PrivonorGender(internal val gender: String?) {
    MALE("M"),
    FEMALE("F"),
    OTHER("O"),
    UNKNOWN(null);

    @Keep
    internal companion object {
        /**
         * Unrecognised codes, including null, fall back to UNKNOWN.
         */
        fun fromValue(gender: String?) =
            when (gender) {
                "M" -> MALE
                "F" -> FEMALE
                "O" -> OTHER
                else -> UNKNOWN
            }
    }
}
