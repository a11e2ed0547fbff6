/*
 * Holds one edge as boxed fields with plain getters and setters, so any of the four may be null
 * until set.
 */
package com.talnoro.use.mapping;

/**
 * One edge of a tree: the node structure_id under parent_id.
 */
public class Graph {
	private Long structure_id;
	private Long parent_id;
	private String name;
	/**
	 * This numeric code is carried as given, and no check limits its values.
	 */
	private Long gender;

	public Long getStructure_id() {
		return structure_id;
	}
	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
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
	public Long getGender() {
		return gender;
	}
	public void setGender(Long gender) {
		this.gender = gender;
	}
}
