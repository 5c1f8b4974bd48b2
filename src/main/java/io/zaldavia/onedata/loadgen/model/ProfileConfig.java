/*
 * Names where profiles are kept (a connection string, database and collection) together with a raw
 * list of profiles, through bean getters and setters.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;

public class ProfileConfig {
	
	private String dbName;
	private String collName;
	private String connString;
	private List profiles;
	public String getDbName() {
		return dbName;
	}
	public String getCollName() {
		return collName;
	}
	public String getConnString() {
		return connString;
	}
	public List getProfiles() {
		return profiles;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public void setCollName(String collName) {
		this.collName = collName;
	}
	public void setConnString(String connString) {
		this.connString = connString;
	}
	public void setProfiles(List profiles) {
		this.profiles = profiles;
	}

}
