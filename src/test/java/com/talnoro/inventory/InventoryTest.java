/*
 * Exercises the inventory actions end to end through the Struts mapping and the database. Before
 * each test, it saves the user's lastVisited value, signs in, and creates a vendor and a category.
 * Their names carry a nanoTime suffix, so filters by name see only this test's rows. Tests drive
 * actions with call and read the JSON bodies through JSONUtil helpers: rowId, field, rows for grid
 * cells and statistics for the nested map. CSV bodies and forwarded pages are checked as plain
 * strings. The rows each test creates stay in the database; only lastVisited is written back
 * afterwards.
 */
package com.talnoro.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.struts2.json.JSONUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Inventory jobs through the real Struts mapping and database.
 */
public class InventoryTest extends TestSupport {

	/**
	 * This is the shared tail of a select and an update, so it starts with a space to follow
	 * "from". The update builds " set ..." in front of " where". getSingleResult in prepare
	 * expects exactly one matching row.
	 */
	private static final String VISITED = " USE_UserCategoryDivision where user_id=1 and division_id=1 and action_off_id is null";
	/**
	 * u is this test's unique suffix; visited is the saved lastVisited value and may be null.
	 */
	private String u, visited;
	private long vendor, category;

	@Before
	public void prepare() throws Exception {
		// This is read before signIn and before any page runs, so the saved value is the one from
		// before this test.
		visited = (String) entityManager().createNativeQuery("select lastVisited from" + VISITED).getSingleResult();
		signIn();
		// nanoTime differs from test to test, so names such as "Cat" + u pick out only this test's
		// rows.
		u = "" + System.nanoTime();
		vendor = rowId(call("/editVendor", "oper", "add", "v.name", "Vend" + u, "v.site", "site" + u));
		category = rowId(call("/editCategory", "oper", "add", "name", "Cat" + u, "description", "d", "category_type", "1"));
	}

	/** The inventory page records the last visit, which sign-in follows: put it back. */
	@After
	public void restoreLastVisited() {
		// For a saved "?open_id=42", the statement becomes "update USE_UserCategoryDivision set
		// lastVisited='?open_id=42' where user_id=1 ...". A null saved value is written as SQL
		// null, not as the text 'null'.
		sql("update" + VISITED.replace(" where", " set lastVisited=" + (visited == null ? "null" : "'" + visited + "'") + " where"));
	}

	/** Adds an item to this test's category; returns its id. */
	private long item(String description, String amount, String threshold, String billing) throws Exception {
		// The barcode is description plus u, so each item gets a distinct barcode. The row_id in
		// the response is the new item's id.
		return rowId(call("/editItem", "oper", "add", "category_id", "" + category, "description", description,
				"catalog", "C" + u, "vendor", "" + vendor, "barcode", description + u, "location", "shelf",
				"amount", amount, "units", "pcs", "threshold", threshold, "expiration", "", "billing", billing));
	}

	private long rowId(String body) throws Exception {
		// The JSON number is read through Number.longValue, so it works whichever numeric type the
		// parser returns.
		return ((Number) ((Map) JSONUtil.deserialize(body)).get("row_id")).longValue();
	}

	private Object field(String body, String name) throws Exception {
		return ((Map) JSONUtil.deserialize(body)).get(name);
	}

	/** Cells of a grid (root gridRows) or a list (root infoList). */
	@SuppressWarnings("unchecked")
	private List<List<String>> rows(String body) throws Exception {
		Object json = JSONUtil.deserialize(body);
		// A grid body is an object whose "rows" key holds the list; an infoList body is already
		// the list. Each row is a map with its cells under "cell".
		List<Map> list = (List<Map>) (json instanceof Map ? ((Map) json).get("rows") : json);
		List<List<String>> cells = new ArrayList<List<String>>();
		for (Map row : list)
			cells.add((List<String>) row.get("cell"));
		return cells;
	}

	private Map statistics(String body) throws Exception {
		return (Map) field(body, "statistics");
	}

	/**
	 * Parameter names embed the item id (value_add_<item>_order and so on), and that id tells
	 * placeOrder which item each value belongs to.
	 */
	private void order(long item, String amount, String price, String ponumber) throws Exception {
		call("/placeOrder", "value_add_" + item + "_order", amount, "value_add_" + item + "_price", price,
				"value_add_" + item + "_ponumber", ponumber, "value_add_" + item + "_orderdate", "2026-01-01");
	}

