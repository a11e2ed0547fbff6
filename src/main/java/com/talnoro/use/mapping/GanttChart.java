package com.talnoro.use.mapping;

import java.util.List;

/**
 * One row of a Gantt chart with its bars in values.
 */
public class GanttChart {
	private String name;
	private String desc;
	private List<GanttValues> values;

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
	public List<GanttValues> getValues() {
		return values;
	}
	public void setValues(List<GanttValues> values) {
		this.values = values;
	}
}
