/*
 * Drives sign-in through TestSupport's signIn, which posts the username and password to "/ccl".
 * Then it checks what lands in the session, where the response is sent, and which pages need a
 * signed-in user. Tests that add rows to the shared database delete them again in finally blocks,
 * so later tests see the same data.
 */
package com.talnoro.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;
import com.talnoro.base.Constants;

import org.junit.Test;

public class LoginTest extends TestSupport {

	@Test
	public void signInRedirectsAndFillsTheSession() throws Exception {
		// Sign-in follows a recorded last visit, so lastVisited is cleared first. With none
		// recorded, the redirect is expected to go to animalActions with task 1.
		sql("update USE_UserCategoryDivision set lastVisited = null where user_id = 1");
		signIn();
		assertTrue(response.getRedirectedUrl().endsWith("/animalActions?task=1"));
		assertNotNull(request.getSession().getAttribute(Constants.User));
		// The session holds these ids as Long objects, so the expected value must be 1L; an
		// Integer 1 would not be equal.
		assertEquals(1L, request.getSession().getAttribute(Constants.UserLaboratory));
		assertEquals(1L, request.getSession().getAttribute(Constants.UserCategory));
		assertEquals(1L, request.getSession().getAttribute(Constants.UserLevel));
		assertNotNull(request.getSession().getAttribute(Constants.Research));
	}

	@Test
	public void wrongPasswordReturnsToSignIn() throws Exception {
		signIn("admin", "wrong");
		assertEquals("/WEB-INF/jsp/login.jsp", response.getForwardedUrl());
		// findValueAfterExecute reads the action's "incorrect" property from the value stack of
		// the request just executed.
		assertEquals("Incorrect Username or Password", findValueAfterExecute("incorrect"));
		assertNull(request.getSession().getAttribute(Constants.User));
	}

	@Test
	public void failedSignInLeavesNoUserBehind() throws Exception {
		// This adds a second division row for user 1, marked by lastVisited 'twice' so the finally
		// block deletes only it. With two rows, sign-in is expected to fail back to the login
		// page.
		sql("insert into USE_UserCategoryDivision (action_id, category_id, division_id, laboratory_id, user_id, lastVisited, preset) values (1, 1, 1, 1, 1, 'twice', false)");
		try {
			signIn();
			assertEquals("/WEB-INF/jsp/login.jsp", response.getForwardedUrl());
			assertNull(request.getSession().getAttribute(Constants.User));
		} finally {
			sql("delete from USE_UserCategoryDivision where lastVisited = 'twice'");
		}
	}

	@Test
	public void pagesNeedSignIn() throws Exception {
		call("/animalActions");
		assertTrue(response.getRedirectedUrl().endsWith("/login"));
	}

	@Test
	public void trialOfSixtyDaysExpires() throws Exception {
		entityManager().getTransaction().begin();
		// cdate is set 61 days back, one day past the sixty in the test's name. The rows are
		// marked by host 'test' so the finally block removes only them.
		entityManager().createNativeQuery("insert into USE_UserLogged (user_id, host, cdate) values (1, 'test', now() - interval '61 days')").executeUpdate();
		entityManager().getTransaction().commit();
		try {
			signIn();
			assertEquals("/WEB-INF/jsp/expired.jsp", response.getForwardedUrl());
			assertNull(request.getSession().getAttribute(Constants.User));
		} finally {
			entityManager().getTransaction().begin();
			entityManager().createNativeQuery("delete from USE_UserLogged where host = 'test'").executeUpdate();
			entityManager().getTransaction().commit();
		}
	}
}