	/**
	 * The newest order for the item is taken as the one with the highest order_id.
	 */
	private long orderId(long item) {
		return ((Number) entityManager().createNativeQuery("select max(order_id) from INV_Order where item_id=" + item)
				.getSingleResult()).longValue();
	}

	@Test
	public void inventoryPagesRecordTheVisit() throws Exception {
		// 42 is an arbitrary id, used to check that open_id is bound as a long and recorded in
		// lastVisited.
		call("/inventory", "open_id", "42");
		assertEquals("/WEB-INF/jsp/inventory/inventory.jsp", response.getForwardedUrl());
		assertEquals(42L, findValueAfterExecute("open_id"));
		assertFalse("".equals(findValueAfterExecute("startdate")));
		// the mock request has an empty servlet path
		assertEquals("?open_id=42", entityManager().createNativeQuery("select lastVisited from" + VISITED).getSingleResult());
		call("/inventory");
		// Each call starts from a fresh action, so without the parameter open_id reads as its
		// default 0.
		assertEquals(0L, findValueAfterExecute("open_id"));
		call("/inventoryHome");
		assertEquals("/WEB-INF/jsp/inventory/inventoryHome.jsp", response.getForwardedUrl());
	}

	@Test
	public void browseStockAndPurchaseList() throws Exception {
		// Full has amount 10 above threshold 5, and Low has 2 below 5, so only Low belongs on the
		// purchase list.
		long full = item("Full", "10", "5", "");
		long low = item("Low", "2", "5", "");
		assertEquals(2, rows(call("/loadInventory", "name", "Cat" + u)).size());
		List<List<String>> purchase = rows(call("/loadPurchase", "name", "Cat" + u));
		assertEquals(1, purchase.size());
		assertEquals("" + low, purchase.get(0).get(0));
		order(low, "3", "1", "PO" + u);
		// Once Low is on an order it leaves the purchase list, even though its amount is still 2.
		assertEquals(0, rows(call("/loadPurchase", "name", "Cat" + u)).size());
		// searchvalue answers with a bare JSON list of maps whose "id" is a string.
		List<Map> search = (List<Map>) JSONUtil.deserialize(call("/searchvalue", "term", "Full" + u));
		assertEquals("" + full, search.get(0).get("id"));
		assertEquals("Low", rows(call("/showItem", "id", "" + low)).get(0).get(2));
		// The nanoTime value acts as a fresh parent id. The USE_ActionLog row of type 20 links it
		// to Low through structure_id, and showInventory for that parent returns Low.
		long column = System.nanoTime();
		sql("insert into USE_ActionLog (action_id, actiontype_id, active, parent_id, structure_id) values (1, 20, 1, " + column + ", " + low + ")");
		assertEquals("" + low, rows(call("/showInventory", "id", "" + column)).get(0).get(0));
	}

	@Test
	public void stockFiltersBindTheirValues() throws Exception {
		long full = item("Full", "10", "5", "");
		long low = item("Low", "2", "7", "");
		order(low, "3", "1", "PO" + u);
		// an item on an open order is still counted in the stock
		String all = call("/loadInventory", "name", "Cat" + u);
		assertEquals(2, rows(all).size());
		assertEquals(2L, field(all, "records"));
		// bigint columns filtered as text
		assertEquals("" + full, rows(call("/loadInventory", "name", "Cat" + u, "amount", "10")).get(0).get(0));
		// Threshold 7 belongs only to Low, and records must agree with the single row returned.
		String threshold = call("/loadInventory", "name", "Cat" + u, "threshold", "7");
		assertEquals(1, rows(threshold).size());
		assertEquals(1L, field(threshold, "records"));
		// actiondate is bound before open_id
		call("/updateAmount", "id", "" + full, "amount", "1");
		// The open_id filter alone decides the result here: Full comes back even with actiondate
		// "20" also given.
		List<List<String>> open = rows(call("/loadInventory", "open_id", "" + full, "actiondate", "20"));
		assertEquals(1, open.size());
		assertEquals("" + full, open.get(0).get(0));
		// actiondate filters the rows and the count
		String day = (String) entityManager().createNativeQuery("select to_char(an.actiondate,'YYYY-MM-DD HH24:MI') from INV_Item i, USE_Action an where i.udate=an.action_id and i.item_id=" + full).getSingleResult();
		String dated = call("/loadInventory", "name", "Cat" + u, "actiondate", day);
		assertEquals(1, rows(dated).size());
		assertEquals(1L, field(dated, "records"));
	}

