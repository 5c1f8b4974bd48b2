/*
 * Describes one operation a load task runs, built by Jackson from a stage's enabled operation
 * documents. It holds the type; the query, sort, projection and hint as strings; an optional limit
 * and batch size; a weightage; a many flag; and a raw argument list.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;

public class OperationSpec {	
	
	private OperationType type;
	private String query;
	private String sort;
	private String projection;
	private Integer limit;
	/**
	 * weightage is a boxed Double, so it stays null when the source document leaves it out.
	 */
	private Double weightage;
	private Integer batchSize;
	/**
	 * many is a primitive boolean, so it is false when absent.
	 */
	private boolean many;
	private String hint;
	private List args;
	public OperationType getType() {
		return type;
	}
	public String getQuery() {
		return query;
	}
	public String getSort() {
		return sort;
	}
	public String getProjection() {
		return projection;
	}
	public Integer getLimit() {
		return limit;
	}
	public Double getWeightage() {
		return weightage;
	}
	public Integer getBatchSize() {
		return batchSize;
	}
	public boolean isMany() {
		return many;
	}
	public String getHint() {
		return hint;
	}
	public List getArgs() {
		return args;
	}
	public void setType(OperationType type) {
		this.type = type;
	}
	public void setQuery(String query) {
		this.query = query;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public void setProjection(String projection) {
		this.projection = projection;
	}
	public void setLimit(Integer limit) {
		this.limit = limit;
	}
	public void setWeightage(Double weightage) {
		this.weightage = weightage;
	}
	public void setBatchSize(Integer batchSize) {
		this.batchSize = batchSize;
	}
	public void setMany(boolean many) {
		this.many = many;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setArgs(List args) {
		this.args = args;
	}
	
}
