/*
 * Reply bean for a grid request. It holds paging counts and the row list, and can also carry order
 * statistics, chart data and name-value pairs. graph is typed List<?> so it can hold Graph points
 * or any other element type, while ykeys, labels and lineColors describe the chart's series.
 */
package com.talnoro.jqGrid;

import java.util.List;

import com.talnoro.use.mapping.NameValue;

public class GridRows {
	/**
	 * In jqGrid's reply format, page is the current page, total the number of pages, and records
	 * the number of rows across all pages.
	 */
	private long page;
	private long total;
	private long records;
	private List<GridInfo> rows;
	private Statistics statistics;
	private List<?> graph;
	private List<String> ykeys;
	private List<String> labels;
	private List<String> lineColors;
	private List<NameValue> values;

	public long getPage() {
		return page;
	}
	public void setPage(long page) {
		this.page = page;
	}
	public long getTotal() {
		return total;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public long getRecords() {
		return records;
	}
	public void setRecords(long records) {
		this.records = records;
	}
	public List<GridInfo> getRows() {
		return rows;
	}
	public void setRows(List<GridInfo> rows) {
		this.rows = rows;
	}
	public Statistics getStatistics() {
		return statistics;
	}
	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}
	public List<?> getGraph() {
		return graph;
	}
	public void setGraph(List<?> graph) {
		this.graph = graph;
	}
	public List<String> getYkeys() {
		return ykeys;
	}
	public void setYkeys(List<String> ykeys) {
		this.ykeys = ykeys;
	}
	public List<String> getLabels() {
		return labels;
	}
	public void setLabels(List<String> labels) {
		this.labels = labels;
	}
	public List<String> getLineColors() {
		return lineColors;
	}
	public void setLineColors(List<String> lineColors) {
		this.lineColors = lineColors;
	}
	public List<NameValue> getValues() {
		return values;
	}
	public void setValues(List<NameValue> values) {
		this.values = values;
	}
}
