package com.talnoro.inventory.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;

/** inventory Parse.parseInventory, the CSV layouts Inventory.downloadInventory writes. */
public class ImportInventoryTest extends FilesTestSupport {

	/**
	 * Returns description, vendor, amount, threshold, expiration and location for every item of
	 * the category, ordered by item_id. Arrays.deepToString turns the rows into one comparable
	 * string, with SQL nulls shown as "null".
	 */
	private String items(String category) {
		return Arrays.deepToString(rows("select i.description, v.name, i.amount, i.threshold, to_char(i.expiration,'YYYY-MM-DD'), i.location "
				+ "from INV_Item i, INV_Category c, INV_Vendor v where i.category_id=c.category_id and i.vendor_id=v.vendor_id and c.name='"
				+ category + "' order by i.item_id").toArray());
	}

	private String id(String description) {
		return value("select item_id from INV_Item where description='" + description + "'").toString();
	}

	@Test
	public void tenColumnsCreateItemsAndElevenColumnsUpdateThem() throws Exception {
		signIn();
		call("/importInventory");
		assertEquals("/WEB-INF/jsp/files/importInventory.jsp", response.getForwardedUrl());
		String n = "" + System.nanoTime(), cat = "Cat" + n, v = "Vendor" + n;
		String body = upload("/parseInventory", "upload_file",
				"Category,Vendor,Description,Catalog Number,Barcode,Quantity,Units,Threshold,Expiration,Location\n"
				+ cat + "," + v + ",Tips" + n + ",PT-1,B1,10,box,2,2030-05-01,Shelf 1\n"
				+ cat + "," + v + ",Gloves" + n + ",GL-2,B2,,pair,,,Shelf 2\n", "text/csv", "file_header", "1");
		assertTrue(body, body.contains("\"code\":\"\""));
		// Empty cells for quantity, threshold and expiration are stored as null.
		assertEquals("[[Tips" + n + ", " + v + ", 10, 2, 2030-05-01, Shelf 1], [Gloves" + n + ", " + v + ", null, null, null, Shelf 2]]", items(cat));

		// a second file reuses the category and vendor of the same names
		upload("/parseInventory", "upload_file", cat + "," + v + ",Ethanol" + n + ",ET,B3,5,l,1,,Cabinet\n", "text/csv");
		// The native count(*) comes back as a BigInteger, so the expected value is BigInteger.ONE.
		assertEquals(BigInteger.ONE, value("select count(*) from INV_Category where name='" + cat + "'"));
		assertEquals(BigInteger.ONE, value("select count(*) from INV_Vendor where name='" + v + "'"));

		// the 11-column export layout updates quantity and threshold by item id; empty cells clear them
		String tips = id("Tips" + n), gloves = id("Gloves" + n);
		// The update changes quantity and threshold only. Tips keeps its stored description and
		// expiration although the file's cells differ, and its emptied quantity and threshold
		// become null.
		body = upload("/parseInventory", "upload_file",
				"\"" + tips + "\",\"" + cat + "\",\"" + v + "\",\"Tips\",\"PT-1\",\"B1\",\"\",\"box\",\"\",\"\",\"Shelf 1\"\n"
				+ "\"" + gloves + "\",\"" + cat + "\",\"" + v + "\",\"Gloves\",\"GL-2\",\"B2\",\"7\",\"pair\",\"3\",\"\",\"Shelf 2\"\n",
				"text/csv", "id_columns", "1");
		assertTrue(body, body.contains("\"code\":\"\""));
		assertEquals("[[Tips" + n + ", " + v + ", null, null, 2030-05-01, Shelf 1], [Gloves" + n + ", " + v + ", 7, 3, null, Shelf 2], "
				+ "[Ethanol" + n + ", " + v + ", 5, 1, null, Cabinet]]", items(cat));
	}

	@Test
	public void aBadLineSavesNothingAndNamesTheLine() throws Exception {
		signIn();
		String n = "" + System.nanoTime(), cat = "Bad" + n;
		String good = cat + ",V" + n + ",Item" + n + ",C,B,1,u,1,,L\n";
		assertTrue(upload("/parseInventory", "upload_file", "header\n" + good + cat + ",V,D,C,B,1\n", "text/csv", "file_header", "1")
				.contains("Incorrect number of columns. Line 3"));
		assertTrue(upload("/parseInventory", "upload_file", good + cat + ",V,D,C,B,x,u,1,,L\n", "text/csv")
				.contains("Incorect Quantity Line 2"));
		assertTrue(upload("/parseInventory", "upload_file", good + cat + ",V,D,C,B,1,u,y,,L\n", "text/csv")
				.contains("Incorect Threshold Line 2"));
		// With id_columns, a non-numeric leading id is refused.
		assertTrue(upload("/parseInventory", "upload_file", "\"x\",\"a\",\"b\",\"c\",\"d\",\"e\",\"1\",\"u\",\"1\",\"\",\"l\"\n", "text/csv", "id_columns", "1")
				.contains("Incorect Item Id Line 1"));
		// A ten-column line is the wrong width under id_columns.
		assertTrue(upload("/parseInventory", "upload_file", good, "text/csv", "id_columns", "1")
				.contains("Incorrect number of columns. Line 1"));
		// Every file above had an error, so even the good lines' category was not saved.
		assertEquals(BigInteger.ZERO, value("select count(*) from INV_Category where name='" + cat + "'"));
		// With no file uploaded, the body is "null".
		assertEquals("null", call("/parseInventory"));
	}
}
