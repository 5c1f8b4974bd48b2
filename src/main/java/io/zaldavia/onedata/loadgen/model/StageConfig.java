/*
 * Settings of one stage: a raw operation list plus a duration and a thread count, both primitive
 * ints that default to 0 when not given.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;

public class StageConfig {
	
	private List operations;
	private int duration;
	private int numOfThreads;
	
	public List getOperations() {
		return operations;
	}
	public int getDuration() {
		return duration;
	}
	public int getNumOfThreads() {
		return numOfThreads;
	}
	public void setOperations(List operations) {
		this.operations = operations;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setNumOfThreads(int numOfThreads) {
		this.numOfThreads = numOfThreads;
	}

}
