/*
 * Parameters for a run: template name, target collection, thread count, total record count and
 * batch size.
 */
package io.zaldavia.onedata.loadgen.model;

public class RunParams {
	
	private String templateName;
	private String collName;
	/**
	 * numOfThreads and totalRecords are boxed and stay null when unset, while batchSize is
	 * primitive and defaults to 0.
	 */
	private Integer numOfThreads;
	private Long totalRecords;
	private int batchSize;	
	public String getTemplateName() {
		return templateName;
	}
	public String getCollName() {
		return collName;
	}
	public Integer getNumOfThreads() {
		return numOfThreads;
	}
	public Long getTotalRecords() {
		return totalRecords;
	}
	public int getBatchSize() {
		return batchSize;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public void setCollName(String collName) {
		this.collName = collName;
	}
	public void setNumOfThreads(Integer numOfThreads) {
		this.numOfThreads = numOfThreads;
	}
	public void setTotalRecords(Long totalRecords) {
		this.totalRecords = totalRecords;
	}
	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}
	

}
