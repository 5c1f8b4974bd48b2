/*
 * Records one operation's outcome: its type, timeTaken, totalTimeTaken, the query text and a
 * record count. LoadRunner summarizes timeTaken and totalTimeTaken only for query and aggregation
 * metrics.
 */
package io.zaldavia.onedata.loadgen.model;

public class OperationMetric {
	
	
	private OperationType type;
	private long timeTaken;
	private long totalTimeTaken;
	private String query;
	private long records;
	
	/**
	 * Leaves totalTimeTaken and records at 0 and query null.
	 */
	public OperationMetric(OperationType type, long timeTaken) {
		super();
		this.type = type;
		this.timeTaken = timeTaken;
	}
	public OperationType getType() {
		return type;
	}
	public long getTimeTaken() {
		return timeTaken;
	}
	public long getTotalTimeTaken() {
		return totalTimeTaken;
	}
	public String getQuery() {
		return query;
	}
	public long getRecords() {
		return records;
	}
	public void setType(OperationType type) {
		this.type = type;
	}
	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}
	public void setTotalTimeTaken(long totalTimeTaken) {
		this.totalTimeTaken = totalTimeTaken;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public void setRecords(long records) {
		this.records = records;
	}
	/**
	 * No-argument constructor that lets a mapper create the object and then fill it through the
	 * setters.
	 */
	public OperationMetric() {
		super();
	}
	public OperationMetric(OperationType type, long timeTaken, long totalTimeTaken, String query, long records) {
		super();
		this.type = type;
		this.timeTaken = timeTaken;
		this.totalTimeTaken = totalTimeTaken;
		this.query = query;
		this.records = records;
	}
	

}
