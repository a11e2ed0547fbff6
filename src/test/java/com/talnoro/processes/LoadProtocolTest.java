/*
 * Tests the protocol loader, which reads a tab-separated file from a fixed path and turns each
 * data row into an animal and a closed run of process 3. Before each test, protocolThree makes
 * sure process 3, column style 77 and two cages exist, and retires the process's earlier tasks. It
 * then adds one fresh task whose 27 columns match the header that header() builds, and row()
 * builds data lines of the same width. load writes the rows and calls /loadProtocol. The tests
 * then check the stored runs, cages and values with native queries, and removeFile deletes the
 * file and its emptied directories afterwards.
 */
package com.talnoro.processes;

import static org.junit.Assert.assertEquals;

import com.talnoro.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LoadProtocol.process reads a fixed path, relative to the working directory here, into protocol 3. */
public class LoadProtocolTest extends TestSupport {

	private static final File FILE = new File("C:/tpgsi/AS/GT/X Gene Therapy.txt");

	/**
	 * The id names this test's task and runs, and numbers its animals; for a positive stamp it
	 * lies between 100000 and 899999.
	 */
	private final long id = 100000 + System.nanoTime() % 800000;

	/**
	 * Runs each statement in its own committed transaction; select statements, here the setval
	 * calls, go through getSingleResult because they return a row, which executeUpdate does not
	 * accept.
	 */
	@Override
	protected void sql(String sql) {
		entityManager().getTransaction().begin();
		if (sql.startsWith("select"))
			entityManager().createNativeQuery(sql).getSingleResult();
		else
			entityManager().createNativeQuery(sql).executeUpdate();
		entityManager().getTransaction().commit();
	}

	/**
	 * Reads one value outside a transaction; String.valueOf turns a SQL null into the text null,
	 * which the tests compare against.
	 */
	private String one(String sql) {
		return String.valueOf(entityManager().createNativeQuery(sql).getSingleResult());
	}

	@Before
	public void protocolThree() throws Exception {
		// protocol 3 with one active task whose 27 columns H1..H27 name the file's header; column 77 (genotype) and the cages it files animals in
		sql("insert into USE_Process (process_id, action_id, name, parallel, laboratory_id) select 3, 1, 'X Gene Therapy', 1, 1 where not exists (select 1 from USE_Process where process_id=3)");
		// After the explicit id 3, the serial sequence is moved up to the current maximum so that
		// later inserts drawing ids from it don't collide with existing rows.
		sql("select setval(pg_get_serial_sequence('use_process', 'process_id'), (select max(process_id) from USE_Process))");
		sql("insert into USE_ColumnStyle (columnstyle_id, action_id, columntype_id, columnview_id, name, required, structure_id) select 77, 1, 1, 1, 'Genotype', false, 0 where not exists (select 1 from USE_ColumnStyle where columnstyle_id=77)");
		sql("select setval(pg_get_serial_sequence('use_columnstyle', 'columnstyle_id'), (select max(columnstyle_id) from USE_ColumnStyle))");
		// Tasks added by earlier runs would otherwise also be active, and their H1 to H27 columns
		// would be matched as well.
		sql("update USE_Task set action_off_id=1 where process_id=3 and action_off_id is null");
		sql("insert into USE_Task (action_id, name, pos_x, process_id) values (1, 'GT " + id + "', 1, 3)");
		// generate_series numbers the columns 1 to 27 in pos_x, so their order follows H1 to H27.
		sql("insert into USE_ColumnStyle (action_id, columntype_id, columnview_id, name, required, structure_id, pos_x) select 1, 1, 1, 'H' || g, false, "
				+ "(select task_id from USE_Task where name='GT " + id + "'), g from generate_series(1, 27) g");
		sql("insert into HGP_Cage (action_id, name, laboratory_id) select 1, n, 1 from (values ('GTM001'), ('GTF001')) c(n) where not exists (select 1 from HGP_Cage where name=n)");
		signIn();
	}

	/**
	 * File.delete only removes empty directories, so the parents go deepest first and any that
	 * still hold other files stay.
	 */
	@After
	public void removeFile() {
		FILE.delete();
		new File("C:/tpgsi/AS/GT").delete();
		new File("C:/tpgsi/AS").delete();
		new File("C:/tpgsi").delete();
		new File("C:").delete();
	}

	/**
	 * Builds a 27-cell data row: nine leading cells from the arguments and fixed text, the numbers
	 * 9 to 23, then three trailing cells, matching the header's width.
	 */
	private List<String> row(String injection, long number, String strain, String first) {
		List<String> row = new ArrayList<String>(Arrays.asList(injection, "" + number, "x", strain, "b, 2010-03-01", "12 34/ml", "56 78", "2010-04-01/z", first));
		for (int i = 9; i <= 23; i++)
			row.add("" + i);
		row.addAll(Arrays.asList("2010-05-01", "c", "d"));
		return row;
	}

