package com.talnoro;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.servlet.ServletException;

import com.opensymphony.xwork2.ActionContext;

import org.apache.struts2.StrutsSpringJUnit4TestCase;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs actions through the real Spring context, Struts configuration and database,
 * with an entity manager held open as OpenEntityManagerInViewFilter holds it.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public abstract class TestSupport extends StrutsSpringJUnit4TestCase<Object> {

	@Autowired
	protected EntityManagerFactory entityManagerFactory;

	@Before
	public void openEntityManager() {
		TransactionSynchronizationManager.bindResource(entityManagerFactory,
				new EntityManagerHolder(entityManagerFactory.createEntityManager()));
	}

	@After
	public void closeEntityManager() {
		EntityManagerHolder holder = (EntityManagerHolder) TransactionSynchronizationManager.unbindResource(entityManagerFactory);
		holder.getEntityManager().close();
	}

	protected EntityManager entityManager() {
		return ((EntityManagerHolder) TransactionSynchronizationManager.getResource(entityManagerFactory)).getEntityManager();
	}

	/** Sends a request with the given name/value pairs in the same session; returns the body. */
	protected String call(String uri, String... parameters) throws Exception {
		// each request starts from a fresh ActionContext, as on the server (else the last action's fields are copied)
		ActionContext.setContext(null);
		// and an empty persistence context, as each request of the running program has its own entity manager
		entityManager().clear();
		MockHttpSession session = (MockHttpSession) request.getSession();
		request = new MockHttpServletRequest(servletContext);
		request.setSession(session);
		response = new MockHttpServletResponse();
		for (int i = 0; i + 1 < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		try {
			return executeAction(uri);
		} catch (ServletException e) {
			if (response.getRedirectedUrl() == null)
				throw e;
			return "";
		}
	}

	/** Runs an update statement in a transaction of its own. */
	protected void sql(String sql) {
		entityManager().getTransaction().begin();
		entityManager().createNativeQuery(sql).executeUpdate();
		entityManager().getTransaction().commit();
		entityManager().clear();
	}

	protected void signIn(String username, String password) throws Exception {
		call("/ccl", "username", username, "password", password);
	}

	protected void signIn() throws Exception {
		signIn("admin", "admin");
	}
}
