/*
 * Carries the settings for one generated field: its name, the definition text that describes how
 * to fake its value, whether the value is a list, and a size stored as a nullable Integer.
 */
package io.zaldavia.onedata.loadgen.model;

/**
 * Encapsulates properties of a field / fake type
 */
public class FakerField {
    private String name;
    private String definition;
    private boolean list;
    private Integer size;
    public String getName() {
        return name;
    }
    public String getDefinition() {
        return definition;
    }
    public boolean isList() {
        return list;
    }
    public Integer getSize() {
        return size;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDefinition(String definition) {
        this.definition = definition;
    }
    public void setList(boolean list) {
        this.list = list;
    }
    public void setSize(Integer size) {
        this.size = size;
    }
}
