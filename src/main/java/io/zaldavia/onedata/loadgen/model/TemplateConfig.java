/*
 * Base class holding a template name and a total record count; totalRecords is a boxed Long and
 * stays null when unset.
 */
package io.zaldavia.onedata.loadgen.model;

public class TemplateConfig {
	
	private String templateName;
	private Long totalRecords;
	
	public String getTemplateName() {
		return templateName;
	}
	public Long getTotalRecords() {
		return totalRecords;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public void setTotalRecords(Long totalRecords) {
		this.totalRecords = totalRecords;
	}

}
