/*
 * Checks the administration jobs (user accounts, laboratory membership, barcode formats, the
 * activity report and the reference lists) by calling their Struts actions and decoding the JSON
 * answers with JSONUtil. The rows helper turns a grid answer into one line per row, printed in
 * List.toString form, so assertions match text such as "[id, name, ...". Generated names carry a
 * nanoTime suffix so that repeated runs don't collide in the shared database. addUser creates the
 * accounts the tests then edit, enrol and sign in as.
 */
package com.talnoro.use;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.use.jpa.StructureInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.struts2.json.JSONUtil;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AdministrationTest extends TestSupport {

	/**
	 * Used by activityReport to add a vendor, a category and items directly rather than through
	 * actions.
	 */
	@Autowired
	StructureInterface structureService;

	@SuppressWarnings("unchecked")
	static <T> T json(String body) throws Exception {
		return (T) JSONUtil.deserialize(body);
	}

	/** Grid rows (first cell of each row) of a gridRows answer. */
	static String rows(String body) throws Exception {
		StringBuilder s = new StringBuilder();
		// Each cell is a list, so appending it prints "[a, b, c]" with comma-space separators.
		for (Object row : (List<?>) ((Map<?, ?>) json(body)).get("rows"))
			s.append(((Map<?, ?>) row).get("cell")).append('\n');
		return s.toString();
	}

	/** Makes a user of category 2 in laboratory 1 (password "pw"); returns its id. */
	String addUser(String name) throws Exception {
		Map<String, Object> r = json(call("/editUser", "oper", "add", "name", name, "screenname", name, "email", name + "@lab",
				"password1", "pw", "password2", "pw", "category", "2", "laboratory", "1"));
		// An empty message means the account was created, and row_id carries its new id.
		assertEquals("", r.get("message"));
		return r.get("row_id").toString();
	}

	@Test
	public void administrationPage() throws Exception {
		signIn();
		call("/administration");
		assertEquals("/WEB-INF/jsp/admin/administration.jsp", response.getForwardedUrl());
	}

	@Test
	public void userAccounts() throws Exception {
		signIn();
		String name = "u" + System.nanoTime(), id = addUser(name);
		// Lists active category 2 users of laboratory 1 sorted by name descending; the new row
		// shows id, name, screen name and email.
		String grid = rows(call("/manageUsers", "active", "1", "category", "2", "laboratory", "1", "sidx", "name", "sord", "desc"));
		assertTrue(grid.contains("[" + id + ", " + name + ", " + name + ", " + name + "@lab"));
		// With structure_id 0 the name is found; an unknown name gives 0, and so does passing the
		// user's own id as structure_id.
		assertEquals(id, ((Map<?, ?>) json(call("/findUser", "name", name, "structure_id", "0"))).get("account_id").toString());
		assertEquals(0L, ((Map<?, ?>) json(call("/findUser", "name", name + "x", "structure_id", "0"))).get("account_id"));
		assertEquals(0L, ((Map<?, ?>) json(call("/findUser", "name", name, "structure_id", id))).get("account_id"));

		// The edit echoes the id in row_id and changes the screen name to S+name.
		Map<String, Object> r = json(call("/editUser", "oper", "edit", "id", id, "name", name, "screenname", "S" + name, "category", "2", "laboratory", "1"));
		assertEquals(id, r.get("row_id").toString());
		assertTrue(rows(call("/manageUsers")).contains(id + ", " + name + ", S" + name));
		call("/editPassword", "id", id, "password1", "pw2");
		call("/changeAccessLevel", "oper", "edit", "user_id", id, "id", "1", "level", "1");
		// Level 1 in laboratory 1 is listed as Manager.
		assertTrue(rows(call("/loadLaboratories", "id", id, "level", "1")).startsWith("[1, Laboratory, Manager, "));

		// The new password from editPassword works, and the user lands on the animal actions page;
		// signIn() then returns to the administrator.
		signIn(name, "pw2");
		assertTrue(response.getRedirectedUrl().contains("/animalActions"));
		signIn();
		assertTrue(call("/logged", "user_id", id).contains("S" + name));

		// Deletion makes the account inactive: it moves to the active 0 list, and signing in shows
		// the login page again.
		call("/editUser", "oper", "del", "id", id);
		assertTrue(rows(call("/manageUsers", "active", "0")).contains(id + ", " + name + ", "));
		assertFalse(rows(call("/manageUsers", "active", "1")).contains(id + ", " + name + ", "));
		signIn(name, "pw2");
		assertEquals("/WEB-INF/jsp/login.jsp", response.getForwardedUrl());
	}

	@Test
	public void userAccountErrorsAndSortFallback() throws Exception {
		signIn();
		// A missing user id gives row_id 0 and a non-empty message.
		Map<String, Object> r = json(call("/editUser", "oper", "edit", "id", "999999999", "name", "x"));
		assertEquals(0L, r.get("row_id"));
		assertNotEquals("", r.get("message"));
		r = json(call("/changeAccessLevel", "oper", "edit", "user_id", "x", "id", "1", "level", "1"));
		assertNotEquals("", r.get("message"));
		// an empty or refused sort column falls back to column 1 instead of "order by  asc"
		assertTrue(rows(call("/manageUsers", "sidx", "")).startsWith("[1, admin,"));
		// A sidx that isn't a plain column name and an invalid sord fall back in the same way as
		// an empty sidx.
		assertTrue(rows(call("/manageUsers", "sidx", "name;drop", "sord", "x")).startsWith("[1, admin,"));
		assertTrue(rows(call("/loadLaboratories", "id", "1", "sidx", "")).contains("[1, Laboratory,"));
		// only administrators (category 1) reach the administration jobs
		String name = "n" + System.nanoTime();
		// The new user has category 2, so manageUsers redirects to the login page.
		addUser(name);
		signIn(name, "pw");
		call("/manageUsers");
		assertTrue(response.getRedirectedUrl().endsWith("/login"));
	}

	@Test
	public void labMembership() throws Exception {
		signIn();
		String a = addUser("a" + System.nanoTime()), b = addUser("b" + System.nanoTime());
		String lab = ((Map<?, ?>) json(call("/editLab", "oper", "add", "name", "L" + System.nanoTime(), "description", ""))).get("row_id").toString();
		// Before joining, a is listed as a candidate for the new laboratory.
		assertTrue(rows(call("/manageLabUser", "laboratory_id", lab, "sidx", "")).contains("[" + a + ", "));

		// With no selected rows the call still succeeds, and the laboratory keeps one member, who
		// is neither a nor b.
		assertEquals("", ((Map<?, ?>) json(call("/labUserLevel", "laboratory_id", lab, "level_id", "2"))).get("code"));
		assertEquals(1, ((List<?>) ((Map<?, ?>) json(call("/listLabUser", "laboratory_id", lab))).get("rows")).size());

		// Both users are joined at level 2, listed as Member, and stop appearing as candidates.
		call("/labUserLevel", "laboratory_id", lab, "level_id", "2", "jqg_manageUsers_" + a, "on", "jqg_manageUsers_" + b, "on");
		String members = rows(call("/listLabUser", "laboratory_id", lab, "sidx", "screenname"));
		assertTrue(members.contains("[" + a + ", ") && members.contains("[" + b + ", ") && members.contains(", Member]"));
		assertFalse(rows(call("/manageLabUser", "laboratory_id", lab)).contains("[" + a + ", "));

		// Only a is disconnected, so a becomes a candidate again while b stays.
		call("/disconnectUserLevel", "laboratory_id", lab, "jqg_manageUsers_" + a, "on");
		members = rows(call("/listLabUser", "laboratory_id", lab));
		assertFalse(members.contains("[" + a + ", "));
		assertTrue(members.contains("[" + b + ", "));
		assertTrue(rows(call("/manageLabUser", "laboratory_id", lab)).contains("[" + a + ", "));
	}

	@Test
	public void barcodeFormats() throws Exception {
		signIn();
		String name = "bc" + System.nanoTime();
		String id = ((Map<?, ?>) json(call("/editBarcode", "oper", "add", "name", name, "prefix", "T-", "value", "100", "postfix", "-X"))).get("row_id").toString();
		String other = ((Map<?, ?>) json(call("/editBarcode", "oper", "add", "name", name + "b", "prefix", "P", "value", "5"))).get("row_id").toString();
		// The grid row shows id, name, prefix, value and postfix followed by two zeros.
		assertTrue(rows(call("/loadBarcodes", "sidx", "")).contains("[" + id + ", " + name + ", T-, 100, -X, 0, 0, "));
		// The empty postfix is stored, and linkBarcode then shows the edited format with a blank
		// last cell.
		call("/editBarcode", "oper", "edit", "id", id, "name", name, "prefix", "U-", "value", "7", "postfix", "");
		call("/editBarcode", "oper", "del", "id", other);
		assertTrue(rows(call("/linkBarcode")).contains("[" + id + ", " + name + ", U-, 7, ]"));
		assertFalse(rows(call("/linkBarcode")).contains("[" + other + ", "));
		assertNotEquals("", ((Map<?, ?>) json(call("/editBarcode", "oper", "edit", "id", "999999999", "name", "x"))).get("message"));

		// The unique value serves as the parent id of a type 20 action log that links the barcode;
		// showBarcode lists barcodes by that parent, so column+1 has none.
		long column = System.nanoTime();
		entityManager().getTransaction().begin();
		entityManager().createNativeQuery("insert into USE_ActionLog (structure_id, parent_id, actiontype_id, action_id, active) values ("
				+ id + ", " + column + ", 20, 1, 1)").executeUpdate();
		entityManager().getTransaction().commit();
		assertTrue(call("/showBarcode", "id", "" + column).contains("[\"" + id + "\",\"" + name + "\",\"U-\",\"7\""));
		assertEquals("[]", call("/showBarcode", "id", "" + (column + 1)));
	}

	@Test
	public void activityReport() throws Exception {
		signIn();
		call("/activity");
		assertEquals("/WEB-INF/jsp/admin/activity.jsp", response.getForwardedUrl());
		String tag = "" + System.nanoTime(), u = addUser("act" + tag);
		Long lab = Long.valueOf(((Map<?, ?>) json(call("/editLab", "oper", "add", "name", "L" + tag, "description", ""))).get("row_id").toString());
		// A vendor, a category in the new laboratory and two items, with Anti-GFP added as user 1
		// and Anti-RFP as the new user.
		Vendor v = new Vendor("V" + tag, 1L);
		structureService.addVendor(v, 1L);
		Category c = new Category("C" + tag, lab);
		structureService.addCategory(c, 1L);
		for (String d : new String[] { "Anti-GFP", "Anti-RFP" }) {
			Item i = new Item();
			i.setDescription(d + tag);
			i.setCategory_id(c.getCategory_id());
			i.setVendor_id(v.getVendor_id());
			structureService.addItem(i, d.equals("Anti-GFP") ? 1L : Long.valueOf(u));
		}
		// Yesterday as the start date, with an empty end date, covers today's additions.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// reportuser 0 includes every user; sorting by description puts Anti-GFP before Anti-RFP.
		String all = rows(call("/activities", "laboratory", "" + lab, "startdate", day, "enddate", "", "reportuser", "0", "sidx", "description"));
		assertTrue(all.contains(", Add item, Administrator, ") && all.contains("C" + tag + ", V" + tag + ", Anti-GFP" + tag));
		assertTrue(all.indexOf("Anti-GFP") < all.indexOf("Anti-RFP"));
		// Restricting to the new user and the description RFP leaves only the Anti-RFP entry.
		String mine = rows(call("/activities", "laboratory", "" + lab, "startdate", day, "enddate", "", "reportuser", u, "description", "RFP"));
		assertTrue(mine.contains("Anti-RFP" + tag) && !mine.contains("Anti-GFP"));
		// An end date of yesterday excludes today's additions, so no records are returned.
		assertEquals(0L, ((Map<?, ?>) json(call("/activities", "laboratory", "" + lab, "startdate", "", "enddate", day, "reportuser", "0"))).get("records"));
	}

	@Test
	public void referenceLists() throws Exception {
		signIn();
		assertTrue(call("/columnTypes").contains("\"columntype_id\":10,\"name\":\"Barcode\""));
		assertFalse(call("/columnFieldTypes").contains("\"columntype_id\":7"));
		assertTrue(call("/columnViews").contains("\"columnview_id\":5"));
		assertTrue(call("/adminCategories").contains("{\"category_id\":1,\"name\":\"Administrator\"}"));
		assertTrue(call("/adminLaboratories").contains("\"selected_laboratory\":1"));
		assertTrue(call("/laboratoriesAll").contains("\"laboratory_id\":1"));
		assertTrue(call("/levels").contains("{\"level_id\":2,"));
		String users = call("/users");
		assertTrue(users.contains("\"name\":\"admin\"") && !users.contains("password"));
		assertTrue(call("/priorities").contains("\"priority_id\":1"));
		// The active users list begins with a 0, Multiple Users entry.
		assertTrue(call("/activeUsers").startsWith("[{\"cell\":[\"0\",\"Multiple Users\"]"));
		assertTrue(call("/requestUsers").contains("[\"1\",\"Administrator\"]"));
		assertTrue(call("/documentStatus").startsWith("[{\"cell\":[\"0\","));
	}
}
