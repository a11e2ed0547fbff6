/*
 * One grid row: its id plus its cell values in column order. ExportCSV writes each cell list as
 * one CSV line.
 */
package com.talnoro.jqGrid;

import java.util.List;

public class GridInfo {
	private Long id;
	private List<String> cell;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public List<String> getCell() {
		return cell;
	}
	public void setCell(List<String> cell) {
		this.cell = cell;
	}
}
