/*
 * Drives the study jobs (animal import, search, saved searches, exports, protocol schedules,
 * experiments and measurements) through Struts action mappings. Each job is called with
 * TestSupport's call or with the local multipart upload, and the test then checks both the answer
 * body and the rows the job wrote, read back with native queries. Most tests start with fixture,
 * which signs in, points the session at a new laboratory id and inserts that laboratory's species,
 * strain, custom columns and cage. Every generated name ends in the suffix n, so queries only
 * match rows from the current run. The fields are set by fixture and read by row, importFamily,
 * animal and customType, so fixture has to run first.
 */
package com.talnoro.study.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;
import com.talnoro.base.Constants;
import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.ActionSupport;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.struts2.StrutsStatics;
import org.apache.struts2.dispatcher.SessionMap;
import org.apache.struts2.dispatcher.multipart.JakartaMultiPartRequest;
import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** The study jobs, each run through the real Struts mapping and database, in a laboratory of its own. */
public class StudyJobsTest extends TestSupport {

	/**
	 * lab is the laboratory id kept in the session; task owns the two custom columns whose ids are
	 * color and weight; species and cage are the ids the fixture inserted.
	 */
	private long lab, task, color, weight, species, cage;
	/**
	 * n is the per-run suffix added to every generated name; mouse and strain are the species and
	 * strain names that row writes into each CSV line.
	 */
	private String n, mouse, strain;

	/** Signs in, moves the session to a new laboratory and makes its species (custom columns Color, Weight), strain and cage. */
	private void fixture() throws Exception {
		signIn();
		n = String.valueOf(System.nanoTime());
		// No laboratory row is inserted; the id exists only in the session attribute and in the
		// laboratory_id columns written below.
		lab = 1000000 + System.nanoTime() % 1000000000L;
		// The jobs read the laboratory from this session attribute, which is why imported animals
		// get laboratory_id = lab.
		request.getSession().setAttribute(Constants.UserLaboratory, lab);
		// The task groups the custom columns, and its id is later sent as custom_task so the
		// import can map the Weight and Color header names to these columns.
		task = insert("insert into USE_Task (action_id, name) values (1, ?) returning task_id", "fields" + n);
		// Color takes pos_x 1 and Weight pos_x 2, and the parameter export below expects its
		// header to end with Color and then Weight, in that order.
		color = insert("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, required, structure_id) values (1, 1, 1, 'Color', 1, false, ?) returning columnstyle_id", task);
		weight = insert("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, required, structure_id) values (1, 1, 1, 'Weight', 2, false, ?) returning columnstyle_id", task);
		mouse = "Mouse" + n;
		species = insert("insert into HGP_Species (action_id, laboratory_id, name, task_id) values (1, ?, ?, ?) returning species_id", lab, mouse, task);
		strain = "S" + n;
		// The strain id is not kept, because import rows refer to the strain by name.
		insert("insert into HGP_Strain (action_id, name, species_id) values (1, ?, ?) returning strain_id", strain, species);
		cage = insert("insert into HGP_Cage (action_id, laboratory_id, name) values (1, ?, ?) returning cage_id", lab, "CG" + n);
	}

	/** Imports M, F and their child P (listed above its parents) with a header and the custom columns. */
	private String importFamily() throws Exception {
		// P is listed above its parents M and F, so the import must resolve parents across the
		// whole file and not only from earlier lines. The custom values come in Weight, Color
		// order, as the header names them, which differs from the pos_x order. file_header 1 marks
		// the first line as the header.
		return upload("/parseRecords", "upload_file",
				"Animal ID,Other ID,Gender,Species,Strain,Mother,Father,Date of Birth,Date of Death,Cage ID,Transfer Date,Weight,Color\n"
				+ row("P", "Male", "F" + n, "M" + n, "2024-05-01", "", "15", "grey")
				+ row("M", "Male", "", "", "2024-01-01", "", "20", "black")
				+ row("F", "Female", "", "", "2024-01-02", "2025-03-03", "", "white"),
				"file_header", "1", "custom_task", String.valueOf(task));
	}

