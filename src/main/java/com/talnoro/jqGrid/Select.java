/*
 * Immutable name and value pair. The Long constructor stores its value as decimal text, for
 * example 42 becomes "42", and null stays null.
 */
package com.talnoro.jqGrid;

public class Select {
	private String name;
	private String value;

	public Select(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public Select(String name, Long value) {
		this(name, value == null ? null : value.toString());
	}

	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