	@Test
	public void takeStockAndUsageHistory() throws Exception {
		long id = item("Taken", "10", "5", "");
		// The response name reads "<new>_<old>", so taking 4 from 10 gives "6_10".
		assertEquals("6_10", field(call("/updateAmount", "id", "" + id, "amount", "4"), "name"));
		// one usage record: days count as one, no division by zero
		Map one = statistics(call("/amountHistory", "id", "" + id));
		assertEquals(1L, one.get("days"));
		// A single usage of 4 on one counted day gives 4 items a day.
		assertEquals(4L, one.get("items_day"));
		// Taking 100 from 6 answers "-94_6". The next call still starts from 6, and the history
		// below counts only 4 and 2, so this overdraw is not stored.
		assertEquals("-94_6", field(call("/updateAmount", "id", "" + id, "amount", "100"), "name"));
		assertEquals("4_6", field(call("/updateAmount", "id", "" + id, "amount", "2"), "name"));
		// The two stored usages, 4 and 2, give a total of 6.
		String history = call("/amountHistory", "id", "" + id, "startdate", "2000-01-01", "completedby", "1");
		assertEquals(2, rows(history).size());
		assertEquals(6L, statistics(history).get("total_amount"));
		Map stats = statistics(call("/itemOrderStatistics", "id", "" + id));
		// Over the usages 4 and 2, the maximum is 4 and the average is (4 + 2) / 2 = 3.
		assertEquals(4L, stats.get("maximum_items"));
		assertEquals(3L, stats.get("average_items"));
	}

	@Test
	public void downloadInventoryWritesCsv() throws Exception {
		item("Csv", "3", "1", "");
		// file_header adds the "Item ID" header line and id_columns adds the id column. Without
		// them the header is absent, as checked below.
		String csv = call("/downloadInventory", "file_header", "1", "id_columns", "1");
		assertTrue(csv.startsWith("\"Item ID\",\"Category\""));
		assertTrue(csv.contains("\"Cat" + u + "\",\"Vend" + u + "\",\"Csv\""));
		assertFalse(call("/downloadInventory").contains("Item ID"));
	}

	@Test
	public void ordersPlacedAndCompleted() throws Exception {
		long a = item("A", "1", "0", ""), b = item("B", "1", "0", "");
		// One request orders both items; the id embedded in each parameter name keeps their values
		// apart.
		call("/placeOrder", "value_add_" + a + "_order", "5", "value_add_" + a + "_price", "10", "value_add_" + a + "_ponumber", "PA" + u,
				"value_add_" + a + "_orderdate", "2026-01-01", "value_add_" + b + "_order", "2", "value_add_" + b + "_price", "4",
				"value_add_" + b + "_ponumber", "PB" + u, "value_add_" + b + "_orderdate", "2026-01-02");
		// A non-numeric order amount comes back as the NumberFormatException message in "code".
		assertEquals("For input string: \"x\"", field(call("/placeOrder", "value_add_" + a + "_order", "x", "value_add_" + a + "_price", "1"), "code"));
		String loaded = call("/loadOrders");
		long order = orderId(a);
		// loadOrders lists the open order as its order id, category and description.
		assertTrue(loaded.contains("\"" + order + "\",\"Cat" + u + "\",\"A\""));
		// An empty code means the order was completed.
		assertEquals("", field(call("/completeOrder", "value_add_" + order + "_ponumber", "PA" + u, "value_add_" + order + "_completed", "2026-02-01"), "code"));
		assertFalse(call("/loadOrders").contains("\"" + order + "\",\"Cat" + u));
		// Cell 6 of showItem is the stock: 1 on hand plus 5 received gives 6.
		assertEquals("6", rows(call("/showItem", "id", "" + a)).get(0).get(6));
		assertEquals(5L, statistics(call("/orderHistory", "id", "" + a)).get("total_amount"));
		String all = call("/allOrders", "ponumber", "PA" + u, "orderPrice", "5", "orderCompPrice", "1", "startdate", "2026-01-01", "enddate", "2026-12-31");
		assertEquals(1L, field(all, "records"));
		// Cell 6 of allOrders is the order's note count, which is 0 here.
		assertEquals("0", rows(all).get(0).get(6));
		// the notes count is the order's (parent type 2), not the item's
		sql("insert into USE_Note (action_id, name, parent_id, parent_type) values (1, 'n', " + order + ", 2)");
		assertEquals("1", rows(call("/allOrders", "ponumber", "PA" + u)).get(0).get(6));
		// For the order of 5 at price 10, the first graph point has v1 "2.00", which equals 10 /
		// 5.
		assertEquals("2.00", ((Map) ((List) field(all, "graph")).get(0)).get("v1"));
		// The PB order was never completed, so allOrders finds no record for it.
		assertEquals(0L, field(call("/allOrders", "ponumber", "PB" + u), "records"));
		assertTrue(call("/downloadOrders", "ponumber", "PA" + u).contains("\"PA" + u + "\""));
		assertTrue(response.getHeader("Content-Disposition").contains("Orders"));
		call("/orders");
		assertEquals("/WEB-INF/jsp/inventory/orders.jsp", response.getForwardedUrl());
	}

