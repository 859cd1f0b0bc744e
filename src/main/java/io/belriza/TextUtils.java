/*
 * Static checks that walk a string one char at a time and stop at the first char that fails.
 */
package io.belriza;

/** Character checks of the SDK's input rules. */
abstract class TextUtils {
    /** Printable: no control characters. */
    static boolean isPrintable(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    static boolean isAscii(String value) {
        for (int i = 0; i < value.length(); i++) {
            // Anything above 127 is outside 7-bit ASCII; e.g. 'é' (233) makes the answer false.
            if (value.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }

    static boolean isEmpty(String value) {
        // Null counts as empty.
        return value == null || value.isEmpty();
    }
}
