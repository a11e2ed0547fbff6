/*
 * Exercises the collection kit endpoints end to end through the signed-in test client: editing and
 * listing kits, linking items into them, taking a kit out of stock, and exporting it. Each test
 * starts from the kit built in the setup method, whose category, vendor and items are inserted
 * directly with SQL and whose kit and links are made through the endpoints. Every name carries the
 * same unique suffix, so lookups by name find only this run's rows, and stock is read back from
 * INV_Item to check what a take changed.
 */
package com.talnoro.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;

import org.junit.Before;
import org.junit.Test;

public class CollectionKitTest extends TestSupport {

	private String n;
	private long kit, pbs, tris;

	/**
	 * Runs a native query that must return exactly one numeric value and narrows it to long; both
	 * the setup and the checks read ids, counts and stock this way.
	 */
	private long id(String sql) {
		return ((Number) entityManager().createNativeQuery(sql).getSingleResult()).longValue();
	}

	private long rowId(String body) {
		// The body must be exactly an id with an empty message, for example
		// {"row_id":57,"message":""}; stripping every non-digit then leaves "57", which works only
		// because the message holds no digits.
		assertTrue(body, body.matches("\\{\"row_id\":\\d+,\"message\":\"\"\\}"));
		return Long.parseLong(body.replaceAll("\\D", ""));
	}

	/** A kit of type 2 holding 2 of item P (10 in stock) and 1 of item T (3 in stock). */
	@Before
	public void kit() throws Exception {
		signIn();
		// A nanosecond suffix keeps names unique across runs, so the name lookups below each match
		// a single row.
		n = "K" + System.nanoTime();
		sql("insert into INV_Category (action_id, category_type_id, laboratory_id, name) values (1, 1, 1, 'C" + n + "')");
		sql("insert into INV_Vendor (action_id, division_id, name) values (1, 1, 'V" + n + "')");
		// One insert creates both items from the inline values list: P with amount 10 and T with
		// amount 3, sharing this run's category and vendor, with the suffix appended to each
		// description so they can be found again.
		sql("insert into INV_Item (action_id, amount, category_id, vendor_id, description, catalog, units, barcode) select 1, a, category_id, "
				+ "(select vendor_id from INV_Vendor where name='V" + n + "'), d || '" + n + "', 'cat', 'ml', 'bc' from INV_Category, (values (10, 'P'), (3, 'T')) v(a, d) where name='C" + n + "'");
		pbs = id("select item_id from INV_Item where description='P" + n + "'");
		tris = id("select item_id from INV_Item where description='T" + n + "'");
		// P is linked before T; the take test relies on that order when it checks that a shortage
		// in the later item still leaves the earlier one untouched.
		kit = rowId(call("/editCollectionKit", "oper", "add", "name", n, "description", "kit", "category_type", "2"));
		call("/linkCollectonItem", "collectionkit_id", "" + kit, "item_id", "" + pbs, "amount", "2");
		call("/linkCollectonItem", "collectionkit_id", "" + kit, "item_id", "" + tris, "amount", "1");
	}

	private String take() throws Exception {
		return call("/takeCollectionKit", "collectionkit_id", "" + kit);
	}

	private long stock(long item) {
		return id("select amount from INV_Item where item_id=" + item);
	}

	@Test
	public void kitsAreEditedListedAndCopiedWithTheirTypeAndItems() throws Exception {
		// A second kit is added and then deleted so the listings can show how a suppressed kit is
		// treated.
		long other = rowId(call("/editCollectionKit", "oper", "add", "name", n + "b", "description", "b", "category_type", "1"));
		rowId(call("/editCollectionKit", "oper", "edit", "id", "" + kit, "name", n + "e", "description", "e", "category_type", "3"));
		rowId(call("/editCollectionKit", "oper", "del", "id", "" + other));
		String refused = call("/editCollectionKit", "oper", "add", "name", n + "x", "description", "");
		// An add without category_type is refused with row_id 0 and a message that names the
		// category_type_id column.
		assertTrue(refused, refused.startsWith("{\"row_id\":0,") && refused.contains("category_type_id"));
		String grid = call("/loadCollectionKits", "sidx", "name;", "sord", "desc");
		// The grid shows the edited name and description and still lists the deleted kit, while
		// the list of all kits leaves it out.
		assertTrue(grid.contains("[\"" + kit + "\",\"" + n + "e\",\"e\",\"Equipment\",\"2\"") && grid.contains(n + "b"));
		String all = call("/allCollectionKits");
		assertTrue(all.contains("[\"" + kit + "\",\"Laboratory\",\"" + n + "e\",\"e\"]") && !all.contains(n + "b"));

		// a copy keeps the kit's category type (NOT NULL) and its items
		assertEquals("{\"code\":\"\",\"name\":null,\"size\":0,\"type\":null}", call("/copyCollectionKit", "collectionkit_id", "" + kit, "name", n + "c", "description", "c"));
		long copy = id("select collectionkit_id from INV_CollectionKit where name='" + n + "c'");
		assertEquals(3, id("select category_type_id from INV_CollectionKit where collectionkit_id=" + copy));
		assertEquals(2, id("select count(*) from INV_Collection where action_off_id is null and collectionkit_id=" + copy));
	}

