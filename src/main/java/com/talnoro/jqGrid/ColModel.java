/*
 * Column definition for a jqGrid table. The name is fixed when the object is built, while the
 * flags and the edit and sort type strings are set afterwards.
 */
package com.talnoro.jqGrid;

public class ColModel {
	private String name;
	/**
	 * All four flags start false, so a new column is visible, not editable, not searchable and not
	 * the key until one is set.
	 */
	private boolean key;
	private boolean editable;
	private boolean hidden;
	private boolean search;
	/**
	 * Both type strings stay null until set.
	 */
	private String edittype;
	private String sorttype;

	public ColModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public boolean isKey() {
		return key;
	}
	public void setKey(boolean key) {
		this.key = key;
	}
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public boolean isSearch() {
		return search;
	}
	public void setSearch(boolean search) {
		this.search = search;
	}
	public String getEdittype() {
		return edittype;
	}
	public void setEdittype(String edittype) {
		this.edittype = edittype;
	}
	public String getSorttype() {
		return sorttype;
	}
	public void setSorttype(String sorttype) {
		this.sorttype = sorttype;
	}
}
