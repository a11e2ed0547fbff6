/*
 * Tests the process actions end to end: defining processes, tasks and columns, starting runs,
 * working the task queue, overseeing, archiving, comparing results, and the refusal rules these
 * rest on. Every test signs in first and clears user 1's last visited path afterwards. Helpers
 * create data either through the actions themselves (process, task, column, start, complete),
 * taking new ids from the JSON row_id or from the database, or through direct SQL (item, animal,
 * insert). cells parses grid replies into lists of cell lists that col and row pick from. Names
 * carry a nanosecond suffix so that this run's rows can be found in the shared database.
 */
package com.talnoro.processes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.struts2.json.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProcessesTest extends TestSupport {

	private final String u = " " + System.nanoTime();

	@Before
	public void signInFirst() throws Exception {
		signIn();
	}

	// the pages record the last visited path, which sign-in would then follow
	@After
	public void forgetLastVisited() {
		sql("update USE_UserCategoryDivision set lastVisited=null where user_id=1");
	}

	// ---- helpers

	private long insert(String sql) {
		// Runs a statement ending in returning and commits it, so the new row is visible to the
		// actions called afterwards; getSingleResult reads the returned id.
		entityManager().getTransaction().begin();
		Number id = (Number) entityManager().createNativeQuery(sql).getSingleResult();
		entityManager().getTransaction().commit();
		return id.longValue();
	}

	private long num(String sql) {
		// A SQL null, such as max over no rows, makes longValue throw NullPointerException.
		return ((Number) entityManager().createNativeQuery(sql).getSingleResult()).longValue();
	}

	/**
	 * The Struts JSONUtil gives objects as Maps, arrays as Lists and whole numbers as Long, which
	 * is why record counts are compared with 2L.
	 */
	@SuppressWarnings("unchecked")
	private Object json(String body) throws Exception {
		return JSONUtil.deserialize(body);
	}

	@SuppressWarnings("unchecked")
	private List<List<String>> cells(String body) throws Exception {
		Object o = json(body);
		// Grid replies come either as an object with a rows list or as a bare array; both are
		// reduced to each row's cell list.
		List<Map<String, Object>> rows = (List<Map<String, Object>>) (o instanceof Map ? ((Map<String, Object>) o).get("rows") : o);
		List<List<String>> result = new ArrayList<List<String>>();
		for (Map<String, Object> row : rows)
			result.add((List<String>) row.get("cell"));
		return result;
	}

	private List<String> col(List<List<String>> rows, int i) {
		List<String> result = new ArrayList<String>();
		for (List<String> row : rows)
			result.add(row.get(i));
		return result;
	}

	/**
	 * Matches on the first cell; it returns null when no row matches, so the caller then fails
	 * with NullPointerException.
	 */
	private List<String> row(List<List<String>> rows, long id) {
		for (List<String> row : rows)
			if (row.get(0).equals("" + id))
				return row;
		return null;
	}

	@SuppressWarnings("unchecked")
	private Object field(String body, String name) throws Exception {
		return ((Map<String, Object>) json(body)).get(name);
	}

	private long rowId(String body) {
		// The first row_id in the reply wins; a reply without one fails the test with the body as
		// its message.
		Matcher m = Pattern.compile("\"row_id\":(\\d+)").matcher(body);
		assertTrue(body, m.find());
		return Long.parseLong(m.group(1));
	}

	private long process(String name, int parallel) throws Exception {
		return rowId(call("/editProcess", "oper", "add", "name", name + u, "description", "d", "parallel", "" + parallel));
	}

	private long task(long process, String name) throws Exception {
		return rowId(call("/editTask", "oper", "add", "process_id", "" + process, "name", name, "description", "d"));
	}

	/**
	 * Every column is added as required. In the column grid, type 7 is listed as Inventory item
	 * and view 1 as Text field. The defaults are extra name/value pairs such as value_add_1 that
	 * add default values.
	 */
	private long column(long task, String name, int type, int view, String... defaults) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("oper", "add", "structure_id", "" + task, "name", name,
				"description", "d", "columntype", "" + type, "columnview", "" + view, "script", "", "units", "u", "required", "Yes"));
		p.addAll(Arrays.asList(defaults));
		return rowId(call("/editColumn", p.toArray(new String[0])));
	}

	/**
	 * structure is the animal the run is for, or 0. The run id is taken as the process's highest
	 * run id, which holds while only this test starts runs of the process.
	 */
	private long start(long process, long structure, long assignee, String name) throws Exception {
		assertEquals("", field(call("/newProcess", "process_id", "" + process, "name", name, "description", "d",
				"assignment_id", "" + assignee, "structure_id", "" + structure), "code"));
		return num("select max(processrun_id) from USE_ProcessRun where process_id=" + process);
	}

	private long openTask(long run) {
		// Takes the lowest id among the run's task runs that are still open, and fails through num
		// when none is open.
		return num("select min(taskrun_id) from USE_TaskRun where processrun_id=" + run + " and action_off_id is null");
	}

	private String complete(long taskRun, String... values) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("taskrun_id", "" + taskRun));
		p.addAll(Arrays.asList(values));
		// The code is empty on success and otherwise holds the refusal text.
		return (String) field(call("/completeTask", p.toArray(new String[0])), "code");
	}

	/**
	 * Creates a fresh category and vendor for each item, and the item's stock starts at amount.
	 */
	private long item(long amount) {
		long category = insert("insert into INV_Category (category_type_id, name, laboratory_id, action_id) values (1, 'Cat" + u + "', 1, 1) returning category_id");
		long vendor = insert("insert into INV_Vendor (name, division_id, action_id) values ('Vendor" + u + "', 1, 1) returning vendor_id");
		return insert("insert into INV_Item (amount, category_id, vendor_id, description, units, action_id) values (" + amount + ", " + category + ", " + vendor + ", 'PBS', 'ml', 1) returning item_id");
	}

	private long animal(String name) {
		return insert("insert into HGP_Animal (action_id, breeding, error, name, gender, laboratory_id) values (1, false, false, '" + name + "', 77, 1) returning animal_id");
	}

	private void page(String action) throws Exception {
		call("/" + action);
		assertEquals("/WEB-INF/jsp/processes/" + action + ".jsp", response.getForwardedUrl());
	}

	// ---- one test per job

	@Test
	public void protocols() throws Exception {
		page("processes");
		long a = process("A", 0), b = process("B", 1);
		// Editing the process to parallel 0 shows as No in the fourth cell.
		assertEquals(b, rowId(call("/editProcess", "oper", "edit", "id", "" + b, "name", "B2" + u, "description", "e", "parallel", "0")));
		assertEquals(a, rowId(call("/editProcess", "oper", "del", "id", "" + a)));
		List<List<String>> rows = cells(call("/loadProcesses"));
		assertEquals(Arrays.asList("" + b, "B2" + u, "e", "No"), row(rows, b).subList(0, 4));
		assertEquals("", row(rows, b).get(10));
		// Cell 10 is empty for the kept process and shows Administrator for the deleted one, which
		// stays in the list.
		assertEquals("Administrator", row(rows, a).get(10));
		// Editing id 0 answers with row_id 0 and a non-empty message.
		String bad = call("/editProcess", "oper", "edit", "id", "0", "name", "x", "description", "x", "parallel", "0");
		assertEquals(0, rowId(bad));
		assertNotEquals("", field(bad, "message"));
	}

	@Test
	public void copyProtocol() throws Exception {
		long p = process("Source", 0), t = task(p, "T1");
		long dose = column(t, "Dose", 2, 1, "value_add_1", "5", "value_add_2", "7");
		// deleted tasks, columns and defaults stay behind
		call("/editTask", "oper", "del", "id", "" + task(p, "T2"));
		call("/editColumn", "oper", "del", "id", "" + column(t, "Gone", 2, 1));
		// Only the lowest default of Dose is sent back, as 5, so the default 7 doesn't reach the
		// copy.
		call("/editColumn", "oper", "edit", "id", "" + dose, "name", "Dose", "description", "d", "columntype", "2", "columnview", "1", "script", "",
				"units", "u", "required", "Yes", "value_edt_" + num("select min(columnstyledefaults_id) from USE_ColumnStyleDefaults where columnstyle_id=" + dose), "5");
		assertTrue(col(cells(call("/allProcess")), 2).contains("Source" + u));
		assertEquals("", field(call("/copyProcess", "process_id", "" + p, "name", "Copy" + u, "description", "c"), "code"));
		long copy = num("select process_id from USE_Process where name='Copy" + u + "'");
		// The left joins would also list a task with no column or a column with no default, so the
		// single row shows that only live rows were copied.
		assertEquals(Arrays.asList("T1 Dose 5"), entityManager().createNativeQuery("select t.name||' '||c.name||' '||d.value from USE_Task t left join USE_ColumnStyle c "
				+ "on c.structure_id=t.task_id left join USE_ColumnStyleDefaults d on d.columnstyle_id=c.columnstyle_id where t.process_id=" + copy).getResultList());
		assertNotEquals("", field(call("/copyProcess", "process_id", "0", "name", "x", "description", "x"), "code"));
	}

	@Test
	public void tasks() throws Exception {
		long p = process("Tasks", 0), t1 = task(p, "First"), t2 = task(p, "Second"), t3 = task(p, "Third");
		call("/editTask", "oper", "edit", "id", "" + t2, "name", "Second2", "description", "d2");
		call("/editTask", "oper", "del", "id", "" + t3);
		// sortTasks takes ids in their new order; t3, not sent, lists after them, and as a deleted
		// task it shows Administrator in cell 9.
		call("/sortTasks", "sort", "" + t2, "sort", "" + t1);
		List<List<String>> rows = cells(call("/loadTasks", "process_id", "" + p));
		assertEquals(Arrays.asList("" + t2, "" + t1, "" + t3), col(rows, 0));
		assertEquals("Second2", rows.get(0).get(1));
		assertEquals("Administrator", rows.get(2).get(9));
		String type = "" + System.nanoTime();
		// A task can hang off a custom type id instead of a process; the nanosecond type keeps
		// that listing to this one task.
		long t4 = rowId(call("/editTask", "oper", "add", "customtype_id", type, "name", "Typed", "description", ""));
		assertEquals(Arrays.asList("" + t4), col(cells(call("/loadTasks", "customtype_id", type)), 0));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void columns() throws Exception {
		long t = task(process("Columns", 0), "T");
		long a = column(t, "Amount", 4, 1, "value_add_1", "10", "value_add_2", "20");
		long b = column(t, "Stock", 7, 3);
		List<Map<String, Object>> defaults = (List<Map<String, Object>>) json(call("/columnStyleDefaults", "columnstyle_id", "" + a));
		assertEquals("10", defaults.get(0).get("value"));
		assertEquals("20", defaults.get(1).get("value"));
		// The edit resends both existing defaults, one changed to 25, and adds 30, which lists
		// after them.
		call("/editColumn", "oper", "edit", "id", "" + a, "name", "Amount2", "description", "d", "columntype", "4", "columnview", "1",
				"script", "", "units", "g", "required", "No", "value_edt_" + defaults.get(0).get("columnstyledefaults_id"), "10",
				"value_edt_" + defaults.get(1).get("columnstyledefaults_id"), "25", "value_add_1", "30");
		defaults = (List<Map<String, Object>>) json(call("/columnStyleDefaults", "columnstyle_id", "" + a));
		assertEquals(Arrays.asList("10", "25", "30"), Arrays.asList(defaults.get(0).get("value"), defaults.get(1).get("value"), defaults.get(2).get("value")));
		call("/sortColumns", "sort", "" + b, "sort", "" + a);
		assertEquals("", field(call("/linkItemParameter", "item_id", "" + item(5), "columnstyle_id", "" + b), "code"));
		List<List<String>> rows = cells(call("/loadColumns", "structure_id", "" + t));
		// inventory column: linked, and its refused view 3 falls back to view 1
		assertEquals(Arrays.asList("" + b, "Stock", "d", "7", "Inventory item", "Y", "Text field"), rows.get(0).subList(0, 7));
		assertEquals(Arrays.asList("" + a, "Amount2"), rows.get(1).subList(0, 2));
		// Cell 8 is the required flag, now No after the edit.
		assertEquals("No", rows.get(1).get(8));
		call("/editColumn", "oper", "del", "id", "" + a);
		// The deleted column is still listed, showing Administrator in cell 15.
		assertEquals("Administrator", row(cells(call("/loadColumns", "structure_id", "" + t)), a).get(15));
	}

	@Test
	public void startRun() throws Exception {
		page("startProcess");
		page("favoriteProcesses");
		long empty = process("Empty", 0);
		// A process without tasks can't be started.
		assertEquals("Please add Tasks to Process", field(call("/newProcess", "process_id", "" + empty, "name", "R", "description", "d",
				"assignment_id", "0", "structure_id", "0"), "code"));
		long seq = process("Sequential", 0), t1 = task(seq, "A"), t2 = task(seq, "B");
		column(t1, "X", 1, 1);
		long par = process("Parallel", 1);
		task(par, "A");
		task(par, "B");
		assertEquals("Yes", row(cells(call("/loadStartProcess")), par).get(3));
		assertEquals(Arrays.asList("" + t1, "" + t2), col(cells(call("/loadStartTasks", "process_id", "" + seq)), 0));
		assertEquals(Arrays.asList("X"), col(cells(call("/loadStartColumns", "structure_id", "" + t1)), 1));
		// The sequential run with assignee 0 gets one unclaimed task run, for the first task; the
		// parallel run with assignee 1 gets both task runs claimed at once.
		long r1 = start(seq, 0, 0, "S"), r2 = start(par, 0, 1, "P");
		assertEquals(t1, num("select task_id from USE_TaskRun where claim_id is null and processrun_id=" + r1));
		assertEquals(2, num("select count(*) from USE_TaskRun where claim_id is not null and processrun_id=" + r2));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void taskQueue() throws Exception {
		page("yourTasks");
		long item = item(50), p = process("Queue", 0), t1 = task(p, "Use"), t2 = task(p, "Check");
		long stock = column(t1, "Reagent", 7, 1), weight = column(t1, "Weight", 4, 1);
		call("/linkItemParameter", "item_id", "" + item, "columnstyle_id", "" + stock);
		long run = start(p, 0, 0, "Q"), tr = openTask(run);
		// Claiming moves one task from the group count to the assignee count.
		Map<String, Object> before = (Map<String, Object>) json(call("/processCounts"));
		assertTrue(col(cells(call("/loadActiveTasks")), 0).contains("" + tr));
		call("/claimTask", "id", "" + tr);
		Map<String, Object> after = (Map<String, Object>) json(call("/processCounts"));
		assertEquals((Long) before.get("group") - 1, after.get("group"));
		assertEquals((Long) before.get("assignee") + 1, after.get("assignee"));
		assertTrue(col(cells(call("/loadYourTasks")), 0).contains("" + tr));
		assertEquals("Use", cells(call("/loadTaskDescription", "structure_id", "" + t1)).get(0).get(1));
		assertEquals(Arrays.asList("" + stock, "" + weight), col(cells(call("/allColumns", "structure_id", "" + t1)), 0));
		// The 5 entered in the linked column is taken from the item's stock: 50 - 5 = 45.
		assertEquals("", complete(tr, "value_add_" + stock, "5", "value_add_" + weight, "1.5"));
		assertEquals(45, num("select amount from INV_Item where item_id=" + item));
		// Completing the first task opens a task run for the second.
		long tr2 = openTask(run);
		assertEquals(t2, num("select task_id from USE_TaskRun where taskrun_id=" + tr2));
		assertEquals("", complete(tr2));
		assertEquals(1, num("select count(*) from USE_ProcessRun where action_off_id is not null and processrun_id=" + run));
		assertEquals(Arrays.asList("5", "1.5"), col(cells(call("/columnValues", "structure_id", "" + tr, "task_id", "" + t1)), 2));
		// USE_ColumnValue.structure_id is shared by task runs, animals, requests...: other tests' rows may carry the same id
		List<List<String>> content = new ArrayList<List<String>>();
		for (List<String> row : cells(call("/rowContent", "structure_id", "" + tr)))
			if (row.get(0).equals("" + stock) || row.get(0).equals("" + weight))
				content.add(row);
		assertEquals(Arrays.asList(Arrays.asList("" + stock, "5"), Arrays.asList("" + weight, "1.5")), content);
		// Both work items get a Weight value, but /currentColumnValues returns it only for the
		// non-confidential one.
		long open = insert("insert into WF_Work (action_id, confidential, name, priority) values (1, false, 'open', 1) returning work_id");
		long secret = insert("insert into WF_Work (action_id, confidential, name, priority) values (1, true, 'secret', 1) returning work_id");
		sql("insert into USE_ColumnValue (action_id, columnstyle_id, name, structure_id, value) values (1, " + weight + ", 'Weight', " + open
				+ ", '7'), (1, " + weight + ", 'Weight', " + secret + ", '8')");
		assertEquals(Arrays.asList("7"), col(cells(call("/currentColumnValues", "structure_id", "" + open, "task_id", "" + t1)), 2));
		assertEquals(0, cells(call("/currentColumnValues", "structure_id", "" + secret, "task_id", "" + t1)).size());
	}

	@Test
	public void overseeRuns() throws Exception {
		long animal = animal("O" + u), p = process("Oversee", 0), t = task(p, "Weigh");
		task(p, "Later");
		long weight = column(t, "Weight", 4, 1), run = start(p, animal, 0, "Run" + u), tr = openTask(run);
		complete(tr, "value_add_" + weight, "7.5");
		assertEquals("Run" + u, row(cells(call("/loadActiveProcesses")), run).get(3));
		// The run lists both its task runs, the completed one and the one still open.
		assertEquals(2, cells(call("/loadAllTasks", "processrun_id", "" + run)).size());
		// a value of another task's column under the same id (an animal's, a request's) is not the run's
		sql("insert into USE_ColumnValue (action_id, columnstyle_id, name, structure_id, value) values (1, "
				+ column(task(process("Other", 0), "O"), "Other", 1, 1) + ", 'Other', " + tr + ", 'x')");
		List<List<String>> values = cells(call("/runContent", "structure_id", "" + run));
		assertEquals(1, values.size());
		assertEquals(Arrays.asList("" + run, "" + tr, "" + weight, "Weight", "7.5", "u", "Weigh"), values.get(0).subList(0, 7));
		assertEquals("Administrator", values.get(0).get(8));
		// The export's first row is the column's name, value, units and task name, each quoted.
		assertTrue(call("/exportProcess", "structure_id", "" + run).startsWith("\"Weight\",\"7.5\",\"u\",\"Weigh\""));
		// The file name joins the animal name and the run name before an underscore.
		assertTrue(response.getHeader("Content-Disposition").contains("filename=O" + u + " Run" + u + "_"));
		assertEquals("", field(call("/changeProcessAssignee", "processrun_id", "" + run, "description", "over", "assignee_id", "1"), "code"));
		assertEquals(1, num("select assignment_id from USE_ProcessRun where processrun_id=" + run));
		// Terminating stores the description as the termination text and closes the run.
		assertEquals("", field(call("/terminateProcess", "processrun_id", "" + run, "description", "stop"), "code"));
		assertEquals(1, num("select count(*) from USE_ProcessRun where termination='stop' and action_off_id is not null and processrun_id=" + run));
		assertNotEquals("", field(call("/terminateProcess", "processrun_id", "0", "description", "stop"), "code"));
	}

	@Test
	public void nextTaskIsClaimedForTheRunsAssignee() throws Exception {
		long p = process("Assigned", 0);
		task(p, "A");
		task(p, "B");
		// The run starts assigned to user 1 and is then handed to a new user.
		long run = start(p, 0, 1, "As"), tr = openTask(run);
		long other = insert("insert into USE_User (name, screenname, action_id) values ('n" + u + "', 'N', 1) returning user_id");
		call("/changeProcessAssignee", "processrun_id", "" + run, "description", "over", "assignee_id", "" + other);
		assertEquals("", complete(tr));
		// The next task run is claimed by an action belonging to the new assignee, found through
		// the claim's user_id.
		assertEquals(other, num("select an.user_id from USE_TaskRun tr, USE_Action an where tr.claim_id=an.action_id and tr.taskrun_id=" + openTask(run)));
	}

	@Test
	public void archive() throws Exception {
		page("archivedProcess");
		// The page preloads a non-empty startdate1.
		assertFalse(((String) findValueAfterExecute("startdate1")).isEmpty());
		long a1 = animal("A1" + u), a2 = animal("A2" + u), p = process("Archive", 1);
		task(p, "A");
		task(p, "B");
		long r1 = start(p, a1, 0, "R1"), r2 = start(p, a2, 0, "R2");
		// Both task runs of r1 are completed but only one of r2, which is then terminated.
		complete(openTask(r1));
		complete(openTask(r1));
		complete(openTask(r2));
		call("/terminateProcess", "processrun_id", "" + r2, "description", "stop");
		String body = call("/loadArchivedProcess", "pname", "Archive" + u);
		assertEquals(Arrays.asList("" + r1, "" + r2), col(cells(body), 0));
		assertEquals("A1" + u, cells(body).get(0).get(2));
		// The termination filter lists only the terminated run.
		assertEquals(Arrays.asList("" + r2), col(cells(call("/loadArchivedProcess", "pname", "Archive" + u, "termination", "1")), 0));
		// the grid counts the run's task runs, not the lab's active ones
		body = call("/loadArchivedTasks", "processrun_id", "" + r1);
		assertEquals(2, cells(body).size());
		assertEquals(2L, field(body, "records"));
		assertEquals(2L, field(call("/loadArchivedTasks", "processrun_id", "" + r2), "records"));
		// the animal picked on the page joins the listed ones
		body = call("/loadArchivedProcess", "ids", "" + a1, "animal_id", "" + a2);
		assertEquals(Arrays.asList("" + r1, "" + r2), col(cells(body), 0));
		assertEquals(2L, field(body, "records"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void compareResults() throws Exception {
		long a1 = animal("C1" + u), a2 = animal("C2" + u), p = process("Compare", 1), t = task(p, "M");
		// Column types 2, 4 and 3 give a text-like, a numeric and a date column, filled with 10
		// and 1.5, then 12 and 2.5.
		long len = column(t, "Length", 2, 1), mass = column(t, "Mass", 4, 1), day = column(t, "Day", 3, 1);
		long r1 = start(p, a1, 0, "R1"), r2 = start(p, a2, 0, "R2");
		complete(openTask(r1), "value_add_" + len, "10", "value_add_" + mass, "1.5", "value_add_" + day, "2026-01-01");
		complete(openTask(r2), "value_add_" + len, "12", "value_add_" + mass, "2.5", "value_add_" + day, "2026-01-02");
		// the count follows the listed process
		String body = call("/loadTaskColumns", "process_id", "" + p);
		assertEquals(Arrays.asList("" + len, "" + mass, "" + day), col(cells(body), 0));
		assertEquals(3L, field(body, "records"));
		String[] picked = { "processes", "" + r1, "processes", "" + r2, "tasks", "" + len, "tasks", "" + mass };
		// The picked runs and columns go as repeated processes and tasks parameters; the grid
		// shows the run id, animal and run name, then the picked columns in order.
		Map<String, Object> grid = (Map<String, Object>) ((Map<String, Object>) json(call("/compareResults", picked))).get("grid");
		assertEquals(Arrays.asList("processrun_id", "Animal ID", "Run Name", "Length", "Mass"), grid.get("colNames"));
		assertTrue(grid.get("data").toString().contains("value=2.5"));
		String csv = call("/exportCompareResults", picked);
		assertTrue(csv, csv.contains("\"C1" + u + "\",\"R1\",\"10\",\"1.5\""));
		assertTrue(response.getHeader("Content-Disposition").contains("filename=Results_"));
		// The vertical axis list leaves Day out, while the horizontal list keeps all three
		// columns.
		assertEquals(Arrays.asList("" + len, "" + mass), col(cells(call("/loadTaskColumnsGraphVertical", "process_id", "" + p)), 0));
		assertEquals(Arrays.asList("" + len, "" + mass, "" + day), col(cells(call("/loadTaskColumnsGraphHorizontal", "process_id", "" + p)), 0));
		body = call("/compareResultsGraph", "processes", "" + r1, "processes", "" + r2, "verticalAxis", "" + mass, "horizontalAxis", "" + len);
		assertEquals(Arrays.asList("C1" + u, "C2" + u), field(body, "labels"));
		// Each animal's point pairs the horizontal value, named x, with the vertical one, named
		// v0.
		assertTrue(body, body.contains("[{\"name\":\"x\",\"value\":\"10\"},{\"name\":\"v0\",\"value\":\"1.5\"}]"));
		// A measurement with two curve points gives one label and two graph entries.
		long m = insert("insert into USE_Measurement (action_id, animal_id, experiment_id, name) values (1, " + a1 + ", 1, 'Curve" + u + "') returning measurement_id");
		sql("insert into USE_CurvePoint (measurement_id, x, y) values (" + m + ", 1, 2), (" + m + ", 2, 4)");
		body = call("/measurementGraph", "processes", "" + m);
		assertEquals(Arrays.asList("Curve" + u), field(body, "labels"));
		assertEquals(2, ((List<?>) field(body, "graph")).size());
	}

	@Test
	public void animalProtocols() throws Exception {
		long animal = animal("S" + u), p = process("Scheduled A", 0), q = process("Scheduled B", 0);
		long s1 = insert("insert into USE_ProcessScheduler (action_id, process_id, structure_id, type_id, start_age) values (1, " + p + ", " + animal + ", 1, 10) returning processScheduler_id");
		long s2 = insert("insert into USE_ProcessScheduler (action_id, process_id, structure_id, type_id, start_age) values (1, " + q + ", " + animal + ", 1, 20) returning processScheduler_id");
		assertEquals(Arrays.asList("" + s1, "" + s2), col(cells(call("/loadProtocols", "structure_id", "" + animal)), 3));
		// Disconnecting removes that scheduler from the animal's list.
		assertEquals("", field(call("/disconnectProtocol", "processScheduler_id", "" + s1), "code"));
		assertEquals(Arrays.asList("" + s2), col(cells(call("/loadProtocols", "structure_id", "" + animal)), 3));
	}

	@Test
	public void experimentProtocols() throws Exception {
		// A nanosecond experiment id keeps links from other tests out of the listing.
		long experiment = System.nanoTime(), in = process("In", 0), out = process("Out", 0);
		sql("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 43, 1, " + experiment + ", " + in + ")");
		List<String> inside = col(cells(call("/processesInExperiment", "experiment_id", "" + experiment)), 0);
		assertEquals(Arrays.asList("" + in), inside);
		List<String> outside = col(cells(call("/processesNotInExperiment", "experiment_id", "" + experiment)), 0);
		assertTrue(outside.contains("" + out));
		assertFalse(outside.contains("" + in));
	}

	// ---- rules and error paths the jobs rest on

	@Test
	public void gridsWithoutOrRefusedSortColumnFallBackToTheFirst() throws Exception {
		long a = process("Sort", 0);
		task(a, "T");
		start(a, 0, 0, "Sorted");
		// An empty sort column and one that isn't a plain column name both fall back to the first
		// column, so each listing still returns this test's rows.
		for (String sidx : new String[] { "", "name;drop table USE_Process" }) {
			assertTrue(col(cells(call("/loadProcesses", "sidx", sidx)), 0).contains("" + a));
			assertTrue(col(cells(call("/loadStartProcess", "sidx", sidx)), 0).contains("" + a));
			assertFalse(cells(call("/loadActiveProcesses", "sidx", sidx, "sord", "desc")).isEmpty());
		}
	}

	@Test
	public void completeTaskRefusesBadStockAndKeepsTheTaskOpen() throws Exception {
		long item = item(10), p = process("Stock", 0), t = task(p, "Use");
		long linked = column(t, "Linked", 7, 1);
		call("/linkItemParameter", "item_id", "" + item, "columnstyle_id", "" + linked);
		long tr = openTask(start(p, 0, 0, "S"));
		// 11 is more than the 10 in stock.
		assertEquals("The requested value is more than available (11>10). Please update Inventory.", complete(tr, "value_add_" + linked, "11"));
		assertEquals("Please type Inventroy value.", complete(tr, "value_add_" + linked, " "));
		// With the expiration a day in the past, even 1 is refused.
		sql("update INV_Item set expiration=now() - interval '1 day' where item_id=" + item);
		assertEquals("The requested item has expired. Please update Inventory.", complete(tr, "value_add_" + linked, "1"));
		// A stock column with no linked item is refused as well.
		long unlinked = column(t, "Unlinked", 7, 1);
		assertEquals("Please Link Inventroy item.", complete(tr, "value_add_" + unlinked, "1"));
		// None of the refused attempts changed the stock or stored a value, and the same task run
		// is still the open one.
		assertEquals(10, num("select amount from INV_Item where item_id=" + item));
		assertEquals(0, num("select count(*) from USE_ColumnValue where structure_id=" + tr + " and columnstyle_id in (" + linked + "," + unlinked + ")"));
		assertEquals(tr, openTask(num("select processrun_id from USE_TaskRun where taskrun_id=" + tr)));
	}

	@Test
	public void oneItemInTwoColumnsOfATaskIsTakenTwice() throws Exception {
		long item = item(50), p = process("Twice", 0), t = task(p, "Use"), a = column(t, "A", 7, 1), b = column(t, "B", 7, 1);
		call("/linkItemParameter", "item_id", "" + item, "columnstyle_id", "" + a);
		call("/linkItemParameter", "item_id", "" + item, "columnstyle_id", "" + b);
		// The two columns draw on the same item one after the other: 50 - 5 - 3 = 42.
		assertEquals("", complete(openTask(start(p, 0, 0, "T")), "value_add_" + a, "5", "value_add_" + b, "3"));
		assertEquals(42, num("select amount from INV_Item where item_id=" + item));
	}
}
