/*
 * Mutable holder of six integer counts, with a plain getter and setter for each and no validation
 * or derived values. A count that is never set reads as zero, the default for an int field, so a
 * caller can fill in only the counts it computes and leave the rest.
 */
package com.talnoro.processes.mapping;

public class ProcessCounts {
	
	private int	deployments;
	private int definitions;
	private int instances;
	private int tasks;
	private int assignee;
	private int group;
	
	public int getDeployments() {
		return deployments;
	}
	public void setDeployments(int deployments) {
		this.deployments = deployments;
	}
	public int getDefinitions() {
		return definitions;
	}
	public void setDefinitions(int definitions) {
		this.definitions = definitions;
	}
	public int getInstances() {
		return instances;
	}
	public void setInstances(int instances) {
		this.instances = instances;
	}
	public int getTasks() {
		return tasks;
	}
	public void setTasks(int tasks) {
		this.tasks = tasks;
	}
	public int getAssignee() {
		return assignee;
	}
	public void setAssignee(int assignee) {
		this.assignee = assignee;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	
}