	/**
	 * Builds one CSV line: Animal ID is id+n, Other ID is "o"+id, followed by the fixed species,
	 * strain, cage CG+n and transfer date, and then the custom values in the order given. For
	 * example, row("M","Male","","","2024-01-01","","20","black") yields
	 * M<n>,oM,Male,Mouse<n>,S<n>,,,2024-01-01,,CG<n>,2024-06-01,20,black. Without custom values
	 * the line has 11 columns.
	 */
	private String row(String id, String gender, String mother, String father, String born, String died, String... custom) {
		StringBuilder s = new StringBuilder(id + n + ",o" + id + "," + gender + "," + mouse + "," + strain + "," + mother + "," + father
				+ "," + born + "," + died + ",CG" + n + ",2024-06-01");
		for (String c : custom) s.append(",").append(c);
		return s.append("\n").toString();
	}

	/**
	 * Runs one statement with a returning clause in its own committed transaction and returns the
	 * returned id as a long. customType also uses it for an update, because that statement returns
	 * a column as well. Parameters are bound by position, starting at 1.
	 */
	private long insert(String sql, Object... args) {
		EntityManager em = entityManager();
		em.getTransaction().begin();
		Query q = em.createNativeQuery(sql);
		for (int i = 0; i < args.length; i++) q.setParameter(i + 1, args[i]);
		// getSingleResult needs exactly one returned row, so each statement passed here must
		// return a single id.
		Object id = q.getSingleResult();
		em.getTransaction().commit();
		return ((Number) id).longValue();
	}

	/**
	 * Reads without a transaction. A single selected column comes back as plain values, and
	 * several columns come back as an Object[] per row, which is how the tests cast them.
	 */
	private List<?> rows(String sql, Object... args) {
		Query q = entityManager().createNativeQuery(sql);
		for (int i = 0; i < args.length; i++) q.setParameter(i + 1, args[i]);
		return q.getResultList();
	}

	private long animal(String id) {
		// get(0) throws when no animal named id+n exists, so this only works after the animal has
		// been imported.
		return ((Number) rows("select animal_id from HGP_Animal where name = ?", id + n).get(0)).longValue();
	}

	/** Sends a multipart request, as the page's upload form does, with one file field and the given fields. */
	private String upload(String uri, String field, String content, String... parameters) throws Exception {
		MockHttpSession session = (MockHttpSession) request.getSession();
		request = new MockHttpServletRequest(servletContext);
		request.setSession(session);
		response = new MockHttpServletResponse();
		// Parameters are read as name/value pairs; a trailing name without a value is skipped by
		// the i + 1 bound.
		for (int i = 0; i + 1 < parameters.length; i += 2) request.addParameter(parameters[i], parameters[i + 1]);
		MockHttpServletRequest multipart = new MockHttpServletRequest(servletContext, "POST", uri);
		// The boundary declared here must match the delimiter lines written into the body below.
		multipart.setContentType("multipart/form-data; boundary=B0uNd");
		multipart.setContent(("--B0uNd\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"f.csv\"\r\n"
				+ "Content-Type: text/csv\r\n\r\n" + content + "\r\n--B0uNd--\r\n").getBytes("UTF-8"));
		JakartaMultiPartRequest parser = new JakartaMultiPartRequest();
		// Caps the parsed request at 2097152 bytes.
		parser.setMaxSize("2097152");
		ActionProxy proxy = getActionProxy(uri);
		// The session map is built from the new request, which shares the kept session, so the
		// action still sees the signed-in user and laboratory.
		proxy.getInvocation().getInvocationContext().setSession(new SessionMap<String, Object>(request));
		proxy.getInvocation().getInvocationContext().put(StrutsStatics.HTTP_REQUEST,
				new MultiPartRequestWrapper(parser, multipart, System.getProperty("java.io.tmpdir"), new ActionSupport()));
		proxy.execute();
		return response.getContentAsString();
	}

