/*
 * Mutable holder for the parameters of one add request. Location, name and source are set through
 * the setters, and toParams turns them into the name/value pairs the connection sends. The local
 * file is not among those pairs; the add command reads that file's content and sends it as the
 * request body instead.
 */
package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.entities.ProcessorGroup;
import com.ca.endevor.model.entities.Type;

public class AddActionOptions {

	private String elementName;
	private Type type;
	private ProcessorGroup processorGroup;
	private String environment;
	private String system;
	private String subsystem;
	private String ccid;
	private String comment;
	private String dsname;
	private String member;
	private String ussFile;
	/**
	 * Path of the local source file; the add command reads it as the request body when it is not
	 * null.
	 */
	private String localFile;
	private boolean retrieveToLocal;

	public AddActionOptions() {
	}

	public AddActionOptions(String elementName, Type type, ProcessorGroup processorGroup) {
		this.elementName = elementName;
		this.type = type;
		this.processorGroup = processorGroup;
	}

	public void setFromDSNInfo(String dsname, String member) {
		this.dsname = dsname;
		this.member = member;
	}

	public void setFromUSSInfo(String path, String name) {
		this.ussFile = path + "/" + name;
	}

	/**
	 * With no folder the name alone is used; otherwise the two parts are joined with "/". For
	 * example, "/ws/p" and "A.cbl" give "/ws/p/A.cbl".
	 */
	public void setFromLocalInfo(String localPath, String name) {
		this.localFile = localPath == null ? name : localPath + "/" + name;
	}

	/**
	 * Names and values alternate in a fixed order. Null values are later skipped by the
	 * connection, and type must not be null because its name is read here.
	 */
	public String[] toParams() {
		return new String[] { "env", environment, "sys", system, "sub", subsystem, "typ", type.getName(), "ele",
				elementName, "ccid", ccid, "comment", comment, "dsn", dsname, "member", member, "uss", ussFile };
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setProcessGroupId(ProcessorGroup processorGroup) {
		this.processorGroup = processorGroup;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public void setCcid(String ccid) {
		this.ccid = ccid;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setRetrieveToLocal(boolean retrieveToLocal) {
		this.retrieveToLocal = retrieveToLocal;
	}
}
