/*
 * Base for CSV results, holding a shared ResultSet and CSVWriter; write copies a named column of
 * rs into a row, turning null or SQLException into an empty cell.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PrintCSV extends BaseResult {

	protected ResultSet rs;
	protected CSVWriter writer;

	protected void field(List<String> csv, String str) {
		csv.add(str);
	}
	
	protected void write(List<String> csv, String name) {
		String str=null;
		try {
			str = rs.getString(name);
		} catch (SQLException e) {
		}
		if (str==null)
			csv.add("");
		else
			csv.add(str);
	}


}
