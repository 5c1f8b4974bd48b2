/*
 * Pairs a query string with a raw list of arguments for it; the class only holds and exposes the
 * two values and does not check them.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;

/**
 * A query with its arguments.
 */
public class QueryRequest {
	private String query;
	private List args;
	public String getQuery() {
		return query;
	}
	public List getArgs() {
		return args;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public void setArgs(List args) {
		this.args = args;
	}
}
