/*
 * Wrapper that puts a Grid under the single property named grid.
 */
package com.talnoro.jqGrid;

public class JqGrid {
	private Grid grid;

	public Grid getGrid() {
		return grid;
	}
	public void setGrid(Grid grid) {
		this.grid = grid;
	}
}
