/*
 * Holds one suggestion as three text fields with plain getters and setters and no logic, so each
 * stays null until set.
 */
package com.talnoro.use.mapping;

/**
 * One autocomplete suggestion.
 */
public class Search {
	private String id;
	private String label;
	private String value;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
