package com.talnoro.study.colony;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.talnoro.TestSupport;

import org.junit.Before;

/** Signs in and makes the colony rows the tests need, each with a unique name. */
public abstract class ColonyTestSupport extends TestSupport {

	protected final String u = "t" + System.nanoTime();

	@Before
	public void signInFirst() throws Exception {
		signIn();
	}

	/** Runs a jqGrid edit and returns its row_id; the message must be empty. */
	protected long edit(String action, String... parameters) throws Exception {
		String body = call("/" + action, parameters);
		Matcher m = Pattern.compile("\\{\"row_id\":(\\d+),\"message\":\"\"\\}").matcher(body);
		if (!m.matches())
			throw new AssertionError(action + " answered " + body);
		return Long.parseLong(m.group(1));
	}

	protected long species() throws Exception {
		return edit("editSpecies", "oper", "add", "s.name", "Sp" + u);
	}

	protected long chromosome(long species, String name) throws Exception {
		return edit("editChromosome", "oper", "add", "species_id", "" + species, "ch.name", name);
	}

	protected long gene(String... parameters) throws Exception {
		String[] all = new String[parameters.length + 2];
		all[0] = "oper";
		all[1] = "add";
		System.arraycopy(parameters, 0, all, 2, parameters.length);
		return edit("editGene", all);
	}

	protected Object value(String sql) {
		return entityManager().createNativeQuery(sql).getSingleResult();
	}
}
