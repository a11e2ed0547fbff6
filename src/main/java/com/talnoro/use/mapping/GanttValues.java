/*
 * Holds one bar as plain fields with getters and setters and no checks, so nothing here relates to
 * and from.
 */
package com.talnoro.use.mapping;

/**
 * One bar of a Gantt chart row. from and to are epoch milliseconds.
 */
public class GanttValues {
	/**
	 * This is a primitive long, so an unset start reads as 0 rather than null.
	 */
	private long from;
	/**
	 * This is a boxed Long, unlike from, so a bar may have no end, and null means none was set.
	 */
	private Long to;
	private String label;
	private String desc;
	private String customClass;
	private String dataObj;

	public long getFrom() {
		return from;
	}
	public void setFrom(long from) {
		this.from = from;
	}
	public Long getTo() {
		return to;
	}
	public void setTo(Long to) {
		this.to = to;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCustomClass() {
		return customClass;
	}
	public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}
	public String getDataObj() {
		return dataObj;
	}
	public void setDataObj(String dataObj) {
		this.dataObj = dataObj;
	}
}