	@Test
	public void pagesShowTheirValues() throws Exception {
		signIn();
		// the pages record the last visited path, where sign-in leads: put it back afterwards
		Object last = rows("select lastVisited from USE_UserCategoryDivision where user_id = 1 and action_off_id is null").get(0);
		try {
			for (String page : new String[] {"animalSearch", "animalExperiments", "animalBreedingPlan", "importRecords"}) {
				// Each of these pages only has to forward to the JSP of the same name.
				call("/" + page);
				assertEquals("/WEB-INF/jsp/study/" + page + ".jsp", response.getForwardedUrl());
			}
			call("/animalReports");
			assertEquals("/WEB-INF/jsp/study/animalReports.jsp", response.getForwardedUrl());
			// With no parameters, the reports page sets its start date to seven days before today
			// and animal_id to 0.
			assertEquals(LocalDate.now().minusDays(7).toString(), findValueAfterExecute("startdate1"));
			assertEquals(0L, findValueAfterExecute("animal_id"));
		} finally {
			// The restore runs in finally, so a failed assertion still leaves sign-in landing
			// where it did before. A null value is written as the literal null instead of a bound
			// parameter.
			entityManager().getTransaction().begin();
			Query q = entityManager().createNativeQuery("update USE_UserCategoryDivision set lastVisited = "
					+ (last == null ? "null" : "?") + " where user_id = 1 and action_off_id is null");
			if (last != null) q.setParameter(1, last);
			q.executeUpdate();
			entityManager().getTransaction().commit();
		}
	}

	@Test
	public void importLoadsRowsWithParentsCustomValuesAndDatesIntoTheUserLaboratory() throws Exception {
		fixture();
		// Throughout these tests, an empty code in the JSON answer is taken as success.
		assertTrue(importFamily().contains("\"code\":\"\""));
		// to_char turns the dates into text so they compare directly with the strings in the CSV.
		Object[] f = (Object[]) rows("select laboratory_id, to_char(date_of_birth,'YYYY-MM-DD') as b, to_char(date_of_death,'YYYY-MM-DD') as d, gender from HGP_Animal where name = ?", "F" + n).get(0);
		assertEquals(lab, ((Number) f[0]).longValue());
		assertEquals("2024-01-02", f[1]);
		assertEquals("2025-03-03", f[2]);
		// The Female row is stored with gender 70.
		assertEquals(70L, ((Number) f[3]).longValue());
		Object[] p = (Object[]) rows("select mother_id, father_id from HGP_Animal where name = ?", "P" + n).get(0);
		assertEquals(animal("F"), ((Number) p[0]).longValue());
		assertEquals(animal("M"), ((Number) p[1]).longValue());
		// V_Values holds the custom values as text, keyed by the animal id in structure_id and by
		// the column id.
		assertEquals("grey", rows("select value from V_Values where structure_id = ? and columnstyle_id = ?", animal("P"), color).get(0));
		assertEquals("15", rows("select value from V_Values where structure_id = ? and columnstyle_id = ?", animal("P"), weight).get(0));
		// The imported animal P has exactly one open state of type 1.
		assertEquals(1, rows("select 1 from HGP_State where animal_id = ? and state_type_id = 1 and action_off_id is null", animal("P")).size());
		// M's Cage ID column became a transfer into the fixture's cage.
		assertEquals(cage, ((Number) rows("select cage_id from HGP_Transfer where animal_id = ?", animal("M")).get(0)).longValue());
		// a row whose parents are already in the database, not in the file
		assertTrue(upload("/parseRecords", "upload_file", row("C", "Female", "F" + n, "M" + n, "2024-07-01", "", "9", "brown"),
				"custom_task", String.valueOf(task)).contains("\"code\":\"\""));
		// This upload has no file_header, so its only line is read as data. C's parents are found
		// in the database from the earlier import.
		assertEquals(animal("F"), ((Number) rows("select mother_id from HGP_Animal where name = ?", "C" + n).get(0)).longValue());
	}

