/*
 * Forwards the empty check to TextUtils, so both answer alike, null included.
 */
package io.belriza;

abstract class StringUtils {
    static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