	/** An empty stock counts as 0; an order with no price gives no graph point. */
	@Test
	public void orderWithoutStockOrPriceCompletes() throws Exception {
		// ordersFromCatolog creates the item and its order in one request, here with no amount and
		// no price.
		call("/ordersFromCatolog", "value_add_1_category", "Cat" + u, "value_add_1_vendor", "Vend" + u, "value_add_1_description", "Empty",
				"value_add_1_amount", "", "value_add_1_threshold", "", "value_add_1_expiration", "", "value_add_1_order", "3",
				"value_add_1_price", "", "value_add_1_ponumber", "PE" + u, "value_add_1_orderdate", "2026-01-01");
		// The category holds only this new item, so the first stock row gives its id.
		long item = Long.parseLong(rows(call("/loadInventory", "name", "Cat" + u)).get(0).get(0)), order = orderId(item);
		assertEquals("", field(call("/completeOrder", "value_add_" + order + "_ponumber", "PE" + u, "value_add_" + order + "_completed", "2026-02-01"), "code"));
		// The empty stock counts as 0, and the 3 received make 3.
		assertEquals("3", rows(call("/showItem", "id", "" + item)).get(0).get(6));
		String all = call("/allOrders", "ponumber", "PE" + u);
		assertEquals(1L, field(all, "records"));
		assertEquals(0, ((List) field(all, "graph")).size());
		assertTrue(call("/downloadOrders", "ponumber", "PE" + u).contains("\"PE" + u + "\""));
	}

	@Test
	public void catalogueFormsCreateItemsAndOrders() throws Exception {
		// Vendor "NewV" + u does not exist yet. The catalogue import creates it, which the vendor
		// filter below confirms.
		assertEquals("", field(call("/itemsFromCatolog", "value_add_1_category", "Cat" + u, "value_add_1_vendor", "NewV" + u,
				"value_add_1_description", "Gloves", "value_add_1_catalog", "G", "value_add_1_barcode", "G" + u, "value_add_1_location", "L",
				"value_add_1_amount", "100", "value_add_1_threshold", "", "value_add_1_expiration", ""), "code"));
		assertEquals("Gloves", rows(call("/loadInventory", "vendor", "NewV" + u)).get(0).get(2));
		// In the same way, category "NewC" + u is created along with the item and its order.
		assertEquals("", field(call("/ordersFromCatolog", "value_add_1_category", "NewC" + u, "value_add_1_vendor", "Vend" + u,
				"value_add_1_description", "Flasks", "value_add_1_catalog", "F", "value_add_1_barcode", "F" + u, "value_add_1_location", "L",
				"value_add_1_amount", "", "value_add_1_threshold", "", "value_add_1_expiration", "", "value_add_1_order", "3",
				"value_add_1_price", "9", "value_add_1_ponumber", "PF" + u, "value_add_1_orderdate", "2026-01-01"), "code"));
		assertTrue(call("/loadOrders").contains("\"NewC" + u + "\",\"Flasks\""));
		// a bad amount is refused and nothing is kept
		assertEquals("For input string: \"many\"", field(call("/itemsFromCatolog", "value_add_1_category", "Bad" + u, "value_add_1_vendor", "Vend" + u,
				"value_add_1_description", "Bad", "value_add_1_amount", "many", "value_add_1_threshold", "", "value_add_1_expiration", ""), "code"));
		// The category named in the rejected line must not exist afterwards.
		assertEquals(0, rows(call("/loadInventory", "name", "Bad" + u)).size());
		// Cell 1 of vendorInformation is the site given to the vendor in prepare.
		assertEquals("site" + u, rows(call("/vendorInformation", "name", "Vend" + u)).get(0).get(1));
	}

