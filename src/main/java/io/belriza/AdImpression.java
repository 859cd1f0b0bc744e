/*
 * Records a single ad impression. Format and name are fixed at construction, while network,
 * placement, revenue, instance, bundle, segment and test group are optional and set through
 * chainable setters. Getters are package-private, so only code in the same package reads the
 * values back, and any field never set stays null.
 */
package io.belriza;

public class AdImpression {

    private final String format;
    private final String name;
    private String network;
    private String placement;
    private Money revenue;
    private String instanceName;
    private String bundleId;
    private String segmentName;
    private String testGroup;

    public AdImpression(AdFormat format, String name) {
        // Keeps only the string from getValue(), so both constructors store the format in the same
        // form; a null format throws NullPointerException here.
        this.format = format.getValue();
        this.name = name;
    }

    public AdImpression(String format, String name) {
        // Stores the string as given, with no check that it matches an AdFormat value.
        this.format = format;
        this.name = name;
    }

    String getBundleId() {
        return bundleId;
    }

    String getFormat() {
        return format;
    }

    String getInstanceName() {
        return instanceName;
    }

    String getNetwork() {
        return network;
    }

    String getPlacement() {
        return placement;
    }

    Money getRevenue() {
        return revenue;
    }

    String getName() {
        return name;
    }

    String getSegmentName() {
        return segmentName;
    }

    String getTestGroup() {
        return testGroup;
    }

    public AdImpression setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public AdImpression setInstanceName(String instanceName) {
        this.instanceName = instanceName;
        return this;
    }

    public AdImpression setNetwork(String network) {
        this.network = network;
        return this;
    }

    public AdImpression setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    public AdImpression setRevenue(Money revenue) {
        this.revenue = revenue;
        return this;
    }

    public AdImpression setSegmentName(String segmentName) {
        this.segmentName = segmentName;
        return this;
    }

    public AdImpression setTestGroup(String testGroup) {
        this.testGroup = testGroup;
        return this;
    }
}