	@Test
	public void importRefusesBadRowsAndLoadsNothing() throws Exception {
		fixture();
		String code = "custom_task";
		assertTrue(upload("/parseRecords", "upload_file", row("A", "Male", "", "", "", "", "1", "x") + row("B", "Mal", "", "", "", "", "1", "x"),
				code, String.valueOf(task)).contains("Gender should be Male or Female. Line 2"));
		// With a single custom value the line has 12 columns instead of 13.
		assertTrue(upload("/parseRecords", "upload_file", row("A", "Male", "", "", "", "", "1"), code, String.valueOf(task))
				.contains("Incorrect number of columns. Line 1"));
		// A and B name each other as mother, which forms a cycle.
		assertTrue(upload("/parseRecords", "upload_file", row("A", "Female", "B" + n, "", "", "", "1", "x")
				+ row("B", "Female", "A" + n, "", "", "", "1", "x"), code, String.valueOf(task)).contains("Recursion found"));
		// No animal Q+n exists in the file or in the database.
		assertTrue(upload("/parseRecords", "upload_file", row("A", "Male", "Q" + n, "", "", "", "1", "x"), code, String.valueOf(task))
				.contains("Parent animal record Q" + n + " was not found in the file or database. Line 1"));
		assertTrue(upload("/parseRecords", "upload_file", row("A", "Male", "", "", "bad", "", "1", "x"), code, String.valueOf(task))
				.contains("Incorrect Date format"));
		assertTrue(rows("select 1 from HGP_Animal where name like ?", "%" + n).isEmpty());
	}

	@Test
	public void animalsListReportFiltersByCustomValues() throws Exception {
		fixture();
		importFamily();
		// Filtering Color on "re" matches only P's "grey", because "black" and "white" don't
		// contain it, so the answer has one record.
		String body = call("/animalsListReport", "search_add_" + color, "1", "value_add_" + color, "re", "sidx", "name");
		assertTrue(body.contains("\"records\":1") && body.contains("\"P" + n + "\""));
		// Gender 77 keeps the two males, M and P, and descending name order puts P before M.
		body = call("/animalsListReport", "gender", "77", "sidx", "name", "sord", "desc");
		assertTrue(body.contains("\"records\":2") && body.indexOf("\"P" + n) < body.indexOf("\"M" + n));
	}

	@Test
	public void savedSearchesAreListedInTheUserLaboratoryUntilSuppressed() throws Exception {
		fixture();
		String name = "find" + n;
		// The two value_add_ entries for the same column are stored together and come back joined
		// by a tab, "gr\tbl", from savedSearchQuery.
		assertTrue(call("/saveSearchQuery", "searcName", name, "name", "P", "gender", "77", "species", String.valueOf(species),
				"strain", "S", "search_add_" + color, "1", "value_add_" + color, "gr", "value_add_" + color, "bl").contains("\"code\":\"\""));
		// The query is stored under the laboratory held in the session.
		assertEquals(lab, ((Number) rows("select laboratory_id from USE_SearchQuery where name = ?", name).get(0)).longValue());
		String list = call("/searchManager");
		// The manager row lists the name, the name filter P, an empty other-id filter, the gender
		// as Male, the species id and name, and the strain filter S.
		assertTrue(list.contains("\"" + name + "\",\"P\",\"\",\"Male\",\"" + species + "\",\"" + mouse + "\",\"S\""));
		long id = ((Number) rows("select searchquery_id from USE_SearchQuery where name = ?", name).get(0)).longValue();
		String saved = call("/savedSearchQuery", "row_id", String.valueOf(id));
		assertTrue(saved.contains("\"name\":\"" + name + "\"") && saved.contains("\"value\":\"gr\\tbl\"") && saved.contains("\"searchquery_id\":null"));
		// After suppression the query is no longer listed; the test doesn't check what happens to
		// its row.
		assertTrue(call("/supressSearchQuery", "row_id", String.valueOf(id)).contains("\"code\":\"\""));
		assertFalse(call("/searchManager").contains(name));
	}

