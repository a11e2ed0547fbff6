/*
 * Holds one request node as plain fields with getters and setters and no logic of its own. A tree
 * is formed by placing WorkRelation objects into another node's children map, so its depth is set
 * only by how callers nest them. Every field, including children, stays null until its setter is
 * called.
 */
package com.talnoro.request.mapping;

import java.util.Map;

/**
 * One request in a tree of requests, read for the Gantt chart. Dates are kept as text; children
 * are keyed by request date.
 */
public class WorkRelation {
	private Long work_id;
	/**
	 * This is the numeric link to the parent request. The separate parent text field is not kept
	 * in step with it by anything in this class.
	 */
	private Long parent_id;
	private String name;
	private String description;
	/**
	 * This is text rather than a date, so sorting or comparing on it follows string order, not
	 * calendar order.
	 */
	private String requestDate;
	private String responseDate;
	private String response;
	private String createdby;
	private String assignee;
	private String priority;
	private String expiration;
	private String type;
	private String task;
	private String parent;
	/**
	 * Two children whose request-date text is equal share one key, so the later put replaces the
	 * earlier child.
	 */
	private Map<String, WorkRelation> children;

	public Long getWork_id() {
		return work_id;
	}
	public void setWork_id(Long work_id) {
		this.work_id = work_id;
	}
	public Long getParent_id() {
		return parent_id;
	}
	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRequestDate() {
		return requestDate;
	}
	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}
	public String getResponseDate() {
		return responseDate;
	}
	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public String getCreatedby() {
		return createdby;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
	public String getAssignee() {
		return assignee;
	}
	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTask() {
		return task;
	}
	public void setTask(String task) {
		this.task = task;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	/**
	 * Returns the stored map itself, or null if setChildren was never called.
	 */
	public Map<String, WorkRelation> getChildren() {
		return children;
	}
	/**
	 * Keeps a reference to the caller's map, so later changes made through that map show up in
	 * this node.
	 */
	public void setChildren(Map<String, WorkRelation> children) {
		this.children = children;
	}
}
