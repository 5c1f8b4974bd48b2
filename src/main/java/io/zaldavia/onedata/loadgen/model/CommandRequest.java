/*
 * Carries a command request: the command name, a server, a connection string, an argument map and
 * a template map. Bean-style getters and setters let a JSON mapper fill it.
 */
package io.zaldavia.onedata.loadgen.model;

import java.util.Map;

public class CommandRequest {
	
	private String command;
	private String server;
	private String connectionString;
	/**
	 * args and template are raw maps, so neither their keys nor their value types are checked
	 * here.
	 */
	private Map args;
	private Map template;

	public String getCommand() {
		return command;
	}
	
	
	
	public String getServer() {
		return server;
	}



	public String getConnectionString() {
		return connectionString;
	}



	public Map getArgs() {
		return args;
	}
	public Map getTemplate() {
		return template;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	
	
	
	public void setServer(String server) {
		this.server = server;
	}



	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}



	public void setArgs(Map args) {
		this.args = args;
	}
	public void setTemplate(Map template) {
		this.template = template;
	}

}