	@Test
	public void exportsWriteCsvRowsAndRecordParametersInTheImportLayout() throws Exception {
		fixture();
		importFamily();
		// Four lines: the header plus F, M and P, the only animals in this laboratory.
		String all = call("/exportRecords", "sidx", "name");
		assertTrue(all.startsWith("\"Animal ID\",\"Other ID\",\"Gender\""));
		assertTrue(all.contains("\"F" + n + "\",\"oF\",\"Female\",\"" + mouse + "\",\"" + strain + "\",\"2024-01-02\",\"2025-03-03\",\"\",\"CG" + n + "\",\"2024-06-01\",\"Stock\""));
		assertEquals(4, all.split("\n").length);
		// Color containing "bl" together with gender 77 matches only M ("black"), so the export is
		// the header plus one line.
		String found = call("/exportSearchRecords", "search_add_" + color, "1", "value_add_" + color, "bl", "gender", "77");
		assertEquals(2, found.split("\n").length);
		assertTrue(found.contains("\"M" + n + "\""));
		// D has no custom values at all: its row is padded to the header's width, so the export imports back
		upload("/parseRecords", "upload_file", row("D", "Female", "", "", "2024-09-09", ""));
		// Filtering by the fixture's species gives the header plus F, M, P and D, five lines in
		// all. Splitting with limit -1 keeps trailing empty fields, so D's blank custom cells
		// still count toward the 13.
		String export = call("/exportRecordParameters", "name", "", "some_id", "", "gender", "0", "species", String.valueOf(species),
				"strain", "", "file_header", "1");
		String[] lines = export.split("\n");
		assertEquals(5, lines.length);
		// The header lists the custom columns in pos_x order, and P's line correspondingly ends
		// with grey and then 15.
		assertTrue(lines[0].endsWith(",\"Color\",\"Weight\""));
		for (String line : lines) assertEquals(13, line.split(",", -1).length);
		assertTrue(export.contains("\"P" + n + "\",\"oP\",\"Male\",\"" + mouse + "\",\"" + strain + "\",\"F" + n + "\",\"M" + n + "\",\"2024-05-01\",,\"CG" + n + "\",\"2024-06-01\",\"grey\",\"15\""));
		entityManager().getTransaction().begin();
		// Renaming the current animals with an old suffix lets the re-import below create new
		// animals under the original names, which are counted by not like '%old'.
		entityManager().createNativeQuery("update HGP_Animal set name = name || 'old' where laboratory_id = " + lab).executeUpdate();
		entityManager().getTransaction().commit();
		// Removing the quotes turns the export back into a plain CSV that the import reads with
		// its header line.
		assertTrue(upload("/parseRecords", "upload_file", export.replace("\"", ""), "file_header", "1", "custom_task", String.valueOf(task)).contains("\"code\":\"\""));
		assertEquals(4, rows("select 1 from HGP_Animal where laboratory_id = ? and name not like '%old'", lab).size());
	}

	/** A custom type (5 experiment, 6 measurement) of the laboratory with one custom column; returns the id of its task. */
	private long customType(int type, String column) {
		long ct = insert("insert into USE_CustomType (action_id, laboratory_id, name, type_id) values (1, ?, ?, ?) returning customtype_id", lab, "T" + n, type);
		// The task points to the type, and the update below points the type back to the task,
		// which is only possible once both ids exist.
		long t = insert("insert into USE_Task (action_id, name, customtype_id) values (1, 'type', ?) returning task_id", ct);
		// insert also serves for this update because the statement returns a column.
		insert("update USE_CustomType set task_id = ? where customtype_id = ? returning customtype_id", t, ct);
		insert("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, required, structure_id) values (1, 1, 1, ?, 1, false, ?) returning columnstyle_id", column, t);
		return t;
	}

	private long column(String name) {
		// Column names carry the suffix n, so each lookup finds that run's column.
		return ((Number) rows("select columnstyle_id from USE_ColumnStyle where name = ?", name).get(0)).longValue();
	}

	private static String epoch(LocalDate day) {
		// Returns local midnight of the day as epoch seconds, the form the calendar job takes for
		// start and end.
		return String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
	}

