/*
 * Tracks one named test run: its start and end times, a progress label, counters for inserts,
 * updates, deletes and reads, and a summary of timings. Callers bump the counters during the run
 * and attach the raw OperationMetric list with setMetrics. After that, calculateTimeSummary splits
 * the metrics into QUERY and AGGREGATION groups and stores TimeStatistics for each group's own
 * time and total time. The raw metrics are marked with JsonIgnore, so only the counters and the
 * summary are serialized.
 */
package io.zaldavia.onedata.loadgen.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Domain object with test results/metrics.
 */
public class TestResult {
    private static final Logger log = LoggerFactory.getLogger(TestResult.class);
    private String name;
    private Date startTime;
    private Date endTime;
    private String progress;
    private long inserts;
    private long updates;
    private long deletes;
    private long reads;
    private Map timeSummary;
    @JsonIgnore
    private List<OperationMetric> metrics;

    /**
     * Stamps the start time at construction, so it is the moment the object is created, and sets
     * progress to "In Progress"; endTime stays null until set.
     */
    public TestResult(String name){
        this.name=name;
        this.startTime=new Date();
        this.progress="In Progress";
    }

    public void incrementInserts() {
        inserts++;
    }
    public void incrementUpdates() {
        updates++;
    }
    public void incrementReads() {
        reads++;
    }
    public void incrementDeletes() {
        deletes++;
    }

    /**
     * Needs setMetrics to have been called first: with null metrics the stream call throws, the
     * error is logged, and timeSummary stays the empty map created just before.
     */
    public void calculateTimeSummary(){
        try {
            // A LinkedHashMap keeps the four keys in the order they are put: query, query total,
            // aggregation, aggregation total.
            timeSummary = new LinkedHashMap<>();
            List<OperationMetric> queryMetrics = metrics.stream().filter(n -> n.getType() == OperationType.QUERY).collect(Collectors.toList());
            List<Double> queryTimeTakenList = queryMetrics.stream().map(n -> (double) n.getTimeTaken()).collect(Collectors.toList());
            // A group with no metrics of this type gets a null value under its key, because
            // calculatePercentiles returns null for an empty list.
            timeSummary.put("queryTimeSummary", calculatePercentiles(queryTimeTakenList));
            List<Double> totalQueryTimeTakenList = queryMetrics.stream().map(n -> (double) n.getTotalTimeTaken()).collect(Collectors.toList());
            timeSummary.put("queryTotalTimeSummary", calculatePercentiles(totalQueryTimeTakenList));

            List<OperationMetric> aggMetrics = metrics.stream().filter(n -> n.getType() == OperationType.AGGREGATION).collect(Collectors.toList());
            List<Double> aggTimeTakenList = aggMetrics.stream().map(n -> (double) n.getTimeTaken()).collect(Collectors.toList());
            timeSummary.put("aggTimeSummary", calculatePercentiles(aggTimeTakenList));
            List<Double> aggTotalTimeTakenList = aggMetrics.stream().map(n -> (double) n.getTotalTimeTaken()).collect(Collectors.toList());
            timeSummary.put("aggTotalTimeSummary", calculatePercentiles(aggTotalTimeTakenList));

        } catch (Exception e){
            log.error("Error calculating percentile", e);
        }
    }
    /**
     * Sorts a copy of the times and reads the percentiles by index rather than by interpolation;
     * the result is null for an empty or null list.
     */
    private TimeStatistics calculatePercentiles(List<Double> times){
        if (CollectionUtils.isEmpty(times)){
            return null;
        }
        List<Double> sortedTimes = times.stream().sorted().collect(Collectors.toList());
        // The index is floor(n × p), which stays below n for both fractions. For example, with 10
        // samples 9.5 and 9.9 both floor to 9, so both percentiles equal the maximum; with 50
        // samples the indices are 47 and 49.
        int percentile95Index=(int)Math.floor(sortedTimes.size()*0.95);
        int percentile99Index=(int)Math.floor(sortedTimes.size()*0.99);
        double percentile95= sortedTimes.get(percentile95Index);
        double percentile99= sortedTimes.get(percentile99Index);
        double minTime= sortedTimes.get(0);
        // The sorted copy has the same size as the input, so this reads the last sorted element.
        double maxTime= sortedTimes.get(times.size()-1);
        // The list is known to be non-empty here, so getAsDouble always has a value.
        double avgTime= times.stream().mapToDouble(a -> a).average().getAsDouble();
        return new TimeStatistics(percentile95,percentile99,minTime,maxTime,avgTime);
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getProgress() {
        return progress;
    }

    public long getInserts() {
        return inserts;
    }

    public long getUpdates() {
        return updates;
    }

    public long getDeletes() {
        return deletes;
    }

    public long getReads() {
        return reads;
    }

    public Map getTimeSummary() {
        return timeSummary;
    }

    public List getMetrics() {
        return metrics;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public void setInserts(long inserts) {
        this.inserts = inserts;
    }

    public void setUpdates(long updates) {
        this.updates = updates;
    }

    public void setDeletes(long deletes) {
        this.deletes = deletes;
    }

    public void setReads(long reads) {
        this.reads = reads;
    }

    public void setTimeSummary(Map timeSummary) {
        this.timeSummary = timeSummary;
    }

    @JsonIgnore
    public void setMetrics(List metrics) {
        this.metrics = metrics;
    }

}
