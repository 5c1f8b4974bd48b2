/*
 * Holds one collection's name, a sample document map and a raw list of index definitions, through
 * plain getters and setters with untyped collections.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.List;
import java.util.Map;

public class CollectionSpec {

	
	private String name;
	private Map sampleCollection;
	private List indexes;
	
	public String getName() {
		return name;
	}
	public Map getSampleCollection() {
		return sampleCollection;
	}
	public List getIndexes() {
		return indexes;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSampleCollection(Map sampleCollection) {
		this.sampleCollection = sampleCollection;
	}
	public void setIndexes(List indexes) {
		this.indexes = indexes;
	}
	
}