	@Test
	public void protocolSchedulesAndRunsShowInTheCalendar() throws Exception {
		fixture();
		importFamily();
		String m = String.valueOf(animal("M"));
		long weigh = insert("insert into USE_Process (action_id, laboratory_id, name, parallel) values (1, ?, 'Weigh', 0) returning process_id", lab);
		long bleed = insert("insert into USE_Process (action_id, laboratory_id, name, parallel) values (1, ?, 'Bleed', 0) returning process_id", lab);
		long run = insert("insert into USE_ProcessRun (action_id, assignment_id, comment, name, process_id) values (1, 1, 'c', 'Run1', ?) returning processrun_id", weigh);
		// Linking this run of Weigh to M through an action log makes the calendar show it as a
		// running entry.
		insert("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 44, 1, ?, ?) returning actionlog_id", animal("M"), run);
		LocalDate today = LocalDate.now();
		String w = String.valueOf(weigh), b = String.valueOf(bleed);
		long age = today.plusDays(5).toEpochDay() - LocalDate.parse("2024-01-01").toEpochDay();
		// Weigh starts on today+3 at 9:00, repeats every 7 days and ends on today+17, and Bleed
		// starts by age at 10:30. Within the 30-day window that gives Weigh on days +3, +10 and
		// +17 plus Bleed on +5, four scheduler entries in all.
		assertTrue(call("/editProtocols", "animal_id", m, "proce_add_" + w, "1", "start_" + w, "date", "startdate_" + w, today.plusDays(3).toString(),
				"startTime_" + w, "9:00", "every_" + w, "1", "continueEvery_" + w, "7", "end_" + w, "1", "enddate_" + w, today.plusDays(17).toString(),
				"proce_add_" + b, "1", "start_" + b, "age", "startAge_" + b, String.valueOf(age), "startTime_" + b, "10:30").contains("\"code\":\"\""));
		String calendar = call("/manageAnimalCalendar", "animal_id", m, "start", epoch(today), "end", epoch(today.plusDays(30)));
		// The running entry's id combines the run id, the animal id and 0.
		assertTrue(calendar.contains("\"className\":\"running\",\"end\":null,\"id\":\"" + run + "_" + m + "_0\""));
		assertTrue(calendar.contains("\"start\":\"" + today.plusDays(10) + " 09:00\",\"title\":\"M" + n + " Weigh\""));
		assertTrue(calendar.contains("\"start\":\"" + today.plusDays(5) + " 10:30\",\"title\":\"M" + n + " Bleed\""));
		// Splitting on "scheduler" yields one more piece than there are occurrences.
		assertEquals(4, calendar.split("scheduler").length - 1);
		// An unknown animal yields an empty array.
		assertEquals("[]", call("/manageAnimalCalendar", "animalID", "none" + n, "start", epoch(today), "end", epoch(today.plusDays(30))));
		// editing the schedule keeps one row per process
		String cur = String.valueOf(rows("select processScheduler_id from USE_ProcessScheduler where process_id = ?", weigh).get(0));
		// proce_cur_ names the existing row, so the edit replaces it instead of adding one.
		// Repeating every 14 days with no end date gives +3 and +17 within 30 days (+31 falls
		// outside), and Bleed's +5 brings the count to three.
		call("/editProtocols", "animal_id", m, "proce_add_" + w, "1", "proce_cur_" + w, cur, "start_" + w, "date", "startdate_" + w, today.plusDays(3).toString(),
				"startTime_" + w, "9:00", "every_" + w, "1", "continueEvery_" + w, "14");
		calendar = call("/manageAnimalCalendar", "animal_id", m, "start", epoch(today), "end", epoch(today.plusDays(30)));
		assertEquals(3, calendar.split("scheduler").length - 1);
		// The unparseable start date is reported in the answer.
		assertTrue(call("/editProtocols", "animal_id", m, "proce_add_" + w, "1", "start_" + w, "date", "startdate_" + w, "bad").contains("Unparseable date"));
		// Still two rows, Weigh and Bleed, so the refused edit added nothing.
		assertEquals(2, rows("select 1 from USE_ProcessScheduler where structure_id = ?", animal("M")).size());
	}

