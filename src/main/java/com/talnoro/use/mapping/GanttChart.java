package com.talnoro.use.mapping;

import java.util.List;

/**
 * One row of a Gantt chart with its bars in values.
 */
public class GattChart {
	private String name;
	private String desc;
	private List<GattValues> values;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<GattValues> getValues() {
		return values;
	}
	public void setValues(List<GattValues> values) {
		this.values = values;
	}
}