	@Test
	public void kitContentsAreLinkedEditedAndRemoved() throws Exception {
		String grid = call("/loadCollections", "collectionkit_id", "" + kit);
		assertTrue(grid.contains("\"records\":2") && grid.contains("\"2\",\"ml\",\"C" + n + "\",\"P" + n + "\",\"cat\",\"V" + n + "\",\"bc\",\"10\""));
		long p = id("select collection_id from INV_Collection where collectionkit_id=" + kit + " and item_id=" + pbs);
		long t = id("select collection_id from INV_Collection where collectionkit_id=" + kit + " and item_id=" + tris);
		// Editing a content line returns its own id, and the take value of 5 becomes the amount
		// the grid shows for P.
		assertEquals(p, rowId(call("/editCollection", "oper", "edit", "id", "" + p, "take", "5")));
		assertEquals(t, rowId(call("/editCollection", "oper", "del", "id", "" + t)));
		grid = call("/loadCollections", "collectionkit_id", "" + kit);
		assertTrue(grid.contains("\"records\":1") && grid.contains("[\"" + p + "\",\"\",\"5\",\"ml\"") && !grid.contains("T" + n));
		// Linking without item_id fails on the not-null item column, and the error text comes back
		// in the body.
		assertTrue(call("/linkCollectonItem", "collectionkit_id", "" + kit, "amount", "1").contains("not-null property"));
		// An edit of id 0 is refused with row_id 0 and a message starting with "Cannot".
		assertTrue(call("/editCollection", "oper", "edit", "id", "0", "take", "1").contains("\"row_id\":0,\"message\":\"Cannot"));
	}

	@Test
	public void takingAKitTakesEveryItemOrNothing() throws Exception {
		assertTrue(call("/activeCollectionKits").contains("[\"" + kit + "\",\"" + n + "\",\"kit\",\"2\""));
		assertTrue(call("/activeCollections", "collectionkit_id", "" + kit).contains("\"1\",\"ml\",\"C" + n + "\",\"T" + n + "\",\"cat\",\"V" + n + "\",\"bc\",\"3\""));
		// Three takes draw 2 of P and 1 of T each: P goes from 10 to 10 - 3*2 = 4 and T from 3 to
		// 3 - 3*1 = 0.
		assertTrue(take().contains("\"code\":\"\""));
		take();
		take();
		assertEquals(4, stock(pbs));
		assertEquals(0, stock(tris));
		// P comes first and would be taken; T is short, so the whole take is refused
		sql("update INV_Item set amount=9 where item_id=" + pbs);
		// With P reset to 9 and T at 0, the kit still needs 1 of T, so the message reads 1>0 and
		// names T, and P stays at 9.
		assertTrue(take().contains("\"code\":\"The requested value is more than available (1>0). T" + n + "\""));
		assertEquals(9, stock(pbs));
		assertEquals(0, stock(tris));
	}

	@Test
	public void kitsAreExportedAsCsv() throws Exception {
		String list = call("/collectionKit", "collectionkit_id", "" + kit);
		// response holds the headers of the most recent call, so this header check must follow the
		// call it belongs to.
		assertTrue(response.getHeader("Content-Disposition").contains("filename=Collection"));
		assertTrue(list.contains("\"\",\"2\",\"ml\",\"C" + n + "\",\"P" + n + "\",\"cat\",\"V" + n + "\",\"bc\",\"10\""));
		String csv = call("/exportCollectionKit", "collectionkit_id", "" + kit);
		assertTrue(response.getHeader("Content-Disposition").contains("filename=" + n));
		// Each exported line holds amount, units, category, description, catalog, vendor and
		// barcode, quoted and ended by a newline; unlike the list above it carries no stock
		// column.
		assertEquals("\"2\",\"ml\",\"C" + n + "\",\"P" + n + "\",\"cat\",\"V" + n + "\",\"bc\"\n\"1\",\"ml\",\"C" + n + "\",\"T" + n + "\",\"cat\",\"V" + n + "\",\"bc\"\n", csv);
	}
}