	@Test
	public void experimentsWithTheirUsersProcessesAndAnimals() throws Exception {
		fixture();
		importFamily();
		// Type 5 is an experiment type per customType's comment; its single custom column is
		// Goal+n.
		String type = String.valueOf(customType(5, "Goal" + n));
		String goal = "value_add_" + column("Goal" + n);
		long user = insert("insert into USE_User (action_id, name, screenname, email) values (1, ?, ?, 'u@x') returning user_id", "u" + n, "U" + n);
		// The new user joins the laboratory at level 2, which the experiment user list later shows
		// as Member.
		insert("insert into INV_LabUserLevel (action_id, laboratory_id, level_id, user_id) values (1, ?, 2, ?) returning labuserlevel_id", lab, user);
		assertTrue(call("/manageExperiment", "oper", "add", "name", "A" + n, "description", "a", "start_date", "2026-01-01", "priority", "2",
				"end_date", "2026-02-01", "assignment_id", "1", "customtype_id", type, goal, "grow").contains("\"code\":\"\""));
		call("/manageExperiment", "oper", "add", "name", "B" + n, "description", "b", "start_date", "2026-01-02", "priority", "3",
				"end_date", "2026-03-01", "assignment_id", "1", "customtype_id", type);
		// The bad start date is refused, so C is never stored and the list below has two records.
		assertTrue(call("/manageExperiment", "oper", "add", "name", "C" + n, "description", "c", "start_date", "x", "priority", "3",
				"end_date", "2026-03-01", "assignment_id", "1", "customtype_id", type).contains("Unparseable date"));
		String list = call("/experimentsList", "sidx", "name");
		// The list shows priority 2 as Normal.
		assertTrue(list.contains("\"records\":2") && list.contains("\"A" + n + "\",\"a\",\"" + type + "\",\"T" + n + "\",\"2026-01-01\",\"Normal\",\"2026-02-01\""));
		String a = String.valueOf(rows("select experiment_id from USE_Experiment where name = ?", "A" + n).get(0));
		String bid = String.valueOf(rows("select experiment_id from USE_Experiment where name = ?", "B" + n).get(0));
		// The edit also rewrites the Goal custom value from grow to shrink.
		call("/manageExperiment", "oper", "edit", "id", a, "name", "A2" + n, "description", "a2", "start_date", "2026-01-05", "priority", "1",
				"end_date", "2026-02-01", "assignment_id", "1", "customtype_id", type, goal, "shrink");
		assertEquals("shrink", rows("select value from V_Values where structure_id = ? and columnstyle_id = ?", Long.valueOf(a), column("Goal" + n)).get(0));
		// After deletion B only appears when archive 1 is requested; the name filter n matches
		// both A2 and B.
		call("/manageExperiment", "oper", "del", "id", bid);
		assertTrue(call("/experimentsList", "name", n).contains("\"records\":1"));
		assertTrue(call("/experimentsList", "archive", "1", "name", n).contains("\"B" + n + "\""));
		// users of the laboratory join and leave the experiment
		assertTrue(call("/manageExperimentUsers", "experiment_id", a).contains("\"U" + n + "\""));
		call("/experimentUserLevel", "experiment_id", a, "level_id", "2", "jqg_manageUsers_" + user, "on");
		assertTrue(call("/listExperimentUsers", "experiment_id", a).contains("\"U" + n + "\",\"u@x\",\"\",\"\",\"Member\""));
		// Once joined, the user is no longer offered as a candidate.
		assertTrue(call("/manageExperimentUsers", "experiment_id", a).contains("\"records\":0"));
		call("/disconnectExperimentUserLevel", "experiment_id", a, "jqg_manageUsers_" + user, "on");
		assertTrue(call("/listExperimentUsers", "experiment_id", a).contains("\"records\":0"));
		// protocols
		call("/addProcessToExperiment", "experiment_id", a, "jqg_manageUsers_91", "on", "jqg_manageUsers_92", "on");
		call("/removeProcessFromExperiment", "experiment_id", a, "id", "92");
		assertEquals(1, rows("select 1 from USE_ActionLog where parent_id = ? and actiontype_id = 43 and action_off_id is null", Long.valueOf(a)).size());
		// A non-numeric id comes back with the number parser's "For input string" message.
		assertTrue(call("/removeProcessFromExperiment", "experiment_id", a, "id", "x").contains("For input string"));
		// animals
		call("/addAnimalsToExperiment", "experiment_id", a, "jqg_manageAnimals_" + animal("M"), "on", "jqg_manageAnimals_" + animal("F"), "on",
				"jqg_manageAnimals_" + animal("P"), "on");
		call("/removeAnimalsFromExperiment", "experiment_id", a, "id", String.valueOf(animal("P")));
		String in = call("/experimentAnimals", "experiment_id", a, "sidx", "name");
		assertTrue(in.contains("\"records\":2") && in.indexOf("\"F" + n) < in.indexOf("\"M" + n));
		String out = call("/animalNotInExperiment", "experiment_id", a);
		assertTrue(out.contains("\"records\":1") && out.contains("\"P" + n + "\""));
		assertTrue(call("/experimentsList", "name", "A2" + n).contains("\"1\",\"2\",\"0\""));
	}

