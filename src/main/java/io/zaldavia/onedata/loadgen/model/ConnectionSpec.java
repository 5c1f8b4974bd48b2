/*
 * Names a connection string and database together with a raw list of collections. The setters
 * store the values as given, with nothing checked.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;

public class ConnectionSpec {
	
	private String connString;
	private String dbName;
	private List collections;
	
	public String getConnString() {
		return connString;
	}
	public String getDbName() {
		return dbName;
	}
	public List getCollections() {
		return collections;
	}
	public void setConnString(String connString) {
		this.connString = connString;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public void setCollections(List collections) {
		this.collections = collections;
	}

}
