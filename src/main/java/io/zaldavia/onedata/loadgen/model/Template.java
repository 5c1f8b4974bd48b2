/*
 * Names a template and holds its body as an untyped map; AppRepository converts whole Template
 * objects to and from MongoDB documents with an ObjectMapper.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.Map;

public class Template {
    private String name;
    private Map template;

    public String getName() {
        return name;
    }
    public Map getTemplate() {
        return template;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setTemplate(Map template) {
        this.template = template;
    }
}
