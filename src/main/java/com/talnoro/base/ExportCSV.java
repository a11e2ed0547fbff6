/*
 * Struts result that returns the value stack's "infoList" rows to the browser as a UTF-8 CSV
 * download. execute reads "infoList" and "name" from the stack and sets both response headers. It
 * then wraps the response writer in the inherited CSVWriter field and writes the rows in list
 * order.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.jqGrid.GridInfo;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.util.List;

import org.apache.struts2.ServletActionContext;

/**
 * Writes the action's infoList as CSV, one row for each GridInfo's cells, into a file named after the action's name.
 */
public class ExportCSV extends PrintCSV implements Result {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public void execute(ActionInvocation invocation) throws Exception {
		List<GridInfo> infoList = (List<GridInfo>) invocation.getStack().findValue("infoList");
		String name = (String) invocation.getStack().findValue("name");

		ServletActionContext.getResponse().setContentType("text/csv; charset=UTF-8");
		// Headers must be set before anything is written, because a committed response ignores
		// later header changes.
		ServletActionContext.getResponse().setHeader("Content-Disposition", "attachment; filename=" + fileName(name));
		writer = new CSVWriter(ServletActionContext.getResponse().getWriter());
		// A null infoList sends the headers with an empty body; each GridInfo must carry a
		// non-null cell list.
		if (infoList != null)
			for (GridInfo gridInfo : infoList)
				writer.writeNext(gridInfo.getCell().toArray(new String[0]));
		// Pushes rows still buffered in the CSVWriter out to the response writer.
		writer.flush();
	}
}
