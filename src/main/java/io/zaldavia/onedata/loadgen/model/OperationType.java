/*
 * Kinds of operation a load task can run, each paired with a lowercase name.
 */
package io.zaldavia.onedata.loadgen.model;

import com.fasterxml.jackson.annotation.JsonValue;

public enum OperationType {
	INSERT ("insert"),
	UPDATE ("update"),
	READ ("read"),
	DELETE ("delete"),
	QUERY ("query"),
	AGGREGATION ("aggregation");
	
	private String type;
	
	private OperationType (String type) {
		this.type = type;
	}
	
	/**
	 * Jackson writes each constant as its lowercase name, for example QUERY as "query".
	 */
	@JsonValue
	public String getType() {
		return type;
	}
	
	/**
	 * Matches by constant name, so of("QUERY") works while of("query") throws
	 * IllegalArgumentException.
	 */
	public static OperationType of(String value) {
		return valueOf(value);
	}
	

}
