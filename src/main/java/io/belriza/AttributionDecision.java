/*
 * Describes how an attribution request proceeds: a claims timeout, whether it is retargeting,
 * whether it is a refresh, and whether attribution is fetched. The four shared presets all use the
 * default timeout of 750. withExtendedTimeout and merge build new immutable values rather than
 * changing one. equals and hashCode compare all four fields, so decisions compare by value.
 */
package io.belriza;

class AttributionDecision {
    static final AttributionDecision DEFAULT = new AttributionDecision(750, false, false, true);

    static final AttributionDecision RETARGETING = new AttributionDecision(750, true, false, true);

    static final AttributionDecision RETARGETING_REFRESH = new AttributionDecision(750, true, true, true);

    static final AttributionDecision NO_FETCH = new AttributionDecision(750, false, false, false);

    private final long claimsTimeout;

    private final boolean retargeting;

    private final boolean refresh;

    private final boolean fetchAttribution;

    private AttributionDecision(long claimsTimeout, boolean retargeting, boolean refresh, boolean fetchAttribution) {
        this.claimsTimeout = claimsTimeout;
        this.retargeting = retargeting;
        this.refresh = refresh;
        this.fetchAttribution = fetchAttribution;
    }

    boolean shouldClaim(boolean retargetingClaim) {
        // Non-retargeting decisions always claim, and retargeting ones claim only when not
        // refreshing and the claim is not itself retargeting. For example RETARGETING gives true
        // for shouldClaim(false) and false for shouldClaim(true), while RETARGETING_REFRESH gives
        // false for both.
        return !this.retargeting || (!this.refresh && !retargetingClaim);
    }

    boolean hasDefaultTimeout() {
        // Compares against the same literal the presets use, so any result of withExtendedTimeout
        // reports false.
        return this.claimsTimeout == 750;
    }

    boolean isRetargetingOnly() {
        return this.retargeting && !this.refresh;
    }

    boolean isFetchAttribution() {
        return this.fetchAttribution;
    }

    AttributionDecision withExtendedTimeout() {
        // Forces fetchAttribution on, so NO_FETCH.withExtendedTimeout() does fetch.
        return new AttributionDecision(60000, this.retargeting, this.refresh, true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AttributionDecision)) return false;
        AttributionDecision that = (AttributionDecision) o;
        return this.claimsTimeout == that.claimsTimeout &&
                this.retargeting == that.retargeting &&
                this.refresh == that.refresh &&
                this.fetchAttribution == that.fetchAttribution;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int the way Long.hashCode does, then mixes in each flag with 31,
        // staying consistent with equals.
        int result = (int) (claimsTimeout ^ (claimsTimeout >>> 32));
        result = (31 * result) + (retargeting ? 1 : 0);
        result = (31 * result) + (refresh ? 1 : 0);
        result = (31 * result) + (fetchAttribution ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AttributionDecision{"
                + "claimsTimeout=" + claimsTimeout
                + ", isRetargetingAttribution=" + retargeting
                + ", isRefresh=" + refresh
                + ", shouldFetchAttribution=" + fetchAttribution
                + '}';
    }

    long getClaimsTimeout() {
        return claimsTimeout;
    }

    // Combines two decisions: the longer timeout wins and attribution is fetched if either one fetches it
    AttributionDecision merge(AttributionDecision rhs) {
        return new AttributionDecision(
                Math.max(this.claimsTimeout, rhs.claimsTimeout),
                this.fetchAttribution ? (this.retargeting && (!rhs.fetchAttribution || rhs.retargeting)) : rhs.retargeting,
                this.refresh && rhs.refresh,
                this.fetchAttribution || rhs.fetchAttribution);
    }
}
