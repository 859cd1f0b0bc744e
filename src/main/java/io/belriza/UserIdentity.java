/*
 * An immutable record of a user's identifiers and tracking flag, built by a validating builder.
 * Each builder setter checks its input through InputValidator and throws InvalidFieldException
 * before storing anything, so a rejected call leaves earlier values in place. build copies
 * whatever values are set at that moment into a new UserIdentity.
 */
package io.belriza;

import io.belriza.exceptions.InvalidFieldException;

class UserIdentity {
    final String userId;
    final String trackingId;
    final String trackingProvider;
    final String firebaseAppInstanceId;
    final boolean trackingEnabled;

    UserIdentity(String userId, String trackingId, String trackingProvider, String firebaseAppInstanceId, boolean trackingEnabled) {
        this.userId = userId;
        this.trackingId = trackingId;
        this.trackingProvider = trackingProvider;
        this.firebaseAppInstanceId = firebaseAppInstanceId;
        this.trackingEnabled = trackingEnabled;
    }

    static class Builder {

        private String userId = null;
        private String trackingId = null;
        /**
         * This is the default provider. setTrackingIdAndProvider restores it whenever
         * TextUtils.isEmpty reports the tracking ID as empty.
         */
        private String trackingProvider = "advertiserId";
        private String firebaseAppInstanceId = null;
        /**
         * Tracking stays enabled unless setTrackingEnabled(false) is called.
         */
        private boolean trackingEnabled = true;

        /**
         * Applies the advertiser-ID rule: 8 to 255 ASCII characters. A 7-character ID throws.
         */
        Builder setFirebaseAppInstanceId(final String firebaseAppInstanceId) throws InvalidFieldException {
            if (!InputValidator.isValidAdvertiserId(firebaseAppInstanceId)) {
                throw new InvalidFieldException("firebaseAppInstanceId", firebaseAppInstanceId, 8, 256, "ASCII");
            }
            this.firebaseAppInstanceId = firebaseAppInstanceId;
            return this;
        }

        /**
         * Needs 1 to 4095 ASCII characters, so an empty ID throws.
         */
        Builder setUserId(final String userId) throws InvalidFieldException {
            if (!InputValidator.isValidUserId(userId)) {
                throw new InvalidFieldException("userId", userId, 1, 4096, "ASCII");
            }
            this.userId = userId;
            return this;
        }

        Builder setTrackingIdAndProvider(String trackingId, String trackingProvider) throws InvalidFieldException {
            // A null trackingId skips validation and is stored as null, but the provider is always
            // validated, even when it is about to be discarded.
            if (trackingId != null && !InputValidator.isValidTrackingId(trackingId)) {
                throw new InvalidFieldException("trackingId", trackingId, 4096, "ASCII");
            }
            if (!InputValidator.isValidTrackingProvider(trackingProvider)) {
                throw new InvalidFieldException("trackingProvider", trackingProvider, 4096, "ASCII");
            }
            // Both checks run before any assignment, so a rejected provider leaves the previous
            // tracking ID untouched. For example, (null, "custom") stores a null ID and the
            // advertiserId provider, while ("abc", "custom") keeps custom.
            this.trackingId = trackingId;
            if (TextUtils.isEmpty(trackingId)) {
                this.trackingProvider = "advertiserId";
            } else {
                this.trackingProvider = trackingProvider;
            }
            return this;
        }

        Builder setTrackingEnabled(boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        UserIdentity build() {
            // Build can run with no setters called, in which case userId, trackingId and
            // firebaseAppInstanceId are null.
            return new UserIdentity(userId, trackingId, trackingProvider, firebaseAppInstanceId, trackingEnabled);
        }
    }
}
