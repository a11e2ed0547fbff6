/*
 * Builds export file names from the report name, an underscore, today's date formatted as
 * yyyy-MM-dd, and the csv extension.
 */
package com.talnoro.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseResult {
	private String extension = "csv";
	
	protected String fileName(String reportName) {
    	Calendar today = Calendar.getInstance();
		SimpleDateFormat formatter= new SimpleDateFormat(Constants.DATE_FORMAT);
		return reportName+"_"+formatter.format(today.getTime())+"."+extension;
	}	
}
