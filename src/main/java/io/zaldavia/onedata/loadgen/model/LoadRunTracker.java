/*
 * Accumulates timing for a load run reported from many threads. Each record call adds an
 * operation's time and record count to running totals and updates the minimum and maximum under
 * one lock. close stamps the end time and blocks further records, and the start time is taken when
 * the tracker is built.
 */
package io.zaldavia.onedata.loadgen.model;

import com.mongodb.client.MongoDatabase;

import java.util.Arrays;
import java.util.Date;

public class LoadRunTracker {
	
	/**
	 * A private lock object, so only this class's own code synchronizes on it.
	 */
	private final Object lock = new Object[0];
	
	private boolean closed;
	private String[] collName;
	private Date startTime;
	private Date endTime;
	private long minTimeMillis;
	private long maxTimeMillis;
	private long opTimeMillis;
	private long recordsProcessed;
	private int numOfThreads;
	private MongoDatabase database;
	private String uuid;
	
	{
		// Starts at Long.MAX_VALUE so the first recorded time always becomes the minimum. With no
		// records it stays at that value, while maxTimeMillis stays 0.
		minTimeMillis = Long.MAX_VALUE;
	}
	
	public LoadRunTracker (String uuid) {	
		startTime = new Date();
		this.uuid = uuid;
	}
	
	public LoadRunTracker (MongoDatabase database, String uuid, String... collName) {	
		this(uuid);
		this.database = database;
		this.collName = collName;	
	}
	
	/**
	 * Adds one sample to the totals. For example, times 30 then 10 leave opTimeMillis at 40, the
	 * minimum at 10 and the maximum at 30.
	 */
	public void record (long time, int recordsProcessed) {
		
		synchronized (lock) {
			
			// Recording after close throws IllegalStateException, so every worker has to stop
			// before the tracker is closed.
			if (closed)
				throw new IllegalStateException("Tracker closed");
			
			this.opTimeMillis += time;
			this.recordsProcessed += recordsProcessed;
			
			if (minTimeMillis > time)
				this.minTimeMillis = time; 
			
			if (maxTimeMillis < time)
				this.maxTimeMillis = time;
		}		
		
		
	}
	
	public void close () {
		synchronized (lock) {
			endTime = new Date();
			closed = true;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public String[] getCollName() {
		return collName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public long getMinTimeMillis() {
		return minTimeMillis;
	}

	public long getMaxTimeMillis() {
		return maxTimeMillis;
	}

	public long getOpTimeMillis() {
		return opTimeMillis;
	}

	public long getRecordsProcessed() {
		return recordsProcessed;
	}

	public int getNumOfThreads() {
		return numOfThreads;
	}

	public MongoDatabase getDatabase() {
		return database;
	}

	public String getUuid() {
		return uuid;
	}

	@Override
	public String toString() {
		return "LoadRunTracker(closed=" + isClosed() + ", collName=" + Arrays.deepToString(getCollName())
				+ ", startTime=" + getStartTime() + ", endTime=" + getEndTime() + ", minTimeMillis="
				+ getMinTimeMillis() + ", maxTimeMillis=" + getMaxTimeMillis() + ", opTimeMillis=" + getOpTimeMillis()
				+ ", recordsProcessed=" + getRecordsProcessed() + ", numOfThreads=" + getNumOfThreads() + ", database="
				+ getDatabase() + ", uuid=" + getUuid() + ")";
	}

}
