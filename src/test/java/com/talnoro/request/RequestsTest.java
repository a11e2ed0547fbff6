/*
 * Exercises the request workflow end to end: request types with their tasks, columns and list
 * defaults; annotation types that own one task; lookups for the request form; and requests that
 * are started, reassigned, completed, archived, linked into trees and charted. The setup method
 * builds one type with two tasks directly in SQL and remembers the ids of the tasks and of the
 * first column, and later steps address further columns by offsets from that id. Requests are made
 * through newRequest, each under the first task and looked up by a unique name, and the cleanup
 * step clears the last-visited page that the page endpoints record.
 */
package com.talnoro.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestsTest extends TestSupport {

	private String n;
	private long type, task1, task2, column;

	private long id(String sql) {
		return ((Number) entityManager().createNativeQuery(sql).getSingleResult()).longValue();
	}

	/**
	 * Finds the first match of the pattern, fails the test with the whole body as its message when
	 * there is none, and returns capture group 1.
	 */
	private static String first(String regex, String body) {
		Matcher m = Pattern.compile(regex).matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	/** A request type (type_id 1) with two tasks, one with two columns and list defaults. */
	@Before
	public void requestType() throws Exception {
		signIn();
		n = "R" + System.nanoTime();
		type = Long.parseLong(first("\"row_id\":(\\d+)", call("/editCustomType", "oper", "add", "name", n, "description", "d", "type_id", "1")));
		sql("insert into USE_Task (action_id, customtype_id, name, pos_x) values (1, " + type + ", 'T1" + n + "', 1), (1, " + type + ", 'T2" + n + "', 2)");
		// task2 is taken as task1 + 1, which assumes the two-row insert above got consecutive ids.
		task1 = id("select min(task_id) from USE_Task where customtype_id=" + type);
		task2 = task1 + 1;
		sql("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, pos_y, required, structure_id) values "
				+ "(1, 1, 1, 'Text', 1, 1, false, " + task1 + "), (1, 1, 3, 'List', 2, 1, false, " + task1 + ")");
		// column is the Text style and column + 1 the List style, again assuming consecutive ids;
		// the red and blue defaults attach to the List style.
		column = id("select min(columnstyle_id) from USE_ColumnStyle where structure_id=" + task1);
		sql("insert into USE_ColumnStyleDefaults (action_id, columnstyle_id, position, value) values (1, " + (column + 1) + ", 1, 'red'), (1, " + (column + 1) + ", 2, 'blue')");
	}

	/** The pages record the last visited page, where sign-in leads: put it back. */
	@After
	public void lastVisited() {
		// Only rows of user 1 whose last page is '?' or a Requests path are reset, so other saved
		// pages are left alone.
		sql("update USE_UserCategoryDivision set lastVisited=null where user_id=1 and (lastVisited = '?' or lastVisited like '/%Requests%')");
	}

	/**
	 * Every request uses task1, fixed dates and priority 2; the empty code is asserted first, then
	 * the work id is found by its unique name.
	 */
	private long newRequest(String name, long parent, long assignee) throws Exception {
		assertEquals("", first("\"code\":\"([^\"]*)\"", call("/newRequest", "parent_id", "" + parent, "name", name, "description", "about " + name,
				"task_id", "" + task1, "request", "2030-01-02", "requestTime", "09:00", "priority", "2", "expiration", "2030-02-01", "assignee_id", "" + assignee)));
		return id("select work_id from WF_Work where name='" + name + "'");
	}

	/**
	 * Creates a user whose name and screen name both carry the suffix and returns its id; the
	 * charts and grids look for the screen name.
	 */
	private long user() {
		sql("insert into USE_User (name, screenname, action_id) values ('u" + n + "', 'U" + n + "', 1)");
		return id("select user_id from USE_User where name='u" + n + "'");
	}

	@Test
	public void requestTypesAreEditedListedAndCopiedWithTasksColumnsAndDefaults() throws Exception {
		// A second type is added and later deleted so the list of all types can be shown to leave
		// it out while the grid keeps it.
		String other = first("\"row_id\":(\\d+)", call("/editCustomType", "oper", "add", "name", n + "b", "description", "d", "type_id", "1"));
		assertTrue(call("/editCustomType", "oper", "edit", "id", "" + type, "name", n + "e", "description", "e").contains("\"message\":\"\""));
		call("/editCustomType", "oper", "del", "id", other);
		// a sort column with other characters falls back to column 1 instead of emptying the grid
		String grid = call("/loadCustomTypes", "type_id", "1", "sidx", "name;x", "sord", "desc");
		assertTrue(grid.contains("\"" + n + "e\",\"e\",\"2\"") && grid.contains(n + "b"));
		String all = call("/allCustomTypes", "type_id", "1");
		assertTrue(all.contains(n + "e") && !all.contains(n + "b"));
		// An edit of id 0 is refused with row_id 0 and a message starting with "Cannot".
		assertTrue(call("/editCustomType", "oper", "edit", "id", "0", "name", "x").contains("\"row_id\":0,\"message\":\"Cannot"));

		// a deleted task stays behind
		call("/editTask", "oper", "del", "id", "" + task2);
		// With task2 deleted, the copy holds 1 task, the 2 column styles of task1 and the 2 list
		// defaults of those styles.
		assertTrue(call("/copyCustomType", "customtype_id", "" + type, "name", n + "c", "description", "c", "type_id", "1").contains("\"code\":\"\""));
		long copy = id("select customtype_id from USE_CustomType where name='" + n + "c'");
		assertEquals(1, id("select count(*) from USE_Task where customtype_id=" + copy));
		assertEquals(2, id("select count(*) from USE_ColumnStyle c, USE_Task t where c.structure_id=t.task_id and t.customtype_id=" + copy));
		assertEquals(2, id("select count(*) from USE_ColumnStyleDefaults d, USE_ColumnStyle c, USE_Task t where d.columnstyle_id=c.columnstyle_id and c.structure_id=t.task_id and t.customtype_id=" + copy));
		// Copying id 0 returns a non-empty code and must insert no type under the requested name.
		assertFalse(call("/copyCustomType", "customtype_id", "0", "name", n + "x", "type_id", "1").contains("\"code\":\"\""));
		assertEquals(0, id("select count(*) from USE_CustomType where name='" + n + "x'"));
	}

	@Test
	public void annotationTypesOwnOneTaskThatIsCopiedAndFound() throws Exception {
		// An annotation type (type_id 6) is created together with its own task:
		// USE_CustomType.task_id and USE_Task.customtype_id point at each other.
		long ann = Long.parseLong(first("\"row_id\":(\\d+)", call("/editCustomTypeTask", "oper", "add", "name", n + "a", "description", "a", "type_id", "6")));
		long task = id("select task_id from USE_CustomType where customtype_id=" + ann);
		assertEquals(ann, id("select customtype_id from USE_Task where task_id=" + task));
		// One column is added to the task so the copy's column count of 1 shows that columns
		// follow the task.
		sql("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, pos_y, required, structure_id) values (1, 2, 1, 'W', 1, 1, false, " + task + ")");
		call("/editCustomTypeTask", "oper", "edit", "id", "" + ann, "name", n + "e", "description", "e");
		assertTrue(call("/loadCustomTypesTask", "type_id", "6").contains("[\"" + ann + "\",\"" + task + "\",\"" + n + "e\",\"e\",\"1\""));

		call("/copyCustomTypeTask", "customtype_id", "" + ann, "name", n + "c", "description", "c", "type_id", "6");
		long copyTask = id("select task_id from USE_CustomType where name='" + n + "c'");
		// The copy gets a task of its own rather than sharing the original's.
		assertTrue(copyTask != task);
		assertEquals(1, id("select count(*) from USE_ColumnStyle where structure_id=" + copyTask));
		assertTrue(call("/customTypeByTask", "type_id", "6").contains("[\"" + copyTask + "\",\"" + n + "c\"]"));

		// The action log row ties the task to an offset structure id; the lookup answers the type
		// and task for it and nulls for an unknown id of 0.
		sql("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 40, 1, " + task + ", " + (900000000 + ann) + ")");
		assertEquals("{\"id1\":" + ann + ",\"id2\":" + task + "}", call("/customTypeTask", "structure_id", "" + (900000000 + ann)));
		assertEquals("{\"id1\":null,\"id2\":null}", call("/customTypeTask", "structure_id", "0"));
	}

	@Test
	public void requestFormLookups() throws Exception {
		assertTrue(call("/customTypes", "type_id", "1").contains("\"customtype_id\":" + type + ",\"description\":\"d\""));
		// The first entry is a "Select Group" placeholder with id 0, placed before this run's
		// type.
		assertTrue(call("/customType", "type_id", "1").matches("\\[\\{\"cell\":\\[\"0\",\"Select Group\"\\].*\\[\"" + type + "\",\"" + n + "\"\\].*"));
		// Both tasks come back in id order, each with a null id field.
		assertEquals("[{\"cell\":[\"" + task1 + "\",\"T1" + n + "\"],\"id\":null},{\"cell\":[\"" + task2 + "\",\"T2" + n + "\"],\"id\":null}]",
				call("/requestTask", "customtype_id", "" + type));
		assertTrue(call("/requestPriority").contains("[\"2\",\"Normal\"]"));
	}

	@Test
	public void requestsStartAndChangeAssignee() throws Exception {
		call("/activeRequests");
		assertEquals("/WEB-INF/jsp/requests/activeRequests.jsp", response.getForwardedUrl());
		// The counts are read before any request is made so the later check can compare
		// differences only.
		String before = call("/requestCounts");
		long bob = user();
		long root = newRequest(n + "p", 0, 1);
		long child = newRequest(n + "c", root, bob);
		// An expiration of "soon" cannot be parsed as a date, so the code carries the parse error
		// and no work row is stored.
		assertTrue(first("\"code\":\"([^\"]*)\"", call("/newRequest", "parent_id", "0", "name", n + "x", "description", "", "task_id", "" + task1, "request", "2030-01-02",
				"requestTime", "09:00", "priority", "2", "expiration", "soon", "assignee_id", "1")).contains("Unparseable date"));
		assertEquals(0, id("select count(*) from WF_Work where name='" + n + "x'"));

		String grid = call("/loadStartRequests", "sidx", "", "sord", "desc");
		// The row holds id, parent, task, name, description, request date and time, priority,
		// expiration, type name, task name and "No", and the assignee's screen name ends the row.
		assertTrue(grid.contains("[\"" + child + "\",\"" + root + "\",\"" + task1 + "\",\"" + n + "c\",\"about " + n + "c\",\"2030-01-02 09:00\",\"2\",\"2030-02-01\",\"" + n + "\",\"T1" + n + "\",\"No\""));
		assertTrue(grid.contains("\"U" + n + "\"]"));
		// The change adds an active assignee row for user 1 with the given description; since the
		// root was already assigned to user 1, both new requests now count for that user, giving
		// +2 on each counter.
		call("/changeAssignee", "work_id", "" + child, "description", "back", "assignee_id", "1");
		assertEquals(1, id("select count(*) from WF_Assignee where work_id=" + child + " and action_off_id is null and user_id=1 and description='back'"));
		String after = call("/requestCounts");
		assertEquals(Long.parseLong(first("\"assignee\":(\\d+)", before)) + 2, Long.parseLong(first("\"assignee\":(\\d+)", after)));
		assertEquals(Long.parseLong(first("\"group\":(\\d+)", before)) + 2, Long.parseLong(first("\"group\":(\\d+)", after)));
	}

	@Test
	public void completingARequestStoresValuesTakesStockAndBarcodes() throws Exception {
		call("/yourRequests");
		assertEquals("/WEB-INF/jsp/requests/yourRequests.jsp", response.getForwardedUrl());
		long mine = newRequest(n + "m", 0, 1);
		// The first request is assigned to user 1 and the second to a new user, so only the first
		// appears in the signed-in user's grid.
		newRequest(n + "o", 0, user());
		String grid = call("/loadYourRequests");
		assertTrue(grid.contains(n + "m") && !grid.contains(n + "o"));
		// the count is of the user's own requests, as the rows are
		assertEquals(first("\"records\":(\\d+)", grid), "" + (grid.split("\"cell\"").length - 1));

		sql("insert into INV_Category (action_id, category_type_id, laboratory_id, name) values (1, 1, 1, 'C" + n + "')");
		sql("insert into INV_Vendor (action_id, division_id, name) values (1, 1, 'V" + n + "')");
		// The stock item starts at 5 and the barcode at 41.
		sql("insert into INV_Item (action_id, amount, category_id, vendor_id, description) select 1, 5, category_id, (select vendor_id from INV_Vendor where name='V" + n + "'), 'I" + n + "' from INV_Category where name='C" + n + "'");
		sql("insert into USE_Barcode (action_id, division_id, name, value) values (1, 1, 'B" + n + "', 41)");
		// The Stock style (column type 7) becomes column + 2 and the Code style (column type 10)
		// becomes column + 3, assuming consecutive ids after the two styles made in setup.
		sql("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, pos_x, pos_y, required, structure_id) values (1, 7, 1, 'Stock', 3, 1, false, " + task1 + "), (1, 10, 1, 'Code', 4, 1, false, " + task1 + ")");
		long item = id("select item_id from INV_Item where description='I" + n + "'");
		// These log rows tie column + 2 to the item and column + 3 to the barcode, which the
		// completion uses to take stock and issue a code.
		sql("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 20, 1, " + (column + 2) + ", " + item + "), "
				+ "(1, 20, 1, " + (column + 3) + ", (select barcode_id from USE_Barcode where name='B" + n + "'))");
		String[] values = { "work_id", "" + mine, "comment", "ok", "confidential", "1", "response", "2030-01-03", "responseTime", "10:00",
				"value_add_" + column, "hello", "value_add_" + (column + 2), "6", "value_add_" + (column + 3), "" };
		// Asking for 6 of an item with 5 fails as a whole: stock stays at 5 and the request stays
		// open.
		assertEquals("The requested value is more than available (6>5). Please update Inventory.", first("\"code\":\"([^\"]*)\"", call("/completeRequest", values)));
		assertEquals(5, id("select amount from INV_Item where item_id=" + item));
		assertEquals(0, id("select count(*) from WF_Work where action_off_id is not null and work_id=" + mine));
		// values[13] is the value sent for column + 2; 4 of 5 leaves 1 in stock.
		values[13] = "4";
		assertEquals("", first("\"code\":\"([^\"]*)\"", call("/completeRequest", values)));
		assertEquals(1, id("select amount from INV_Item where item_id=" + item));
		// The barcode moves from 41 to 42, and the Code column stores 42 although it was sent
		// empty.
		assertEquals(42, id("select value from USE_Barcode where name='B" + n + "'"));
		// The request is closed, marked confidential, and its comment and response date and time
		// are stored as the response.
		assertEquals(1, id("select count(*) from WF_Work where action_off_id is not null and confidential and response='ok' and responseDate='2030-01-03 10:00' and work_id=" + mine));
		assertEquals(1, id("select count(*) from USE_ColumnValue where structure_id=" + mine + " and columnstyle_id=" + column + " and value='hello'"));
		assertEquals(1, id("select count(*) from USE_ColumnValue where structure_id=" + mine + " and columnstyle_id=" + (column + 3) + " and value='42'"));
	}

	@Test
	public void archivedRequestsFilterAndHideConfidentialDetails() throws Exception {
		call("/archivedRequests");
		assertEquals("/WEB-INF/jsp/requests/archivedRequests.jsp", response.getForwardedUrl());
		long a = newRequest(n + "a", 0, 1), b = newRequest(n + "b", 0, 1);
		call("/completeRequest", "work_id", "" + a, "comment", "done a", "confidential", "0", "response", "2030-01-04", "responseTime", "10:00");
		call("/completeRequest", "work_id", "" + b, "comment", "done b", "confidential", "1", "response", "2030-01-05", "responseTime", "10:00");
		// Both requests were made for 2030-01-02 and completed on the 4th and 5th, so both fall
		// inside both date windows.
		String grid = call("/loadArchivedRequests", "name", n, "startdate1", "2030-01-01", "enddate1", "2030-01-03", "startdate2", "2030-01-01", "enddate2", "2030-01-06");
		assertTrue(grid.contains("\"records\":2") && grid.contains("\"done a\",\"2030-01-04 10:00\"") && grid.contains("done b"));
		// Filtering on confidential = 1 together with completer, type and priority keeps only b.
		grid = call("/loadArchivedRequests", "name", n, "confidential", "1", "completedby", "1", "type", n, "priority", "2");
		assertTrue(grid.contains("\"records\":1") && grid.contains("done b") && !grid.contains("done a"));
		// the count keeps to the work id filter, as the rows do
		assertTrue(call("/loadArchivedRequests", "name", n, "gwork_id", "" + a).contains("\"records\":1"));

		assertTrue(call("/currentWork", "id", "" + b).contains("[\"" + n + "b\",\"about " + n + "b\",\"2030-01-02 09:00\",\"2030-01-05 10:00\",\"done b\""));
		long other = user();
		// A closed, confidential request is built directly in SQL under another user's action and
		// assigned to that user.
		sql("insert into USE_Action (user_id, actionname_id, actiondate) values (" + other + ", 46, now())");
		long action = id("select max(action_id) from USE_Action where user_id=" + other);
		sql("insert into WF_Work (action_id, action_off_id, confidential, laboratory_id, name, priority, requestDate) values (" + action + ", " + action + ", true, 1, '" + n + "s', 2, '2030-01-01')");
		long secret = id("select work_id from WF_Work where name='" + n + "s'");
		sql("insert into WF_Assignee (action_id, user_id, work_id) values (" + action + ", " + other + ", " + secret + ")");
		// The signed-in user sees nothing of it while it is confidential, and its row once the
		// flag is cleared.
		assertEquals("[]", call("/currentWork", "id", "" + secret));
		sql("update WF_Work set confidential=false where work_id=" + secret);
		assertTrue(call("/currentWork", "id", "" + secret).contains(n + "s"));
	}

	@Test
	public void lineageFollowsParentsAndChildren() throws Exception {
		// The tree is root to child to leaf, plus a sibling s under the root that does not lie on
		// the child's line.
		long root = newRequest(n + "r", 0, 1), child = newRequest(n + "c", root, 1), leaf = newRequest(n + "l", child, 1);
		newRequest(n + "s", root, 1);
		call("/completeRequest", "work_id", "" + root, "comment", "x", "confidential", "0", "response", "2030-01-04", "responseTime", "10:00");
		// The child's tree holds exactly root, child and leaf in that order, each with its parent
		// and structure id; the sibling is absent.
		String tree = call("/workTree", "work_id", "" + child);
		assertTrue(tree, tree.matches("\\[\\{[^}]*\"name\":\"" + n + "r\",\"parent_id\":0,\"structure_id\":" + root + "\\},"
				+ "\\{[^}]*\"name\":\"" + n + "c\",\"parent_id\":" + root + ",\"structure_id\":" + child + "\\},"
				+ "\\{[^}]*\"name\":\"" + n + "l\",\"parent_id\":" + child + ",\"structure_id\":" + leaf + "\\}\\]"));
		String linked = call("/linkedRequests", "work_id", "" + child);
		// The linked grid counts the same three requests and nests them root, child, leaf in the
		// values field.
		assertTrue(linked.contains("\"records\":3") && linked.contains("[\"" + root + "\",\"\""));
		assertTrue(linked.contains("\"values\":[{\"id\":null,\"index\":0,\"name\":\"" + n + "r\",\"name_id\":" + root + ",\"nv\":[{\"id\":null,\"index\":0,\"name\":\"" + n + "c\",\"name_id\":" + child
				+ ",\"nv\":[{\"id\":null,\"index\":0,\"name\":\"" + n + "l\",\"name_id\":" + leaf + ",\"nv\":[]"));
	}

	@Test
	public void ganttChartOfAUsersRequests() throws Exception {
		call("/ganttchartRequests");
		assertEquals("/WEB-INF/jsp/requests/ganttchartRequests.jsp", response.getForwardedUrl());
		long root = newRequest(n + "g", 0, 1);
		long child = newRequest(n + "h", root, 1);
		call("/completeRequest", "work_id", "" + child, "comment", "answer", "confidential", "0", "response", "2030-01-05", "responseTime", "10:00");
		// The lower-case term still finds the root request; the child h does not appear in the
		// result.
		assertEquals("[{\"id\":\"" + root + "\",\"label\":\"" + n + "g\",\"value\":\"" + n + "g\"}]", call("/searchProject", "term", n.toLowerCase() + "g"));
		// the default request: a date range and the signed-in user
		String chart = call("/ganttchartRequestsOpen", "startdate", "2030-01-01", "enddate", "2030-01-03", "reportuser", "1", "project", n + "g");
		// The root appears with dataObj suffix _0 and the completed child with suffix _1, the
		// green class and its response text in the tooltip.
		assertTrue(chart, chart.contains("\"name\":\"" + n + "g\"") && chart.contains("\"dataObj\":\"" + root + "_0\""));
		assertTrue(chart.contains("\"customClass\":\"ganttGreen\",\"dataObj\":\"" + child + "_1\"") && chart.contains("Response answer<br\\/>"));
		// a second child of the same date shows too, its markup escaped in the tooltip
		long other = newRequest(n + "<b>i", root, 1);
		chart = call("/ganttchartRequestsOpen", "startdate", "2030-01-01", "enddate", "2030-01-03", "reportuser", "1", "project", n + "g");
		assertTrue(chart, chart.contains("\"dataObj\":\"" + child + "_1\"") && chart.contains("\"dataObj\":\"" + other + "_0\""));
		// Markup in a request name is escaped in the tooltip as &lt;b&gt;.
		assertTrue(chart, chart.contains("<br\\/>about " + n + "&lt;b&gt;i<br\\/>"));
		// For a user with no requests the chart is an empty array.
		assertEquals("[]", call("/ganttchartRequestsOpen", "startdate", "2030-01-01", "enddate", "2030-01-03", "reportuser", "" + user(), "project", n + "g"));
	}
}
