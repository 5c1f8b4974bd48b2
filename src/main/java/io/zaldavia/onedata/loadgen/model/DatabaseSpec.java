/*
 * Names a database and holds a raw list of its collections.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.ArrayList;
import java.util.List;

public class DatabaseSpec {

	private String dbName;
	/**
	 * Starts as an empty list, so getCollections returns a list rather than null until
	 * setCollections replaces it.
	 */
	private List collections = new ArrayList<>();
	
	public String getDbName() {
		return dbName;
	}
	public List getCollections() {
		return collections;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public void setCollections(List collections) {
		this.collections = collections;
	}
	
}
