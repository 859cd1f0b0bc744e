/*
 * Singleton tier value named DEVELOPER, built once in the static initializer with the tier
 * argument 0. Every DeveloperRole instance equals every other one, and the constant hashCode stays
 * consistent with that equality.
 */
package io.privonor.wave;

public final class DeveloperRole extends AbstractTier {
    public static final DeveloperRole INSTANCE;

    public DeveloperRole() {
        super(0);
    }

    @Override
    public String toString() {
        return "DEVELOPER";
    }

    @Override
    public int hashCode() {
        return 233923031;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeveloperRole)) {
            return false;
        }
        DeveloperRole developerRole = (DeveloperRole) other;
        return true;
    }

    static {
        DeveloperRole developerRole = new DeveloperRole();
        INSTANCE = developerRole;
    }
}
