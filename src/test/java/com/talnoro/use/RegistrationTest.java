/*
 * Checks that the registration pages forward to their JSP views and record the last visited URL,
 * and that registration types and their tasks are filtered and sorted. Fixtures are inserted with
 * raw SQL and tagged with System.nanoTime().
 */
package com.talnoro.use;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;

import org.junit.Test;

public class RegistrationTest extends TestSupport {

	@Test
	public void registrationPages() throws Exception {
		String name = "r" + System.nanoTime();
		signIn();
		call("/registration");
		assertEquals("/WEB-INF/jsp/admin/registration.jsp", response.getForwardedUrl());
		call("/editUser", "oper", "add", "name", name, "screenname", name, "password1", "pw", "category", "2", "laboratory", "1");
		signIn(name, "pw");
		call("/onlineRegistration", "type", "7");
		assertEquals("/WEB-INF/jsp/admin/onlineRegistration.jsp", response.getForwardedUrl());
		// The user's open category-division row, where action_off_id is null, stores the last
		// visited URL with its query string.
		assertTrue(((String) entityManager().createNativeQuery("select ucd.lastVisited from USE_UserCategoryDivision ucd, USE_User u "
				+ "where u.name='" + name + "' and u.user_id=ucd.user_id and ucd.action_off_id is null").getSingleResult()).endsWith("?type=7"));
	}

	@Test
	public void registrationTypesAndItems() throws Exception {
		String tag = "" + System.nanoTime();
		// Only Z and A match laboratory 1 and type 97; T has type 98 and L laboratory 999.
		sql("insert into USE_CustomType (action_id, laboratory_id, name, description, type_id) values (1, 1, 'Z" + tag + "', 'z', 97), "
				+ "(1, 1, 'A" + tag + "', 'a', 97), (1, 1, 'T" + tag + "', 't', 98), (1, 999, 'L" + tag + "', 'l', 97)");
		// G matches but has action_off_id set.
		sql("insert into USE_CustomType (action_id, action_off_id, laboratory_id, name, type_id) values (1, 1, 1, 'G" + tag + "', 97)");
		Object type = entityManager().createNativeQuery("select customtype_id from USE_CustomType where name='A" + tag + "'").getSingleResult();
		sql("insert into USE_Task (action_id, customtype_id, name, description) values (1, " + type + ", 'Step B', 'b'), (1, " + type + ", 'Step A', 'a')");
		// This task has action_off_id set and must not be listed.
		sql("insert into USE_Task (action_id, action_off_id, customtype_id, name) values (1, 1, " + type + ", 'Step gone')");
		signIn();
		String types = call("/registrationTypes", "type_id", "97");
		// A's entry comes before Z's, so types are ordered by name.
		assertTrue(types.indexOf("[\"" + type + "\",\"A" + tag + "\",\"a\"]") < types.indexOf("\"Z" + tag + "\""));
		assertTrue(!types.contains("T" + tag) && !types.contains("L" + tag) && !types.contains("G" + tag) && types.contains("A" + tag));
		String items = call("/registrationItems", "type_id", "" + type);
		// Tasks come ordered by name without "Step gone", each cell being id, name, description,
		// with a null row id.
		assertTrue(items.matches("\\[\\{\"cell\":\\[\"\\d+\",\"Step A\",\"a\"\\],\"id\":null\\},\\{\"cell\":\\[\"\\d+\",\"Step B\",\"b\"\\],\"id\":null\\}\\]"));
	}
}
