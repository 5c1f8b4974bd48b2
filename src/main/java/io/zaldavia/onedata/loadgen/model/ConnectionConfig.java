/*
 * Pairs a connection string with an includeId flag, which is read through isIncludeId and is false
 * until it is set.
 */
package io.zaldavia.onedata.loadgen.model;

public class ConnectionConfig {
	
	private String connString;
	private boolean includeId;
	
	public String getConnString() {
		return connString;
	}
	public boolean isIncludeId() {
		return includeId;
	}
	public void setConnString(String connString) {
		this.connString = connString;
	}
	public void setIncludeId(boolean includeId) {
		this.includeId = includeId;
	}
	
}
