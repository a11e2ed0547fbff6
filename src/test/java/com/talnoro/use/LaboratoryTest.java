/*
 * Exercises the laboratory endpoints through the signed-in test harness: adding, listing with
 * sorting, editing, deleting, and listing active versus all laboratories, then switching the
 * session's laboratory as a category 2 user. Names carry a System.nanoTime() tag, so assertions
 * match only rows made by this run. addLab returns the new row id that later calls pass back as
 * "id" or "laboratory_id".
 */
package com.talnoro.use;

import static com.talnoro.use.AdministrationTest.json;
import static com.talnoro.use.AdministrationTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;
import com.talnoro.base.Constants;

import java.util.Map;

import org.junit.Test;

public class LaboratoryTest extends TestSupport {

	/**
	 * Posts an add and reads row_id from the JSON reply; the description is the name prefixed with
	 * "d", which the grid assertion below relies on.
	 */
	String addLab(String name) throws Exception {
		return ((Map<?, ?>) json(call("/editLab", "oper", "add", "name", name, "description", "d" + name))).get("row_id").toString();
	}

	@Test
	public void laboratories() throws Exception {
		signIn();
		String tag = "" + System.nanoTime(), a = addLab("A" + tag), b = addLab("B" + tag);
		String grid = rows(call("/loadLabs", "sidx", ""));
		// A's row must list id, name and description in that order, followed by the cells 1, 0, 0.
		assertTrue(grid.contains("[" + a + ", A" + tag + ", dA" + tag + ", 1, 0, 0, "));
		// A sort index with an extra ';'-separated part plus descending order must still return
		// rows, B's among them.
		assertTrue(rows(call("/loadLabs", "sidx", "name;x", "sord", "desc")).contains("[" + b + ", B" + tag));

		Map<?, ?> r = json(call("/editLab", "oper", "edit", "id", a, "name", "C" + tag, "description", "x"));
		assertEquals(a, r.get("row_id").toString());
		call("/editLab", "oper", "del", "id", b);
		grid = rows(call("/loadLabs"));
		assertTrue(grid.contains("[" + a + ", C" + tag + ", x, "));
		// The deleted row stays in the full grid; (?s) lets .* span line breaks, and the row must
		// end with Administrator, a value starting with four digits, then Administrator.
		assertTrue(grid.matches("(?s).*\\[" + b + ", B" + tag + ", .*, Administrator, \\d{4}-.*, Administrator\\].*"));
		String active = call("/activeLaboratories");
		assertTrue(active.contains("[\"" + a + "\",\"C" + tag + "\"]") && !active.contains("B" + tag));
		// The unfiltered list still holds B, unlike the active list checked above.
		assertTrue(call("/laboratories").contains("[\"" + b + "\",\"B" + tag + "\"]"));
		// Editing an id that does not exist replies with a non-empty message.
		assertNotEquals("", ((Map<?, ?>) json(call("/editLab", "oper", "edit", "id", "999999999", "name", "x"))).get("message"));
	}

	@Test
	public void selectLaboratory() throws Exception {
		signIn();
		String name = "s" + System.nanoTime(), other = addLab("O" + name);
		// Created while signed in as the first user, in category 2 and laboratory 1.
		call("/editUser", "oper", "add", "name", name, "screenname", name, "password1", "pw", "category", "2", "laboratory", "1");
		signIn(name, "pw");
		assertEquals("\"Laboratory\"", call("/currentLaboratory"));
		String mine = addLab("M" + name);
		// An empty code means the switch succeeded for a laboratory this user added.
		assertEquals("", ((Map<?, ?>) json(call("/selectLaboratory", "laboratory_id", mine))).get("code"));
		assertEquals(Long.valueOf(mine), request.getSession().getAttribute(Constants.UserLaboratory));
		// Level is 1 in the user's own laboratory and 2 back in laboratory 1.
		assertEquals(1L, request.getSession().getAttribute(Constants.UserLevel));
		assertEquals("\"M" + name + "\"", call("/currentLaboratory"));
		call("/selectLaboratory", "laboratory_id", "1");
		assertEquals(2L, request.getSession().getAttribute(Constants.UserLevel));
		assertFalse(call("/activeLaboratories").contains("O" + name));
		// a laboratory the user is not a member of
		assertNotEquals("", ((Map<?, ?>) json(call("/selectLaboratory", "laboratory_id", other))).get("code"));
	}
}