	@Test
	public void vendorsAddEditDelete() throws Exception {
		long other = rowId(call("/editVendor", "oper", "add", "v.name", "Other" + u));
		// An edit answers with the same row_id as the row it changed.
		assertEquals(other, rowId(call("/editVendor", "oper", "edit", "id", "" + other, "v.name", "Renamed" + u, "v.phone", "555")));
		assertTrue(call("/loadVendors").contains("\"" + other + "\",\"Renamed" + u + "\""));
		assertTrue(call("/vendorsList").contains("\"name\":\"Renamed" + u + "\""));
		call("/editVendor", "oper", "del", "id", "" + other);
		String active = call("/vendorParameters");
		assertTrue(active.contains("\"Vend" + u + "\""));
		assertFalse(active.contains("\"Renamed" + u + "\""));
		// After the delete, vendorParameters no longer lists the vendor, but one INV_HVendor row
		// still exists for it.
		assertEquals(1L, ((Number) entityManager().createNativeQuery("select count(*) from INV_HVendor where vendor_id=" + other).getSingleResult()).longValue());
		// Editing the unknown id -1 is expected to fail, with a message that contains "null".
		assertTrue(((String) field(call("/editVendor", "oper", "edit", "id", "-1", "v.name", "x"), "message")).contains("null"));
	}

	@Test
	public void categoriesAddEditDelete() throws Exception {
		long other = rowId(call("/editCategory", "oper", "add", "name", "Other" + u, "description", "o", "category_type", "2"));
		call("/editCategory", "oper", "edit", "id", "" + other, "name", "Renamed" + u, "description", "r", "category_type", "3");
		// category_type 3 is listed as "Equipment"; the type list also contains "Reagents".
		assertTrue(call("/categories").contains("\"" + other + "\",\"Renamed" + u + "\",\"r\",\"Equipment\""));
		assertTrue(call("/category").contains("\"name\":\"Renamed" + u + "\""));
		assertTrue(call("/categoryTypeList").contains("\"name\":\"Reagents\""));
		call("/editCategory", "oper", "del", "id", "" + other);
		String active = call("/categoryParameters");
		assertTrue(active.contains("\"Cat" + u + "\""));
		assertFalse(active.contains("\"Renamed" + u + "\""));
	}

	@Test
	public void itemsWithBillingAndLocations() throws Exception {
		// Billing "12345" is shown as "123.45", with two decimal places.
		long id = item("Tips", "3", "1", "12345");
		List<String> row = rows(call("/items", "id", "" + category)).get(0);
		assertEquals("Tips", row.get(1));
		assertEquals("123.45", row.get(11));
		// This edit leaves amount empty and the listed amount stays 3 (cell 7). It also leaves
		// billing empty, and cell 11 is cleared.
		call("/editItem", "oper", "edit", "id", "" + id, "category_id", "" + category, "description", "Tips2", "catalog", "C",
				"vendor", "" + vendor, "barcode", "b", "location", "drawer", "amount", "", "units", "box", "threshold", "", "expiration", "2030-01-01", "billing", "");
		row = rows(call("/items", "id", "" + category)).get(0);
		assertEquals("3", row.get(7));
		assertEquals("", row.get(11));
		assertEquals("", field(call("/updateLocation", "id", "" + id, "location", "freezer"), "code"));
		// The location history holds shelf, drawer and freezer, newest first.
		List<List<String>> history = rows(call("/locationsHistory", "id", "" + id));
		assertEquals(3, history.size());
		assertEquals("freezer", history.get(0).get(0));
		// A non-numeric amount on add comes back as the NumberFormatException message, under
		// "message" here rather than "code".
		assertEquals("For input string: \"abc\"", field(call("/editItem", "oper", "add", "category_id", "" + category, "description", "Bad", "vendor", "" + vendor,
				"amount", "abc", "threshold", "", "expiration", ""), "message"));
		call("/editItem", "oper", "del", "id", "" + id);
		assertEquals(0, rows(call("/loadInventory", "name", "Cat" + u)).size());
	}