	@Test
	public void measurementsUploadListEditAndExport() throws Exception {
		fixture();
		importFamily();
		String type = String.valueOf(customType(6, "Device" + n));
		// The experiment is inserted directly, and M and F are linked to it by type 46 action
		// logs.
		long e = insert("insert into USE_Experiment (action_id, assignment_id, comment, name, priority) values (1, 1, 'e', ?, 1) returning experiment_id", "E" + n);
		for (String id : new String[] {"M", "F"})
			insert("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 46, 1, ?, ?) returning actionlog_id", e, animal(id));
		String ex = String.valueOf(e);
		// The header line is skipped, leaving three data rows; the space before 4.75 is accepted.
		// The Device custom value is stored as "scale".
		assertTrue(upload("/uploadMeasurement", "upload", "x,y\n1,2.5\n2,3.5\n3, 4.75\n", "file_header", "1", "animal_id", String.valueOf(animal("M")),
				"experiment_id", ex, "measurement", "W" + n, "xaxis", "day", "yaxis", "g", "customtype_id", type, "value_add_" + column("Device" + n), "scale")
				.contains("\"code\":\"\""));
		// Without file_header both lines are read as data.
		assertTrue(upload("/uploadMeasurement", "upload", "5,6\n7,8\n", "animal_id", String.valueOf(animal("F")), "experiment_id", ex,
				"measurement", "V" + n, "customtype_id", type).contains("\"code\":\"\""));
		// The third row has only one value.
		assertTrue(upload("/uploadMeasurement", "upload", "1,2\n3,4\n5\n", "animal_id", String.valueOf(animal("F")), "experiment_id", ex,
				"measurement", "Bad", "customtype_id", type).contains("The file should have two columns, row=3"));
		// The second column of the first row is not a number.
		assertTrue(upload("/uploadMeasurement", "upload", "1,a\n", "animal_id", String.valueOf(animal("F")), "experiment_id", ex,
				"measurement", "Bad", "customtype_id", type).contains("Incorrect value in row 1 column 2"));
		String list = call("/measurementsList", "experiment_id", ex, "sidx", "name");
		assertTrue(list.contains("\"records\":2") && list.contains("\"M" + n + "\",\"W" + n + "\",\"" + type + "\",\"T" + n + "\",\"day\",\"g\",\"3\""));
		// The animal filter leaves only F's measurement.
		assertTrue(call("/measurementsList", "experiment_id", ex, "animal", "F" + n).contains("\"records\":1"));
		String w = String.valueOf(rows("select measurement_id from USE_Measurement where name = ?", "W" + n).get(0));
		String v = String.valueOf(rows("select measurement_id from USE_Measurement where name = ?", "V" + n).get(0));
		assertEquals("{\"row_id\":0,\"message\":\"\"}", call("/manageMeasurement", "oper", "edit", "id", w, "mt.name", "W2" + n, "mt.xaxis", "week",
				"mt.yaxis", "kg", "customtype_id", type));
		call("/manageMeasurement", "oper", "del", "id", v);
		// archive 2 lists the deleted V as well as W2, and a Yes appears after V in the answer.
		list = call("/measurementsList", "experiment_id", ex, "archive", "2", "sidx", "name");
		assertTrue(list.contains("\"W2" + n + "\",\"" + type + "\",\"T" + n + "\",\"week\",\"kg\"") && list.indexOf("\"Yes\"") > list.indexOf("\"V" + n));
		// With customtype_id 0 the failure comes back as a JSON message instead of a success
		// answer.
		assertTrue(call("/manageMeasurement", "oper", "edit", "id", w, "customtype_id", "0").contains("\"message\":\"Cannot invoke"));
		String csv = call("/exportMeasurement", "row_id", w);
		assertEquals(3, csv.split("\n").length);
		// The three points are exported one per line, with the values written as decimals such as
		// 1.0.
		assertTrue(csv.startsWith("\"1.0") && csv.contains("\"4.75"));
	}
}
