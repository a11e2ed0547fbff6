/*
 * Drives the colony reference actions through ColonyTestSupport's call, edit and value helpers and
 * checks both the JSON bodies and the database rows behind them. Each test builds its own species,
 * strains, chromosomes and genes with names ending in the per-instance suffix u, so rows left by
 * earlier runs do not match the filters and counts. Adds go through edit, which fails unless the
 * message is empty, while expected failures go through call so the error body can be inspected.
 * Suppressing a row sets its action_off_id, so the full lists still count it and the active lists
 * drop it.
 */
package com.talnoro.study.colony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ColonyReferenceTest extends ColonyTestSupport {

	@Test
	public void pagesShowTheirJsp() throws Exception {
		for (String page : new String[] { "growth", "manageSpecies", "manageCages", "animalMarkers" }) {
			call("/" + page);
			assertEquals("/WEB-INF/jsp/colony/" + page + ".jsp", response.getForwardedUrl());
		}
		call("/animalMarkers");
		// Calling animalMarkers again without an animal_id parameter leaves the action's animal_id
		// at 0.
		assertEquals(0L, findValueAfterExecute("animal_id"));
	}

	/** animalMarkers keeps its path as the sign-in page: put the seeded one back for the other tests. */
	@After
	public void restoreLastVisited() {
		// Runs after every test in this class, not only after the test that visits animalMarkers.
		sql("update USE_UserCategoryDivision set lastVisited=null where user_id=1 and lastVisited='?'");
	}

	@Test
	public void editSpeciesAddsEditsAndSuppresses() throws Exception {
		// Only a name and gestation are given, yet the new species is linked through task_id to
		// the task named Distinctive Signs.
		long id = edit("editSpecies", "oper", "add", "s.name", "Sp" + u, "s.gestation", "21");
		assertEquals("Distinctive Signs", value("select t.name from USE_Task t, HGP_Species s where s.task_id=t.task_id and s.species_id=" + id));
		assertEquals(id, edit("editSpecies", "oper", "edit", "id", "" + id, "s.name", "Sp2" + u, "s.gestation", "19"));
		assertEquals("Sp2" + u, value("select name from HGP_Species where species_id=" + id));
		// After the rename, HGP_HSpecies still holds exactly one row with the old name, so an edit
		// keeps the prior values in the history table.
		assertEquals(1, ((Number) value("select count(*) from HGP_HSpecies where name='Sp" + u + "' and species_id=" + id)).intValue());
		assertEquals(id, edit("editSpecies", "oper", "del", "id", "" + id));
		// Deleting keeps the row and only stamps action_off_id.
		assertTrue(value("select action_off_id from HGP_Species where species_id=" + id) != null);
		// Uses call rather than edit because edit would throw on the non-empty message that
		// deleting id 0 produces; the reply still starts with row_id 0.
		String body = call("/editSpecies", "oper", "del", "id", "0");
		assertTrue(body, body.startsWith("{\"row_id\":0,\"message\":\"") && !body.contains("\"message\":\"\""));
	}

	@Test
	public void speciesListSortsOnAnEmptyColumn() throws Exception {
		long id = species();
		// An empty sidx still yields rows: the new species appears as the first cell of a row.
		String body = call("/speciesList", "sidx", "", "sord", "desc");
		assertTrue(body, body.contains("[\"" + id + "\","));
	}

	@Test
	public void speciesAndSpeciesAllListActiveSpecies() throws Exception {
		// The second species is suppressed straight away, so both lists must leave it out while
		// showing the active one.
		long id = species(), off = edit("editSpecies", "oper", "add", "s.name", "Off" + u);
		edit("editSpecies", "oper", "del", "id", "" + off);
		String body = call("/species");
		assertTrue(body.contains("\"" + id + "\",\"Sp" + u + "\""));
		assertFalse(body.contains("Off" + u));
		body = call("/speciesAll");
		assertTrue(body.contains("\"name\":\"Sp" + u + "\"") && !body.contains("Off" + u));
	}

	@Test
	public void editStrainAddsEditsAndSuppresses() throws Exception {
		long sp = species(), id = edit("editStrain", "oper", "add", "species_id", "" + sp, "st.name", "A" + u);
		assertEquals(id, edit("editStrain", "oper", "edit", "id", "" + id, "st.name", "B" + u, "st.genes", "Apoe"));
		assertEquals(sp, ((Number) value("select species_id from HGP_Strain where name='B" + u + "' and genes='Apoe'")).longValue());
		assertEquals(id, edit("editStrain", "oper", "del", "id", "" + id));
		assertTrue(value("select action_off_id from HGP_Strain where strain_id=" + id) != null);
	}

	@Test
	public void strainListsFilterAndHideSuppressed() throws Exception {
		long sp = species(), a = edit("editStrain", "oper", "add", "species_id", "" + sp, "st.name", "A" + u, "st.genes", "Apoe"),
				b = edit("editStrain", "oper", "add", "species_id", "" + sp, "st.name", "B" + u);
		edit("editStrain", "oper", "del", "id", "" + b);
		// The full list counts both strains, including the suppressed B; the active list below
		// keeps only A.
		assertTrue(call("/strainsList", "species_id", "" + sp).contains("\"records\":2,"));
		String body = call("/strainsActiveList", "species_id", "" + sp);
		assertTrue(body.contains("\"records\":1,") && body.contains("[\"" + a + "\","));
		body = call("/strainsList", "species_id", "" + sp, "name", "B" + u);
		assertTrue(body.contains("\"records\":1,") && body.contains("[\"" + b + "\","));
		// The genes filter matches part of the value: "poe" finds the strain whose genes are
		// "Apoe".
		body = call("/strainsList", "species_id", "" + sp, "genes", "poe");
		assertTrue(body.contains("\"records\":1,") && body.contains("[\"" + a + "\","));
	}

	@Test
	public void strainsListsActiveStrainsOfTheSpecies() throws Exception {
		long sp = species(), a = edit("editStrain", "oper", "add", "species_id", "" + sp, "st.name", "A" + u);
		// The reply holds one cell array of id and name with a null row id, so it contains only
		// the species' single active strain.
		assertEquals("[{\"cell\":[\"" + a + "\",\"A" + u + "\"],\"id\":null}]", call("/strains", "species_id", "" + sp));
	}

	@Test
	public void searchStrainAndCheckStrainID() throws Exception {
		long sp = species(), a = edit("editStrain", "oper", "add", "species_id", "" + sp, "st.name", "A" + u);
		// The term is only the suffix u, so the search matches part of the strain name; id, label
		// and value come back as text.
		assertEquals("[{\"id\":\"" + a + "\",\"label\":\"A" + u + "\",\"value\":\"A" + u + "\"}]",
				call("/searchStrain", "species_id", "" + sp, "term", u));
		assertEquals("" + a, call("/checkStrainID", "species_id", "" + sp, "name", "A" + u));
		// An unknown name yields "0" rather than an error.
		assertEquals("0", call("/checkStrainID", "species_id", "" + sp, "name", "Z" + u));
	}

	@Test
	public void editChromosomeAddsEditsAndSuppresses() throws Exception {
		long sp = species(), id = chromosome(sp, "C" + u);
		assertEquals(id, edit("editChromosome", "oper", "edit", "id", "" + id, "ch.name", "D" + u, "ch.description", "d"));
		assertEquals(sp, ((Number) value("select species_id from HGP_Chromosome where name='D" + u + "' and description='d'")).longValue());
		assertEquals(id, edit("editChromosome", "oper", "del", "id", "" + id));
		assertTrue(value("select action_off_id from HGP_Chromosome where chromosome_id=" + id) != null);
	}

	@Test
	public void chromosomeListsHideSuppressed() throws Exception {
		long sp = species(), a = chromosome(sp, "A" + u), b = chromosome(sp, "B" + u);
		edit("editChromosome", "oper", "del", "id", "" + b);
		assertTrue(call("/chromosomesList", "species_id", "" + sp).contains("\"records\":2,"));
		String body = call("/chromosomesActiveList", "species_id", "" + sp);
		assertTrue(body.contains("\"records\":1,") && body.contains("[\"" + a + "\","));
		assertEquals("[{\"cell\":[\"" + a + "\",\"A" + u + "\"],\"id\":null}]", call("/chromosomes", "species_id", "" + sp));
		body = call("/chromosomeList", "species_id", "" + sp);
		assertTrue(body.contains("\"chromosome_id\":" + a + ",") && !body.contains("B" + u));
	}

	@Test
	public void editGeneAddsClassesGenesAndAlleles() throws Exception {
		// type_id 1 makes a gene class from a name alone, type_id 2 a gene on a chromosome within
		// a class, and type_id 3 an allele; gtype_id 2 attaches the allele to a parent gene
		// through ggene.
		long sp = species(), ch = chromosome(sp, "C" + u), gc = gene("type_id", "1", "gn.name", "K" + u);
		long gn = gene("type_id", "2", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "G" + u);
		long byGene = gene("type_id", "3", "gtype_id", "2", "ggene", "" + gn, "gn.name", "A" + u);
		// The allele gave no chromosome, yet it takes the parent gene's chromosome and stores the
		// gene as parent_id.
		assertEquals(ch + "," + gn, value("select chromosome_id||','||parent_id from HGP_Gene where gene_id=" + byGene));
		assertEquals(gn, edit("editGene", "oper", "edit", "id", "" + gn, "gn.name", "H" + u));
		assertEquals(gn, edit("editGene", "oper", "del", "id", "" + gn));
		// The row edited to name H and then deleted is still there, with action_off_id set.
		assertEquals("H" + u, value("select name from HGP_Gene where action_off_id is not null and gene_id=" + gn));
		// An allele whose parent gene is 0 is refused: row_id 0 and a non-empty message.
		String body = call("/editGene", "oper", "add", "type_id", "3", "gtype_id", "2", "ggene", "0", "gn.name", "X" + u);
		assertTrue(body, body.startsWith("{\"row_id\":0,") && !body.contains("\"message\":\"\""));
	}

	@Test
	public void geneClassListsCountGenesAndHideSuppressed() throws Exception {
		long sp = species(), ch = chromosome(sp, "C" + u), gc = gene("type_id", "1", "gn.name", "K" + u),
				off = gene("type_id", "1", "gn.name", "L" + u);
		gene("type_id", "2", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "G" + u);
		edit("editGene", "oper", "del", "id", "" + off);
		// Class K's row has 1 in its third cell, matching the one gene G added to it.
		assertTrue(call("/geneGlassList", "name", u).contains("[\"" + gc + "\",\"K" + u + "\",\"1\",\"0\","));
		// Both classes are counted here, including the suppressed L; the active list below keeps
		// only K.
		assertTrue(call("/geneGlassList", "name", u).contains("\"records\":2,"));
		assertTrue(call("/geneGlassActiveList", "name", u).contains("\"records\":1,"));
		String body = call("/geneClassList");
		assertTrue(body.contains("\"gene_id\":" + gc + ",") && !body.contains("L" + u));
	}

	/** The active gene and allele lists hide suppressed genes and alleles of an active chromosome. */
	@Test
	public void geneAndAlleleListsHideSuppressedRows() throws Exception {
		long sp = species(), ch = chromosome(sp, "C" + u), gc = gene("type_id", "1", "gn.name", "K" + u);
		long g1 = gene("type_id", "2", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "G1" + u),
				g2 = gene("type_id", "2", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "G2" + u);
		long a1 = gene("type_id", "3", "gtype_id", "1", "chromosome_id", "" + ch, "gclass", "" + gc, "gn.name", "A1" + u),
				a2 = gene("type_id", "3", "gtype_id", "2", "ggene", "" + g1, "gn.name", "A2" + u);
		edit("editGene", "oper", "del", "id", "" + g2);
		edit("editGene", "oper", "del", "id", "" + a1);
		String s = "" + sp;
		// The full gene list counts the suppressed G2; the active list keeps only G1 with its
		// chromosome and class names.
		assertTrue(call("/genesList", "species_id", s).contains("\"records\":2,"));
		String body = call("/genesActiveList", "species_id", s);
		assertTrue(body, body.contains("\"records\":1,") && body.contains("[\"" + g1 + "\",\"G1" + u + "\",\"C" + u + "\",\"K" + u + "\",\"1\","));
		assertTrue(call("/allelesList", "species_id", s).contains("\"records\":2,"));
		body = call("/allelesActiveList", "species_id", s);
		// a1 is suppressed, so only a2 stays active; a2 is reported with its chromosome and parent
		// gene G1 by name.
		assertTrue(body, body.contains("\"records\":1,") && body.contains("[\"" + a2 + "\",\"A2" + u + "\",\"C" + u + "\",\"\",\"true\",\"G1" + u + "\","));
		// Only a2 has G1 as its parent gene (a1 was added with gtype_id 1 and no ggene), so
		// filtering on ggene gives one row even in the full list.
		assertTrue(call("/allelesList", "species_id", s, "ggene", "" + g1).contains("\"records\":1,"));
		// The reply for the chromosome lists a2 with its parent gene's id and name and the
		// gtype_id 2 it was added with.
		assertEquals("[{\"cell\":[\"" + a2 + "\",\"A2" + u + "\",\"" + g1 + "\",\"G1" + u + "\",\"2\"],\"id\":null}]",
				call("/alleles", "chromosome_id", "" + ch));
		body = call("/geneClassGenesList", "species_id", s);
		assertTrue(body.contains("\"gene_id\":" + g1 + ",") && !body.contains("G2" + u));
	}

	@Test
	public void pickListsOfTheRecordForms() throws Exception {
		String body = call("/stateTypeMale");
		// The list for males includes Breeding and leaves out Pregnancy.
		assertTrue(body.contains("\"name\":\"Breeding\"") && !body.contains("Pregnancy"));
		assertTrue(call("/stateTypeList").contains("\"name\":\"Pregnancy\",\"species_id\":null,\"state_type_id\":3"));
		call("/genderAll");
		assertEquals("/WEB-INF/jsp/colony/genderAll.jsp", response.getForwardedUrl());
		assertTrue(call("/eventTypeAll").contains("{\"action\":\"animalBreeding\","));
		// The first action row pairs id 1 and "New record" with the addAnimalRecord action name.
		assertTrue(call("/animalActionsList").startsWith("[{\"cell\":[\"1\",\"New record\",\"\",\"addAnimalRecord\"]"));
		assertTrue(call("/groupParameters").contains("{\"cell\":[\"4\",\"Group ID\"],\"id\":null}]"));
	}
}