	private String load(List<List<String>> rows) throws Exception {
		// mkdirs creates the parent path on first use, and Files.write replaces any earlier file.
		FILE.getParentFile().mkdirs();
		List<String> lines = new ArrayList<String>();
		for (List<String> row : rows)
			lines.add(String.join("\t", row));
		Files.write(FILE.toPath(), lines, StandardCharsets.UTF_8);
		return call("/loadProtocol");
	}

	private List<String> header() {
		List<String> header = new ArrayList<String>();
		for (int i = 1; i <= 27; i++)
			header.add("H" + i);
		return header;
	}

	@Test
	public void loadsEachRowAsAnAnimalWithAClosedRun() throws Exception {
		call("/loadProtocolPage");
		assertEquals("/WEB-INF/jsp/processes/loadProtocolPage.jsp", response.getForwardedUrl());
		// Three consecutive numbers give runs named X Gene Therapy followed by id, id + 1 and id +
		// 2; the middle row has no injection date, a plain Tg strain and a first value of -.
		String body = load(Arrays.asList(header(), row("03/15/2010:a", id, "Tg-WT", "1,5;2"), row("", id + 1, "Tg", "-"), row("03/20/2010", id + 2, "Tg-WT", "7")));
		assertEquals("{\"code\":\"\",\"name\":null,\"size\":0,\"type\":null}", body);
		String run = "select r.%s from USE_ProcessRun r where r.action_off_id is not null and r.process_id=3 and r.name='X Gene Therapy %d'";
		// The first row's run ends without termination text, read back as null, while the middle
		// row's run is closed as Discarded.
		assertEquals("null", one(String.format(run, "termination", id)));
		assertEquals("Discarded", one(String.format(run, "termination", id + 1)));
		// a new injection date switches gender and cage
		String cage = "select a.name || ' ' || c.name from USE_ActionLog al, HGP_Animal a, HGP_Transfer t, HGP_Cage c where al.actiontype_id=44 and al.structure_id=(%s) "
				+ "and a.animal_id=al.parent_id and t.animal_id=a.animal_id and c.cage_id=t.cage_id";
		// Animal names join the gender letter, three zeros and the number: id 123456 gives
		// M000123456 in the M cage, and the third row, with its new date, gives F000123458 in the
		// F cage.
		assertEquals("M000" + id + " GTM001", one(String.format(cage, String.format(run, "processrun_id", id))));
		assertEquals("F000" + (id + 2) + " GTF001", one(String.format(cage, String.format(run, "processrun_id", id + 2))));
		// values land by column order: H1 injection date, H2 days from birth, H3 the number; H13 the first value, cut at ';' then ','
		String value = "select value from V_NameValues where processrun_id=(%s) and name='%s'";
		// The middle row has an empty injection cell but holds the first row's date, so the
		// previous date carries forward.
		assertEquals("2010-03-15", one(String.format(value, String.format(run, "processrun_id", id + 1), "H1")));
		// The birth date in the fifth cell is two weeks before the injection date, giving 14.
		assertEquals("14", one(String.format(value, String.format(run, "processrun_id", id), "H2")));
		assertEquals("" + id, one(String.format(value, String.format(run, "processrun_id", id), "H3")));
		assertEquals("1", one(String.format(value, String.format(run, "processrun_id", id), "H13")));
	}

	@Test
	public void refusesAnUnknownHeaderOrAWrongWidth() throws Exception {
		List<String> header = header();
		// Index 2 is the third header cell, reported 1-based as Column 3.
		header.set(2, "Nope");
		assertEquals("{\"code\":\"Custom parameter Nope was not found. Column 3\",\"name\":null,\"size\":0,\"type\":null}",
				load(Arrays.asList(header, row("03/15/2010", id, "Tg", "1"))));
		// A two-cell row fails the width check and is reported with its line number, 2.
		assertEquals("{\"code\":\"Incorrect number of columns. Line 2\",\"name\":null,\"size\":0,\"type\":null}",
				load(Arrays.asList(header(), Arrays.asList("a", "b"))));
		// Neither refused load leaves a run behind.
		assertEquals("0", one("select count(*) from USE_ProcessRun where name='X Gene Therapy " + id + "'"));
	}

	@Test
	public void reportsABadDateAndCountsDaysAcrossADaylightSavingSwitch() throws Exception {
		// The code carries the date parse message followed by the line number.
		assertEquals("{\"code\":\"Unparseable date: \\\"March 20\\\" Line 2\",\"name\":null,\"size\":0,\"type\":null}",
				load(Arrays.asList(header(), row("March 20", id, "Tg", "1"))));
		// The default zone changes to one that switches to daylight saving between the birth and
		// injection dates, and the finally block restores it for the other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			load(Arrays.asList(header(), row("03/15/2010", id, "Tg", "1")));
		} finally {
			TimeZone.setDefault(zone);
		}
		// The count stays at 14 rather than dropping to 13, as dividing the shortened span by 24
		// hours would give.
		assertEquals("14", one("select value from V_NameValues v, USE_ProcessRun r where v.processrun_id=r.processrun_id and r.name='X Gene Therapy " + id + "' and v.name='H2'"));
	}
}
