/*
 * Exercises the cage and marker endpoints of the colony module: cages are added, edited,
 * suppressed, listed and searched, and markers are stored on animals, filtered, renamed,
 * suppressed, exported and compared position by position. Cages are made through the edit
 * endpoint, while the animals that markers need are inserted in SQL under a new species,
 * chromosome, gene class and allele. Database state is checked directly through single-value
 * queries, including the history tables that keep earlier names.
 */
package com.talnoro.study.colony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CageMarkerTest extends ColonyTestSupport {

	private long cage(String name, String location) throws Exception {
		return edit("editCage", "oper", "add", "c.name", name + u, "c.location", location + u);
	}

	/** Two animals of a new species, markers on one allele: returns {animal1, animal2, chromosome, allele}. */
	private long[] animals() throws Exception {
		// Builds the species, a chromosome, gene class K and allele A on that chromosome, then
		// inserts two animals in one committed transaction; the array layout {animal1, animal2,
		// chromosome, allele} is what marker reads.
		long sp = species(), ch = chromosome(sp, "C" + u), gc = gene("type_id", "1", "gn.name", "K" + u);
		long al = gene("type_id", "3", "gtype_id", "1", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "A" + u);
		long[] ids = { 0, 0, ch, al };
		entityManager().getTransaction().begin();
		for (int i = 0; i < 2; i++)
			ids[i] = ((Number) value("insert into HGP_Animal (action_id, breeding, error, name, gender, species_id, laboratory_id) values (1, false, false, 'M" + i + u + "', 77, " + sp + ", 1) returning animal_id")).longValue();
		entityManager().getTransaction().commit();
		return ids;
	}

	/**
	 * Posts a marker for the chosen animal on the prepared chromosome and allele with allele
	 * number 1.
	 */
	private String marker(long[] ids, int animal, String name, int start, String content) throws Exception {
		return call("/addRecordMarker", "animal_id", "" + ids[animal], "chromosome_id", "" + ids[2], "allele_id", "" + ids[3],
				"allele", "1", "name", name + u, "start", "" + start, "content", content);
	}

	private long markerId(String name) {
		return ((Number) value("select marker_id from HGP_Marker where name='" + name + u + "'")).longValue();
	}

	/** An edit keeps the cage's laboratory and inventory item, which the grid does not send. */
	@Test
	public void editCageAddsEditsAndSuppresses() throws Exception {
		long id = cage("A", "R");
		// The laboratory and item are changed directly so the edit can be shown to leave values it
		// does not send in place.
		sql("update HGP_Cage set laboratory_id=2, item_id=77 where cage_id=" + id);
		assertEquals(id, edit("editCage", "oper", "edit", "id", "" + id, "c.name", "B" + u, "c.location", "S" + u));
		assertEquals("B" + u + ",S" + u + ",2,77", value("select name||','||location||','||laboratory_id||','||item_id from HGP_Cage where cage_id=" + id));
		// HGP_HCage keeps the name from before the edit.
		assertEquals("A" + u, value("select name from HGP_HCage where cage_id=" + id));
		assertEquals(id, edit("editCage", "oper", "del", "id", "" + id));
		// Deleting suppresses the cage by setting action_off_id rather than removing the row.
		assertTrue(value("select action_off_id from HGP_Cage where cage_id=" + id) != null);
		String body = call("/editCage", "oper", "del", "id", "0");
		// Deleting id 0 is refused with row_id 0 and a non-empty message.
		assertTrue(body, body.startsWith("{\"row_id\":0,") && !body.contains("\"message\":\"\""));
	}

	@Test
	public void loadCagesListsAllCagesOfTheLaboratory() throws Exception {
		long a = cage("A", "R1"), b = cage("B", "R2");
		edit("editCage", "oper", "del", "id", "" + b);
		String body = call("/loadCages", "name", u, "sidx", "");
		// loadCages still counts the suppressed cage B, giving 2 records.
		assertTrue(body, body.contains("\"records\":2,") && body.contains("[\"" + a + "\",\"A" + u + "\",\"R1" + u + "\",\"0\","));
		assertTrue(call("/loadCages", "location", "R2" + u).contains("\"records\":1,"));
	}

	@Test
	public void cageListHidesSuppressedCages() throws Exception {
		long a = cage("A", "R1"), b = cage("B", "R2");
		edit("editCage", "oper", "del", "id", "" + b);
		String body = call("/cageList", "name", u);
		// cageList leaves the suppressed cage out, so only A remains.
		assertTrue(body, body.contains("\"records\":1,") && body.contains("[\"" + a + "\",\"A" + u + "\",\"R1" + u + "\",\"0\"]"));
	}

	@Test
	public void searchCageFindsTheCage() throws Exception {
		long a = cage("A", "R1");
		assertEquals("[{\"cell\":[\"" + a + "\",\"A" + u + "\",\"R1" + u + "\"],\"id\":null}]", call("/searchCage", "cage_id", "" + a));
	}

	@Test
	public void searchCageNameAndLocationComplete() throws Exception {
		long a = cage("A", "R"), b = cage("B", "R");
		// Names come back in A, B order, and the two cages sharing location R give a single
		// location entry.
		assertEquals("[{\"id\":\"" + a + "\",\"label\":\"A" + u + "\",\"value\":\"A" + u + "\"},{\"id\":\"" + b + "\",\"label\":\"B" + u + "\",\"value\":\"B" + u + "\"}]",
				call("/searchCageName", "term", u));
		assertEquals("[{\"id\":\"R" + u + "\",\"label\":\"R" + u + "\",\"value\":\"R" + u + "\"}]", call("/searchCageLocation", "term", "R" + u));
	}

	@Test
	public void checkRecordCageNameAnswersTheTakenId() throws Exception {
		long a = cage("A", "R");
		// An existing name answers that cage's id, and an unused name answers 0.
		assertEquals("" + a, call("/checkRecordCageName", "name", "A" + u));
		assertEquals("0", call("/checkRecordCageName", "name", "Z" + u));
	}

	@Test
	public void addRecordMarkerStoresTheSequence() throws Exception {
		long[] ids = animals();
		assertEquals("{\"code\":\"\",\"name\":null,\"size\":0,\"type\":null}", marker(ids, 0, "m", 100, "ACGT"));
		// stop is start plus the length of the content: 100 + 4 = 104; the content is stored as
		// bytes and read back with encode.
		assertEquals("100,104," + ids[0], value("select start||','||stop||','||animal_id from HGP_Marker where name='m" + u + "' and encode(content,'escape')='ACGT'"));
		// Without chromosome, allele or content the add does not report an empty code.
		String body = call("/addRecordMarker", "animal_id", "" + ids[0], "name", "x" + u, "start", "1");
		assertFalse(body, body.startsWith("{\"code\":\"\""));
	}

	@Test
	public void markerListFiltersByAnimalRangeAndArchive() throws Exception {
		long[] ids = animals();
		marker(ids, 0, "a", 100, "ACGT");
		marker(ids, 1, "b", 200, "ACGT");
		marker(ids, 1, "c", 300, "ACGT");
		String records = "" + ids[0], other = "" + ids[1];
		String body = call("/markerList", "records", records, "records", other, "sidx", "");
		assertTrue(body, body.contains("\"records\":3,") && body.contains("\"a" + u + "\",\"" + ids[0] + "\",\"C" + u + "\",\"K" + u + "\",\"\",\"S\",\"A" + u + "\",\"100\",\"104\",\"4\","));
		assertTrue(call("/markerList", "animal_id", other).contains("\"records\":2,"));
		// Markers span a 100-104, b 200-204 and c 300-304, so the range 202 to 250 matches b
		// alone.
		assertTrue(call("/markerList", "records", records, "records", other, "start", "202", "stop", "250").contains("\"records\":1,"));
		assertTrue(call("/markerList", "records", other, "position", "F").contains("\"records\":0,"));
		// A comma-separated id list suppresses both markers; they disappear from the list and come
		// back only with archive set to 1.
		edit("editMarker", "oper", "del", "id", markerId("b") + "," + markerId("c"));
		assertTrue(call("/markerList", "records", other).contains("\"records\":0,"));
		assertTrue(call("/markerList", "records", other, "archive", "1").contains("\"records\":2,"));
	}

	@Test
	public void markersListsTheSequences() throws Exception {
		long[] ids = animals();
		marker(ids, 0, "a", 100, "ACGT");
		marker(ids, 1, "b", 200, "TTGA");
		assertEquals("[{\"cell\":[\"" + ids[1] + "\",\"M1" + u + "\",\"b" + u + "\",\"C" + u + "\",\"K" + u + "\",\"\",\"S\",\"A" + u + "\",\"200\",\"204\",\"4\",\"TTGA\"],\"id\":null}]",
				call("/markers", "records", "" + ids[1]));
		assertTrue(call("/markers", "markers", "" + markerId("a")).contains("\"ACGT\"]"));
	}

	@Test
	public void editMarkerRenamesAndSuppressesAList() throws Exception {
		long[] ids = animals();
		marker(ids, 0, "a", 100, "ACGT");
		marker(ids, 1, "b", 200, "ACGT");
		long a = markerId("a"), b = markerId("b");
		assertEquals(a, edit("editMarker", "oper", "edit", "id", "" + a, "mr.name", "z" + u, "mr.start", "90"));
		assertEquals("z" + u + ",90", value("select name||','||start from HGP_Marker where marker_id=" + a));
		assertEquals("a" + u, value("select name from HGP_HMarker where marker_id=" + a));
		assertEquals(0, edit("editMarker", "oper", "del", "id", a + "," + b));
		// Both rows carry the same suppressing action: 1 distinct action_off_id times 2 rows is 2,
		// while unsuppressed rows would give 0 distinct values and a product of 0.
		assertEquals(2, ((Number) value("select count(distinct action_off_id) * count(*) from HGP_Marker where marker_id in (" + a + "," + b + ")")).intValue());
		// A list holding a non-numeric id is refused with row_id 0 and a non-empty message.
		String body = call("/editMarker", "oper", "del", "id", a + ",x");
		assertTrue(body, body.startsWith("{\"row_id\":0,") && !body.contains("\"message\":\"\""));
	}

	@Test
	public void exportMarkersWritesCsv() throws Exception {
		long[] ids = animals();
		marker(ids, 0, "a", 100, "ACGT");
		String body = call("/exportMarkers", "records", "" + ids[0]);
		assertEquals("\"Animal ID\",\"Marker Name\",\"Chromosome\",\"Gene Class\",\"Gene\",\"Number\",\"Allele\",\"Start\",\"Stop\",\"Length\",\"Sequence\",\"Archive\"\n"
				+ "\"M0" + u + "\",\"a" + u + "\",\"C" + u + "\",\"K" + u + "\",\"\",\"S\",\"A" + u + "\",\"100\",\"104\",\"4\",\"ACGT\",\"No\"\n", body);
		// The attachment name carries "Export Markers".
		assertTrue(response.getHeader("Content-Disposition").contains("Export Markers"));
	}

	@Test
	public void compareMarkersListsDifferingPositions() throws Exception {
		long[] ids = animals();
		marker(ids, 0, "a", 100, "ACGTACGT");
		marker(ids, 1, "a", 102, "GTTCGTAA");
		String body = call("/compareMarkers", "records", "" + ids[0], "records", "" + ids[1], "sidx", "am.name");
		// Animal 0 covers positions 100-107 and animal 1 covers 102-109; in the overlap 102-107
		// only position 104 differs, index 4 of ACGTACGT giving A against index 2 of GTTCGTAA
		// giving T.
		assertEquals("\"M0" + u + "\",\"104\",\"A\"\n\"M1" + u + "\",\"104\",\"T\"\n", body);
	}
}
