/*
 * Extends TemplateConfig, so a run configuration carries the template name and total record count
 * along with a thread count, connection string, collection and database.
 */
package io.zaldavia.onedata.loadgen.model;

public class RunConfig extends TemplateConfig {
	
	/**
	 * A boxed Integer, so an absent thread count is null rather than 0.
	 */
	private Integer numOfThreads;
	private String connString;
	private String collName;
	private String dbName;
	
	public Integer getNumOfThreads() {
		return numOfThreads;
	}
	
	public String getConnString() {
		return connString;
	}
	public String getCollName() {
		return collName;
	}
	public String getDbName() {
		return dbName;
	}
	public void setNumOfThreads(Integer numOfThreads) {
		this.numOfThreads = numOfThreads;
	}
	public void setConnString(String connString) {
		this.connString = connString;
	}
	public void setCollName(String collName) {
		this.collName = collName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

}
