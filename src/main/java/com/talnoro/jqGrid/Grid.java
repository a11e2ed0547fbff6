/*
 * Bean for a jqGrid table definition: column headers, column models and inline data rows, plus
 * sorting, paging and size options. jqGrid requires colNames and colModel to have the same length,
 * with header i labelling model i.
 */
package com.talnoro.jqGrid;

import java.util.List;

public class Grid {
	private String pager;
	private List<String> colNames;
	private List<ColModel> colModel;
	/**
	 * Rows given here come with the definition itself rather than being fetched later.
	 */
	private List<TableRow> data;
	private String datatype;
	private String sortname;
	private JsonReader jsonReader;
	/**
	 * Kept as text, so a non-numeric size can be passed on as well as a number of pixels.
	 */
	private String height;
	/**
	 * A primitive, so an unset width is 0, not null.
	 */
	private long width;
	private String pgtext;
	/**
	 * Defaults to false, so the pager's navigation buttons stay off unless this is set.
	 */
	private boolean pgbuttons;

	public String getPager() {
		return pager;
	}
	public void setPager(String pager) {
		this.pager = pager;
	}
	public List<String> getColNames() {
		return colNames;
	}
	public void setColNames(List<String> colNames) {
		this.colNames = colNames;
	}
	public List<ColModel> getColModel() {
		return colModel;
	}
	public void setColModel(List<ColModel> colModel) {
		this.colModel = colModel;
	}
	public List<TableRow> getData() {
		return data;
	}
	public void setData(List<TableRow> data) {
		this.data = data;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getSortname() {
		return sortname;
	}
	public void setSortname(String sortname) {
		this.sortname = sortname;
	}
	public JsonReader getJsonReader() {
		return jsonReader;
	}
	public void setJsonReader(JsonReader jsonReader) {
		this.jsonReader = jsonReader;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public long getWidth() {
		return width;
	}
	public void setWidth(long width) {
		this.width = width;
	}
	public String getPgtext() {
		return pgtext;
	}
	public void setPgtext(String pgtext) {
		this.pgtext = pgtext;
	}
	public boolean isPgbuttons() {
		return pgbuttons;
	}
	public void setPgbuttons(boolean pgbuttons) {
		this.pgbuttons = pgbuttons;
	}
}
