/*
 * Drives the freezer-export loader end to end. Each test writes a tab-separated export to the
 * fixed path under C: that the loader reads, signs in and calls /loadFile. It then reads back the
 * per-owner folders the loader writes under root1. cells pairs column indexes with values, line
 * spreads them over a 39-column row, and delete removes a folder tree. Each test first records
 * whether the C: tree already existed, which decides how much its cleanup removes.
 */
package com.talnoro.inventory.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.Test;

/** LoadFile.process converts the freezer export at its fixed path into files per owner and sample type. */
public class LoadFileTest extends FilesTestSupport {

	/**
	 * Builds one export row of 39 tab-joined cells ending in a newline; unset cells stay empty, so
	 * line(cells()) is a row of 38 tabs that serves as the header line.
	 */
	private static String line(Map<Integer, String> cells) {
		String[] row = new String[39];
		Arrays.fill(row, "");
		for (Map.Entry<Integer, String> cell : cells.entrySet())
			row[cell.getKey()] = cell.getValue();
		return String.join("\t", row) + "\n";
	}

	/**
	 * Reads the arguments as alternating Integer index and String value; the TreeMap keeps them in
	 * index order, a repeated index keeps its last value, and a trailing unpaired argument is
	 * ignored because the loop needs i + 1 in bounds.
	 */
	private static Map<Integer, String> cells(Object... pairs) {
		Map<Integer, String> map = new TreeMap<Integer, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			map.put((Integer) pairs[i], (String) pairs[i + 1]);
		return map;
	}

	/**
	 * Removes a tree bottom-up: reverse ordering puts children before their parent, since
	 * File.delete fails on a non-empty directory; failures are silent and a missing path is left
	 * alone.
	 */
	private static void delete(Path path) throws Exception {
		if (Files.exists(path))
			try (Stream<Path> walk = Files.walk(path)) {
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
	}

	@Test
	public void writesOneFilePerOwnerAndSampleTypeAndListsExcludedRows() throws Exception {
		// The nanosecond stamp makes owner folder names unique, so folders left by earlier runs
		// can't satisfy the assertions.
		String n = "" + System.nanoTime();
		Path top = Paths.get("C:"), root = Paths.get("C:/pvl/ezFreezer/Ox/root1");
		Path input = Paths.get("C:/pvl/ezFreezer/Ox/tank 1 11-03-14 converted coordinate.txt");
		boolean existed = Files.exists(top);
		Files.createDirectories(root);
		Files.write(input, (line(cells())
				+ line(cells(1, "S1", 2, "Site/Room/Freezer/Tank 1/Rack 3/BOX 12", 3, "a:5", 5, "CELL LINE", 7, "2", 8, "ml", 11, "IN",
						19, "HeLa", 27, "Ann", 29, "Owner" + n, 37, "14/03/2011"))
				+ line(cells(1, "S2", 2, "Site/Room/Freezer/Tank 2/Rack 4/BOX 7", 3, "B3", 5, "ANTIBODY", 27, "Frz" + n + "/B"))
				+ line(cells(1, "S3", 2, "Site/Room/Freezer/Tank 1/Rack 1/BOX 1", 3, "", 5, "CELL LINE", 19, "Lost", 27, "Gone" + n)))
				.getBytes(StandardCharsets.UTF_8));
		try {
			signIn();
			call("/loadFilePage");
			assertEquals("/WEB-INF/jsp/files/loadFilePage.jsp", response.getForwardedUrl());
			// An empty code in the JSON reply means the load finished without error.
			assertEquals("{\"code\":\"\",\"name\":null,\"size\":0,\"type\":null}", call("/loadFile"));
			List<String> cellLines = Files.readAllLines(root.resolve("Owner" + n + "/CELL LINE.txt"));
			assertEquals(2, cellLines.size());
			assertTrue(cellLines.get(0).startsWith("name \tdescription \tbarcode \tfreezer \tlevel 1 "));
			// The path's tank, rack number and box number land in separate columns with four 1s
			// between them. The position a:5 becomes A5, IN becomes In, the day/month/year date
			// comes out month/day/year, and the amount and unit join as 2 ml.
			assertEquals("HeLa\t\t\tTank 1\t3\t1\t1\t1\t1\t12\tA5\tIn\t\t\t\t\tAnna Marsh\t03/14/2011\t\t\t\t\t2 ml\t\t\t",
					cellLines.get(1));
			List<String> antibodies = Files.readAllLines(root.resolve("Frz" + n + " B/ANTIBODY.txt"));
			// With no name in column 19, the sample ID S2 fills the first column, and the column
			// 27 value keeps its slash inside the file even though the folder name turned it into
			// a space.
			assertEquals("S2\t\t\tTank 2\t4\t1\t1\t1\t1\t7\tB3\t\t\t\t\t\t\tFrz" + n + "/B\t\t\t\t\t\t\t \t\t", antibodies.get(1));
			assertTrue(new String(Files.readAllBytes(root.resolve("excluded.txt")), StandardCharsets.UTF_8)
					.contains(" row: 4 owner: Gone" + n + " SubLocation: \r\n"));
			assertEquals(false, Files.exists(root.resolve("Gone" + n)));
		} finally {
			if (existed) {
				Files.delete(input);
				delete(root.resolve("Owner" + n));
				delete(root.resolve("Frz" + n + " B"));
			} else
				delete(top);
		}
	}

	@Test
	public void ownerAliasWithASlashAndABadBoxIsReported() throws Exception {
		Path top = Paths.get("C:"), root = Paths.get("C:/pvl/ezFreezer/Ox/root1");
		Path input = Paths.get("C:/pvl/ezFreezer/Ox/tank 1 11-03-14 converted coordinate.txt");
		boolean existed = Files.exists(top);
		Files.createDirectories(root);
		Files.write(input, (line(cells())
				+ line(cells(1, "S1", 2, "Site/Room/Freezer/Tank 1/Rack 3/BOX 12", 3, "A5", 5, "HISTOLOGY BLOCKS", 29, " Yara Lind/Zane Hart "))
				+ line(cells(1, "S2", 2, "Site/Room/Freezer/Tank 1/Rack 3/BOX x", 3, "B3", 5, "HISTOLOGY BLOCKS", 29, "Otto")))
				.getBytes(StandardCharsets.UTF_8));
		try {
			signIn();
			assertEquals("{\"code\":\"For input string: \\\"x\\\" Line 3\",\"name\":null,\"size\":0,\"type\":null}", call("/loadFile"));
			assertEquals("S1\t\t\tTank 1\t3\t1\t1\t1\t1\t12\tA5", Files.readAllLines(root.resolve("Kira Moss/HISTOLOGY BLOCKS.txt")).get(1));
		} finally {
			if (existed) {
				Files.delete(input);
				delete(root.resolve("Kira Moss"));
				delete(root.resolve("Otto Quinn"));
			} else
				delete(top);
		}
	}
}
