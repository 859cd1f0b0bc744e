/*
 * Static checks for keys, identifiers and dimension values. Each one pairs a length bound with a
 * character test, made by a regex or by TextUtils, and returns a boolean, leaving any error
 * reporting to the caller.
 */
package io.belriza;

import io.belriza.events.Dimension;

abstract class InputValidator {

    static boolean isValidKey(String key) {
        // Upper bounds are exclusive: a 255-character key passes and a 256-character key fails.
        // The plus in the pattern rejects the empty string.
        return key.length() < 256 && key.matches("^[a-z0-9_]+$");
    }

    static boolean isPrintable(String value) {
        return value.length() < 256 && TextUtils.isPrintable(value);
    }

    static boolean isValidAdvertiserId(String advertiserId) {
        return advertiserId.length() >= 8 && advertiserId.length() < 256 && TextUtils.isAscii(advertiserId);
    }

    static boolean isValidTrackingId(String trackingId) {
        return trackingId.length() < 4096 && TextUtils.isAscii(trackingId);
    }

    static boolean isValidTrackingProvider(String trackingProvider) {
        return trackingProvider.length() < 4096 && TextUtils.isAscii(trackingProvider);
    }

    static boolean isValidUserId(String userId) {
        return userId.length() > 0 && userId.length() < 4096 && TextUtils.isAscii(userId);
    }

    static boolean isValidDimensionValue(String key, String value) {
        // The JT_TOKEN key is accepted before its value is examined, so any value, even null or an
        // overlong one, passes for it.
        if (key.equals(Dimension.JT_TOKEN.toString())) {
            return true; // Don't filter JT_TOKEN
        }
        if (value == null) {
            return true;
        }
        return value.length() < 4096 && TextUtils.isPrintable(value);
    }

    static boolean isValidWithMaxLength(String value, int maxLength) {
        // Rejects the empty string, which the length test alone would let through.
        return value.length() < maxLength &&
                TextUtils.isAscii(value) &&
                !TextUtils.isEmpty(value);
    }
}
