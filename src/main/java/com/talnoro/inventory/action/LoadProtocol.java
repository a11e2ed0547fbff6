/*
 * Loads a fixed tab-separated protocol file into structure records for process 3. It first queries
 * the active column styles of that process's tasks. These give the valid parameter names and, per
 * task, the column ids with their running positions. It then checks the header against those
 * names, converts each data row's dates, day offsets, paired values and numeric readings, and
 * passes all rows to the structure service in one call. The date helpers remember the last parsed
 * dates in fields, which the row loop reads afterwards for ordering checks. Errors stop the load
 * and are reported through uploadInfo rather than through the returned string, which is "success"
 * on every return path.
 */
package com.talnoro.inventory.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadProtocol extends Base implements Action {
	/**
	 * Every line, header included, must split into exactly this many tab-separated cells or the
	 * load stops at that line.
	 */
	private static final int COLUMNS = 27;
	private static final int DateOfInjection = 0;
	private static final int DateOfBirth = 4;
	private static final int Left = 5;
	private static final int Right = 6;
	private static final int DateOfERG = 7;
	private static final int DateOfProcessing = 24;
	/**
	 * Cells StartV through EndV inclusive are numeric readings, reduced to a leading number or
	 * blanked.
	 */
	private static final int StartV = 8;

	private static final int EndV = 23;

	public String execute() {
		return "success";
	}

	/**
	 * Last dates parsed, kept across rows and across calls on the same instance; a blank injection
	 * cell reuses the remembered injection date.
	 */
	private String dateOfBirth = null;
	private String dateOfInjection = null;
	private String dateOfERG = null;
	private String dateOfProcessing = null;

	public UploadInfo uploadInfo;

	private StructureInterface structureService;

	/**
	 * Keeps the text before the first colon, checks it as MM/dd/yyyy and reorders it, so
	 * "04/10/2010" gives "2010-04-10"; a blank cell returns the remembered date if one exists,
	 * else stays blank.
	 */
	private String getDateOfInjection(String attr) throws Exception {
		String[] attrs;

		if (!attr.equals("") && !attr.equals("-")) {
			attrs = attr.split(":");

			attr = attrs[0].trim();

			new SimpleDateFormat("MM/dd/yyyy").parse(attr);

			attrs = attr.split("/");

			attr = attrs[2] + "-" + attrs[0] + "-" + attrs[1];

			dateOfInjection = attr;
		} else {
			if (dateOfInjection != null)
				attr = dateOfInjection;
		}

		return attr;
	}

	/**
	 * Takes the text between the first and any second comma and checks it as yyyy-MM-dd; a cell
	 * without a comma throws ArrayIndexOutOfBoundsException, which process reports as a line
	 * error.
	 */
	private String getDateOfBirth(String attr) throws Exception {
		String[] attrs;

		attrs = attr.split(",");

		attr = attrs[1].trim();

		new SimpleDateFormat("yyyy-MM-dd").parse(attr);

		dateOfBirth = attr;

		return attr;
	}

	/**
	 * Keeps the part before the first slash and checks it as yyyy-MM-dd; a blank cell yields blank
	 * and leaves the remembered ERG date unchanged.
	 */
	private String getDateOfERG(String attr) throws Exception {
		String[] attrs = attr.split("/");

		if (!attr.equals("") && !attr.equals("-") && attrs.length > 0) {
			attr = attrs[0];

			new SimpleDateFormat("yyyy-MM-dd").parse(attr);

			dateOfERG = attr;
		} else {
			attr = "";
		}

		return attr;
	}

	private String getDateOfProcessing(String attr) throws Exception {
		if (!attr.equals("") && !attr.equals("-")) {
			new SimpleDateFormat("yyyy-MM-dd").parse(attr);

			dateOfProcessing = attr;
		} else {
			attr = "";
		}

		return attr;
	}

	/**
	 * Whole days between two yyyy-MM-dd dates, rounded so that a daylight-saving switch between
	 * them loses no day. For example, 2010-03-15 minus 2010-03-01 gives "14". The result is blank
	 * if either date is blank.
	 */
	private String subtractDays(String attr1, String attr2) throws Exception {
		if (!attr1.equals("") && !attr2.equals("")) {
			Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(attr1);

			Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(attr2);

			return String.valueOf(Math.round((date1.getTime() - date2.getTime())
					/ (24 * 60 * 60 * 1000.0)));
		} else {
			return "";
		}
	}

	public String process() {

		uploadInfo = new UploadInfo();

		// The input path is fixed, not taken from the request.
		File file = new File("C:/tpgsi/AS/GT/X Gene Therapy.txt");

		CSVReader csvr = null;

		String[] cells = new String[0];

		int i = 0;

		try {
			Long process_id = 3L;

			Map<Long, List<NameValue>> parameters = new HashMap<Long, List<NameValue>>();
			List<Long> columns = new ArrayList<Long>();
			Map<String, Long> names = new LinkedHashMap<String, Long>();
			List<List<String>> result = new ArrayList<List<String>>();

			// Selects active column styles of the active tasks of the process, ordered by task
			// then horizontal position, which fixes the order of the index j below.
			String sql = "select cs.structure_id,cs.columnstyle_id,cs.name,cs.units from USE_ColumnStyle cs "
					+ "where cs.structure_id in (select t.task_id from USE_Task t where t.process_id="
					+ process_id
					+ " and t.action_off_id is null) and cs.action_off_id is null "
					+ "order by cs.structure_id,cs.pos_x";

			ResultSet crs;

			crs = structureService.query(sql);

			// Without a result set nothing is read or loaded.
			if (crs == null) {
				return "success";
			}

			int j = 0;

			while (crs.next()) {
				Long task_id = crs.getLong("structure_id");
				Long columnstyle_id = crs.getLong("columnstyle_id");
				String name = crs.getString("name");

				columns.add(columnstyle_id);

				// Used only to check header names; a name repeated across tasks maps to the later
				// id.
				names.put(name, columnstyle_id);

				List<NameValue> arr = parameters.get(task_id);

				if (arr == null) {
					arr = new ArrayList<NameValue>();

					parameters.put(task_id, arr);
				}

				NameValue parm = new NameValue();

				parm.setName_id(columnstyle_id);
				// j runs over all query rows, so the index is global, not per task.
				parm.setIndex(j);

				arr.add(parm);

				j++;
			}

			csvr = new CSVReader(new FileReader(file), '\t');

			int k = 0;

			// i counts every line, including the header and skipped rows, so i + 1 is the file
			// line number in messages.
			while ((cells = csvr.readNext()) != null) {
				List<String> row = new ArrayList<String>();

				if (cells.length != COLUMNS) {
					uploadInfo.setCode("Incorrect number of columns. Line "
							+ (i + 1));
					return "success";
				}

				if (i == 0) {
					// header row: every column name must be a known custom parameter
					for (j = 0; j < cells.length; j++) {
						Long column = names.get(cells[j].trim());

						if (column == null) {
							uploadInfo.setCode("Custom parameter " + cells[j]
									+ " was not found. Column " + (j + 1));

							return "success";
						}
					}
				} else {
					// Data lines with a blank second cell are skipped without error.
					if (!cells[1].equals("")) {
						k = 0;

						for (String attr : cells) {
							if (attr.equals("-"))
								attr = "";

							// Each date column adds the date and then its days since birth, read
							// from the raw birth cell before column 4 is reached: injection
							// "04/10/2010" with birth "2010-04-01" adds "2010-04-10" then "9".
							if (k == DateOfInjection) {
								attr = getDateOfInjection(attr);

								row.add(attr);
								attr = subtractDays(attr,
										getDateOfBirth(cells[DateOfBirth]));
							} else if (k == DateOfBirth) {
								attr = getDateOfBirth(attr);
							} else if (k == DateOfERG) {
								attr = getDateOfERG(attr);

								row.add(attr);
								attr = subtractDays(attr,
										getDateOfBirth(cells[DateOfBirth]));
							} else if (k == DateOfProcessing) {
								attr = getDateOfProcessing(attr);

								row.add(attr);
								attr = subtractDays(attr,
										getDateOfBirth(cells[DateOfBirth]));
							}

							// Left/Right cells hold two values separated by a space
							if (k == Left || k == Right) {
								// A cell "12, 3/ml" adds "12" here and then "3" at the end of the
								// loop; a non-blank cell without a space throws when reading the
								// second part.
								if (!attr.equals("")) {
									String[] attrs = attr.split(" ");

									attr = attrs[0];

									attr = attr.replace('/', ' ');
									attr = attr.replace('.', ' ');
									attr = attr.replace(',', ' ');
									attr = attr.trim();

									row.add(attr);

									attr = attrs[1];

									attr = attr.replace("/ml.", "");
									attr = attr.replace("/ml", "");
									attr = attr.replace('.', ' ');
									attr = attr.trim();
								} else {
									// A blank cell adds a blank here and another at the end, so
									// the pair still fills two slots.
									row.add(attr);
								}
							}

							// Tries the part before ";", then before ",", then before a space:
							// "1,5" fails as a whole and becomes "1", while "abc" is printed and
							// blanked.
							if (!attr.equals("") && k >= StartV && k <= EndV) {
								try {
									String[] attrs = attr.split(";");

									if (attrs.length > 1)
										attr = attrs[0];

									new BigDecimal(attr);
								} catch (Exception e1) {
									try {
										String[] attrs = attr.split(",");

										if (attrs.length > 1)
											attr = attrs[0];

										new BigDecimal(attr);
									} catch (Exception e2) {
										try {
											String[] attrs = attr.split(" ");

											if (attrs.length > 1)
												attr = attrs[0];

											new BigDecimal(attr);
										} catch (Exception e3) {
											System.out.print(attr);
											System.out.println();

											attr = "";
										}
									}
								}
							}

							// Each row ends with 32 entries: one per cell, plus one more for each
							// of the three date columns with a day count and for Left and Right.
							row.add(attr);

							k++;
						}

						// Uses the remembered fields, so a blank ERG or processing cell falls back
						// to an earlier row's date; if none was parsed yet, parsing throws and the
						// load stops.
						Date dateBirth = new SimpleDateFormat("yyyy-MM-dd")
								.parse(dateOfBirth);
						Date dateInject = new SimpleDateFormat("yyyy-MM-dd")
								.parse(dateOfInjection);
						Date dateERG = new SimpleDateFormat("yyyy-MM-dd")
								.parse(dateOfERG);
						Date dateProcess = new SimpleDateFormat("yyyy-MM-dd")
								.parse(dateOfProcessing);

						// Ordering problems are only printed; the row is still kept.
						if (dateBirth.after(dateInject)) {
							System.out.print("_dateOfBirth.after(_dateOfInjection) "
									+ (i + 1));
							System.out.println();
						}

						if (dateInject.after(dateERG)) {
							System.out.print("_dateOfInjection.after(_dateOfERG) "
									+ (i + 1));
							System.out.println();
						}

						if (dateERG.after(dateProcess)) {
							System.out.print("_dateOfERG.after(_dateOfProcessing) "
									+ (i + 1));
							System.out.println();
						}

						result.add(row);
					}
				}

				i++;
			}

			// Reached only when every line passed, so the file loads entirely or not at all from
			// here.
			structureService.loadProtocol(process_id, result, parameters,
					getUser().getUser_id(), uploadInfo);

		} catch (Exception e) {
			System.out.print("Line " + (i + 1));
			System.out.println();
			e.printStackTrace();
			// Keeps any code already set, otherwise records the exception message with the line
			// number.
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage() + " Line " + (i + 1));
		} finally {
			try {
				// Runs on every exit, including early returns; a failure to close is only printed.
				csvr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return "success";
	}

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
}
