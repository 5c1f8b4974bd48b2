/*
 * Maps a type name to its Java wrapper and primitive classes and to the static method used to
 * parse a string into that type. of finds a constant by name, getObject converts a string through
 * reflection, and getClassType picks one of the two classes.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FakerArgTypes {
	
	INTEGER ("Integer", Integer.class, int.class, "parseInt"),
	STRING ("String", String.class, String.class, "valueOf"),
	DOUBLE ("Double", Double.class, double.class, "parseDouble"),
	LONG ("Long", Long.class, long.class, "parseLong"),
	DATE ("Date", Date.class, Date.class, ""),
	BOOLEAN ("Boolean", Boolean.class, boolean.class, "parseBoolean");
	
	private static final Logger log = LoggerFactory.getLogger(FakerArgTypes.class);
	
	private String type;
	private Class wrapperClass;
	private Class primitiveClass;
	private String parser;
	
	
	private FakerArgTypes (String type, Class wrapperClass, Class primitiveClass, String parser) {
		
		this.type = type;
		this.wrapperClass = wrapperClass;
		this.primitiveClass = primitiveClass;
		this.parser = parser;
		
		
	}
	
	/**
	 * Matches ignoring case, so of("double") gives DOUBLE. A name with no match, such as "int",
	 * returns null.
	 */
	public static FakerArgTypes of (String type) {
		
		for (FakerArgTypes arg : FakerArgTypes.values()) {
			
			if (arg.type.equalsIgnoreCase(type))
				return arg;			
		}
		
		return null;
		
	}
	
	/**
	 * Date values are read as epoch milliseconds, for example "0" gives the epoch. Any failure,
	 * such as "abc" for INTEGER, is logged and null is returned.
	 */
	public Object getObject (String value) {
		
		try {
			
			// String.valueOf is looked up with an Object parameter, because String has no valueOf
			// taking a String.
			if (wrapperClass == String.class) {
				return wrapperClass.getMethod(parser, Object.class).invoke(null, value);
			}
			
			if (wrapperClass == Date.class) {
				return new Date(Long.parseLong(value));
			}
			
			return wrapperClass.getMethod(parser, String.class).invoke(null, value);
			
			
		} catch (Exception e) {
			log.error("Unable to invoke the valueOf", e);
		}
		
		return null;
	
	}
	
	/**
	 * For STRING and DATE, both choices return the same class.
	 */
	public Class getClassType (boolean primitive) {
		return primitive ? this.primitiveClass : this.wrapperClass;
	}

}
