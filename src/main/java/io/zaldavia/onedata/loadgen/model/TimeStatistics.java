/*
 * Holds five timing figures for one group of operations: 95th and 99th percentile, minimum,
 * maximum and mean. TestResult builds one per operation group with the full constructor, using it
 * for aggregation timings as well despite the field names. The no-argument constructor plus
 * setters allow the object to be filled field by field.
 */
package io.zaldavia.onedata.loadgen.model;

/**
 * Statistics related to time taken
 */
public class TimeStatistics {
    private double percentile95;
    private double percentile99;
    private double minQueryTime;
    private double maxQueryTime;
    private double avgQueryTime;

    public double getPercentile95() {
        return percentile95;
    }
    public double getPercentile99() {
        return percentile99;
    }
    public double getMinQueryTime() {
        return minQueryTime;
    }
    public double getMaxQueryTime() {
        return maxQueryTime;
    }
    public double getAvgQueryTime() {
        return avgQueryTime;
    }
    public void setPercentile95(double percentile95) {
        this.percentile95 = percentile95;
    }
    public void setPercentile99(double percentile99) {
        this.percentile99 = percentile99;
    }
    public void setMinQueryTime(double minQueryTime) {
        this.minQueryTime = minQueryTime;
    }
    public void setMaxQueryTime(double maxQueryTime) {
        this.maxQueryTime = maxQueryTime;
    }
    public void setAvgQueryTime(double avgQueryTime) {
        this.avgQueryTime = avgQueryTime;
    }

    /**
     * Leaves all five values at 0.0 until the setters run.
     */
    public TimeStatistics() {
    }

    /**
     * Takes the values in the order 95th percentile, 99th percentile, min, max, average;
     * TestResult.calculatePercentiles passes them in exactly this order.
     */
    public TimeStatistics(double percentile95, double percentile99, double minQueryTime, double maxQueryTime, double avgQueryTime) {
        this.percentile95 = percentile95;
        this.percentile99 = percentile99;
        this.minQueryTime = minQueryTime;
        this.maxQueryTime = maxQueryTime;
        this.avgQueryTime = avgQueryTime;
    }
}
