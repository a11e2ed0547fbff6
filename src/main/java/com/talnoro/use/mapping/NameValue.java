package com.talnoro.use.mapping;

import java.util.List;

/**
 * A value keyed by a name or an id. index is a position in a parsed input row; nv holds child
 * entries when the values form a tree.
 */
public class NameValue {
	private Long id;
	private Long name_id;
	private String name;
	private String value;
	private int index;
	private List<NameValue> nv;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getName_id() {
		return name_id;
	}
	public void setName_id(Long name_id) {
		this.name_id = name_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public List<NameValue> getNv() {
		return nv;
	}
	public void setNv(List<NameValue> nv) {
		this.nv = nv;
	}
}