	@Test
	public void usageStatistics() throws Exception {
		long a = item("Stat", "10", "0", ""), b = item("Other", "10", "0", "");
		// This takes 3 and 2 from Stat and 1 from Other: three usage records totalling 6.
		call("/updateAmount", "id", "" + a, "amount", "3");
		call("/updateAmount", "id", "" + a, "amount", "2");
		call("/updateAmount", "id", "" + b, "amount", "1");
		String stats = call("/itemStatistics", "category", "" + category, "userParameters", "1");
		assertEquals(3L, field(stats, "records"));
		assertEquals(6L, statistics(stats).get("total_amount"));
		// Labels are user names; the admin signs in as "Administrator".
		assertEquals("Administrator", ((List) field(stats, "labels")).get(0));
		// ponumber filter: items ordered under that number
		order(a, "1", "1", "PS" + u);
		// Only Stat was ordered under PS + u, so its two usages total 3 + 2 = 5.
		String ordered = call("/itemStatistics", "ponumber", "PS" + u, "startdate", "2000-01-01");
		assertEquals(2L, field(ordered, "records"));
		assertEquals(5L, statistics(ordered).get("total_amount"));
		String csv = call("/downloadStatistics", "category", "" + category);
		assertTrue(csv.contains("\"Cat" + u + "\",\"Stat\""));
		assertTrue(response.getHeader("Content-Disposition").contains("Statistics"));
		assertTrue(call("/userParameters").contains("\"1\",\"Administrator\""));
		call("/statistics");
		assertEquals("/WEB-INF/jsp/inventory/statistics.jsp", response.getForwardedUrl());
	}

	@Test
	public void linkPickersCountTheUsersLaboratory() throws Exception {
		long id = item("Linked", "4", "0", "");
		String categories = call("/linkCategory");
		// records must equal the number of rows returned, so the count and the list apply the same
		// filter.
		assertEquals((long) rows(categories).size(), field(categories, "records"));
		assertTrue(categories.contains("\"" + category + "\",\"Cat" + u + "\",\"1\""));
		String typed = call("/linkCategoryType", "category_type", "1");
		assertEquals((long) rows(typed).size(), field(typed, "records"));
		assertTrue(typed.contains("\"Cat" + u + "\""));
		List<List<String>> items = rows(call("/linkItem", "category_id", "" + category));
		assertEquals("" + id, items.get(0).get(0));
	}

	@Test
	public void suppliesLinkIsReadByTheInventoryPage() throws Exception {
		entityManager().getTransaction().begin();
		// The insert runs in its own transaction, and "returning experiment_id" lets
		// getSingleResult read the new id. The experiment row itself is not deleted afterwards.
		long experiment = ((Number) entityManager().createNativeQuery("insert into USE_Experiment (action_id, assignment_id, comment, name, priority) "
				+ "values (1, 1, '', 'Exp" + u + "', 1) returning experiment_id").getSingleResult()).longValue();
		entityManager().getTransaction().commit();
		try {
			call("/setSuppliesLink", "id", "" + experiment);
			call("/inventory");
			// exprimentName and exprimentId are the action's property names as spelled.
			assertEquals("Exp" + u, findValueAfterExecute("exprimentName"));
			call("/removeSuppliesLink");
			call("/inventory");
			assertEquals(0L, findValueAfterExecute("exprimentId"));
			// A non-numeric id comes back as the NumberFormatException message in "name".
			assertEquals("For input string: \"x\"", field(call("/setSuppliesLink", "id", "x"), "name"));
		} finally {
			// The link lives in the session, so it is removed even when an assertion fails.
			call("/removeSuppliesLink");
		}
	}

	@Test
	public void itemAnnotationKeepsTheLatestValues() throws Exception {
		long id = item("Annotated", "1", "0", "");
		long task = System.nanoTime();
		// A column style with a unique structure_id stands for the task. Its columnstyle_id names
		// the parameter value_add_<id> that carries the annotation value.
		sql("insert into USE_ColumnStyle (action_id, columntype_id, name, required, structure_id, units) values (1, 1, 'Lot', false, " + task + ", '')");
		long lot = ((Number) entityManager().createNativeQuery("select columnstyle_id from USE_ColumnStyle where structure_id=" + task).getSingleResult()).longValue();
		call("/itemAnnotation", "structure_id", "" + id, "task_id", "" + task, "value_add_" + lot, "L1");
		assertEquals("", field(call("/itemAnnotation", "structure_id", "" + id, "task_id", "" + task, "value_add_" + lot, "L2"), "code"));
		List<List<String>> values = rows(call("/annotation", "structure_id", "" + id));
		// Annotating the same column twice keeps one row, holding the later value L2.
		assertEquals(1, values.size());
		assertEquals("L2", values.get(0).get(2));
	}
}
