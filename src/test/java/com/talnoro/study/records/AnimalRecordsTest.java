/*
 * Exercises the animal record actions of growth, from adding an animal through breeding,
 * pregnancy, delivery, weaning, transfer, release and death, plus the lookups, lists and pedigree
 * replies built on those rows. Every test starts with a fresh species, strain and cage written
 * straight to the database, all named from a per-test tag, and each animal's name is that tag plus
 * a short suffix, so id and state can find it by name alone. Helpers build on one another: breed
 * adds a female and a male and breeds them, pregnant then confirms the pregnancy, and deliver adds
 * pups to that litter. Success is recognised by an empty code in the reply; failures are checked
 * by the message text they return.
 */
package com.talnoro.study.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnoro.TestSupport;
import com.talnoro.base.Constants;

import javax.persistence.Query;

import org.junit.Before;
import org.junit.Test;

/** Growth's animal record jobs through struts-records.xml and the database (species, strain, cage made with SQL). */
public class AnimalRecordsTest extends TestSupport {

	/**
	 * Every successful action reply in these tests contains an empty code.
	 */
	private static final String DONE = "\"code\":\"\"";
	/**
	 * tag is unique per test run; strain and cage are the names derived from it, which the record
	 * forms look up by name.
	 */
	private String tag, strain, cage;
	private long species, cageId;

	@Before
	public void colony() throws Exception {
		signIn();
		tag = "R" + System.nanoTime();
		// Species and cage are given laboratory 1; openAnimalRecord's test depends on that when it
		// switches the session to laboratory 2.
		species = insert("insert into HGP_Species (action_id, name, task_id, laboratory_id) values (1, ?, 1, 1) returning species_id", tag);
		strain = "S" + tag;
		insert("insert into HGP_Strain (action_id, name, species_id) values (1, ?, ?) returning strain_id", strain, species);
		cage = "C" + tag;
		cageId = insert("insert into HGP_Cage (action_id, name, location, laboratory_id) values (1, ?, 'Room', 1) returning cage_id", cage);
	}

	/**
	 * Runs a native INSERT ... RETURNING in its own transaction and returns the generated key;
	 * parameters are bound by 1-based position in the order given.
	 */
	private long insert(String sql, Object... values) {
		entityManager().getTransaction().begin();
		Query query = entityManager().createNativeQuery(sql);
		for (int i = 0; i < values.length; i++)
			query.setParameter(i + 1, values[i]);
		// The RETURNING clause makes the insert yield one row, so getSingleResult reads the new
		// id.
		long id = ((Number) query.getSingleResult()).longValue();
		entityManager().getTransaction().commit();
		return id;
	}

	/** The value of a one-value SQL query, as text ("" when no row). */
	private String value(String sql, Object... values) {
		Query query = entityManager().createNativeQuery(sql);
		for (int i = 0; i < values.length; i++)
			query.setParameter(i + 1, values[i]);
		// getResultList rather than getSingleResult, so a missing row gives "" instead of an
		// exception; that is how tests check that nothing was saved.
		java.util.List<?> rows = query.getResultList();
		return rows.isEmpty() ? "" : String.valueOf(rows.get(0));
	}

	private String id(String name) {
		// Animals are stored with the tag prepended, so "F" here finds the row named tag + "F".
		return value("select animal_id from HGP_Animal where name = ?", tag + name);
	}

	private String state(String name) {
		// The state comes from V_Animal; in these tests a new animal reads 1, after breeding 2,
		// after a confirmed pregnancy 3, after delivery 4 and after death 5.
		return value("select state_type_id from V_Animal where name = ?", tag + name);
	}

	/**
	 * Posts addAnimalRecord with a full default form, letting more override or add fields as name
	 * and value pairs; in these tests gender 70 is used for females and 77 for males.
	 */
	private String add(String name, String gender, String... more) throws Exception {
		String[] p = { "recordSpecies", "" + species, "recordStrain", strain, "animalID", tag + name, "someID", "x" + name,
				"gender", gender, "dob", "2026-01-01", "event_date", "2026-01-01", "comment", "new", "recordMother", "",
				"recordFather", "", "recordCageName", cage };
		// A LinkedHashMap lets a key in more replace its default in place; for example add("C",
		// "77", "recordCageName", "") sends an empty cage name where the default cage would go.
		java.util.Map<String, String> all = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i < p.length; i += 2)
			all.put(p[i], p[i + 1]);
		for (int i = 0; i < more.length; i += 2)
			all.put(more[i], more[i + 1]);
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (java.util.Map.Entry<String, String> e : all.entrySet()) {
			list.add(e.getKey());
			list.add(e.getValue());
		}
		// The map is flattened back into alternating names and values, which is the form call
		// takes.
		return call("/addAnimalRecord", list.toArray(new String[0]));
	}

	/** A female F and a male M bred into litter L. */
	private void breed() throws Exception {
		add("F", "70");
		add("M", "77");
		// Breeding passes the parents by their ids, not names, together with the cage id, and
		// names the new litter tag + "L".
		assertTrue(call("/animalBreeding", "breedingID", tag + "L", "someID", "l", "value_recordMother", id("F"),
				"value_recordFather", id("M"), "recordCage_id", "" + cageId, "event_date", "2026-02-01", "comment", "b").contains(DONE));
	}

	private void pregnant() throws Exception {
		breed();
		// Confirming needs the female's id only; the litter is the one breed just made.
		assertTrue(call("/confirmPregnancy", "id", id("F"), "event_date", "2026-02-10", "comment", "p").contains(DONE));
	}

	private String deliver(String name, String gender) throws Exception {
		// Pups are added through the litter named by breed, so they pick up the litter's parents.
		return call("/addDeliveryRecord", "recordLitter", tag + "L", "recordSpecies", "" + species, "recordStrain", strain,
				"animalID", tag + name, "someID", name, "gender", gender, "dob", "2026-03-01", "comment", "d", "recordCage_id", "" + cageId);
	}

	/** Shows a page, then clears the page it records as last visited (LoginTest expects the default one). */
	private String page(String uri) throws Exception {
		// The finally block clears lastVisited for user 1 even when call throws, so a failed page
		// test still restores the sign-in page.
		try {
			call(uri);
			return response.getForwardedUrl();
		} finally {
			entityManager().getTransaction().begin();
			entityManager().createNativeQuery("update USE_UserCategoryDivision set lastVisited = null where user_id = 1").executeUpdate();
			entityManager().getTransaction().commit();
		}
	}

	@Test
	public void animalRecordsPage() throws Exception {
		assertEquals("/WEB-INF/jsp/records/animalRecords.jsp", page("/animalRecords"));
	}

	@Test
	public void animalActionsPage() throws Exception {
		assertEquals("/WEB-INF/jsp/study/animalActions.jsp", page("/animalActions"));
	}

	@Test
	public void addAnimalRecord() throws Exception {
		assertTrue(add("F", "70").contains(DONE));
		// A new record starts in state 1 and is placed in the default cage through an active
		// transfer row.
		assertEquals("1", state("F"));
		assertEquals("" + cageId, value("select cage_id from HGP_Transfer where animal_id = ? and action_off_id is null", Long.valueOf(id("F"))));
		// recorded as a New record event (Growth.addAnimalRecord passed 4, Transfer)
		assertEquals("1", value("select event_type_id from HGP_Event where animal_id = ?", Long.valueOf(id("F"))));
		// Clearing the cage name is rejected even when a mother is given.
		assertTrue(add("C", "77", "recordMother", tag + "F", "recordCageName", "").contains("Please select a cage or a new cage from Inventory."));
	}

	@Test
	public void addAnimalRecordMistakes() throws Exception {
		// A strain name that does not exist is reported before any cage check.
		assertTrue(call("/addAnimalRecord", "recordSpecies", "" + species, "recordStrain", "none" + tag, "animalID", tag + "X",
				"recordMother", "", "recordFather", "").contains("Please select Strain"));
		assertTrue(add("X", "70", "recordCageName", "").contains("Please select a cage or a new cage from Inventory."));
		assertTrue(add("X", "70", "recordCageName", "none" + tag).contains("Please select a cage or a new cage from Inventory."));
		// None of the three refused forms left an animal row behind.
		assertEquals("", id("X"));
		// a new cage from an inventory item takes one from stock; none left rolls the record back
		long item = insert("insert into INV_Item (action_id, amount) values (1, 1) returning item_id");
		assertTrue(add("Y", "70", "recordCageItem_id", "" + item, "recordCageName", "N" + tag, "recordCageLocation", "R").contains(DONE));
		// The single item in stock was used up by the new cage for Y.
		assertEquals("0", value("select amount from INV_Item where item_id = ?", item));
		// With the amount now 0, the same item is refused, and no row for Z remains.
		assertTrue(add("Z", "70", "recordCageItem_id", "" + item, "recordCageName", "Z" + tag).contains("more than available"));
		assertEquals("", id("Z"));
		// parents are found by name
		add("M", "77");
		// The parents are given as names, not ids, and stored as the child's mother_id and
		// father_id.
		add("C", "70", "recordMother", tag + "Y", "recordFather", tag + "M");
		assertEquals(id("Y") + id("M"), value("select mother_id || '' || father_id from HGP_Animal where name = ?", tag + "C"));
	}

	@Test
	public void checkNewAnimalID() throws Exception {
		add("F", "70");
		assertEquals(id("F"), call("/checkNewAnimalID", "name", tag + "F"));
		// An unused name gives "0".
		assertEquals("0", call("/checkNewAnimalID", "name", tag + "none"));
	}

	@Test
	public void checkExistingAnimalID() throws Exception {
		add("F", "70");
		add("M", "77");
		// With F as the animal being edited, another animal's name returns that animal's id, while
		// F's own name returns "0".
		assertEquals(id("M"), call("/checkExistingAnimalID", "animal_id", id("F"), "name", tag + "M"));
		assertEquals("0", call("/checkExistingAnimalID", "animal_id", id("F"), "name", tag + "F"));
	}

	@Test
	public void checkAnimalID() throws Exception {
		add("M", "77");
		assertEquals(id("M"), call("/checkAnimalID", "name", tag + "M", "species_id", "" + species, "gender", "77", "state", "1"));
		// The gender must match: M is male, so asking for 70 gives "0"; asking for state 2 gives
		// "0" because M is still in state 1.
		assertEquals("0", call("/checkAnimalID", "name", tag + "M", "species_id", "" + species, "gender", "70"));
		assertEquals("0", call("/checkAnimalID", "name", tag + "M", "species_id", "" + species, "gender", "77", "state", "2"));
	}

	@Test
	public void searchAnimal() throws Exception {
		add("F1", "70");
		add("F2", "70");
		add("M", "77");
		String body = call("/searchAnimal", "term", tag, "species_id", "" + species, "gender", "70");
		// The gender filter keeps both females and drops the male, though all three names share
		// the tag.
		assertTrue(body.contains(tag + "F1") && body.contains(tag + "F2") && !body.contains(tag + "M"));
		// No animal is pregnant yet, so filtering on state 3 returns an empty array.
		assertEquals("[]", call("/searchAnimal", "term", tag, "species_id", "" + species, "gender", "70", "state", "3"));
	}

	@Test
	public void animalBreeding() throws Exception {
		breed();
		// Breeding moves both parents to state 2 and records the new litter as the mother's
		// last_litter_id.
		assertEquals("2", state("F"));
		assertEquals("2", state("M"));
		assertEquals(value("select litter_id from HGP_Litter where name = ?", tag + "L"),
				value("select last_litter_id from HGP_Animal where name = ?", tag + "F"));
		// Breeding with an empty cage name and no cage id is refused.
		assertTrue(call("/animalBreeding", "breedingID", tag + "L2", "value_recordMother", id("F"), "value_recordFather", id("M"),
				"recordCageName", "", "event_date", "2026-02-01").contains("Please select a cage"));
	}

	@Test
	public void checkNewBreedingID() throws Exception {
		breed();
		assertEquals(value("select litter_id from HGP_Litter where name = ?", tag + "L"), call("/checkNewBreedingID", "name", tag + "L"));
		assertEquals("0", call("/checkNewBreedingID", "name", tag + "none"));
	}

	@Test
	public void checkBreedingID() throws Exception {
		breed();
		// A litter that is only bred is not found here; it returns its id only after the pregnancy
		// is confirmed.
		assertEquals("0", call("/checkBreedingID", "name", tag + "L", "species_id", "" + species));
		call("/confirmPregnancy", "id", id("F"), "event_date", "2026-02-10", "comment", "p");
		assertEquals(value("select litter_id from HGP_Litter where name = ?", tag + "L"), call("/checkBreedingID", "name", tag + "L", "species_id", "" + species));
	}

	@Test
	public void searchLitter() throws Exception {
		pregnant();
		assertTrue(call("/searchLitter", "term", tag, "species_id", "" + species).contains("\"label\":\"" + tag + "L\""));
	}

	@Test
	public void litterList() throws Exception {
		breed();
		String body = call("/litterList", "name", tag + "L", "sidx", "name", "sord", "desc");
		assertTrue(body.contains("\"records\":1") && body.contains(tag + "F") && body.contains(tag + "M"));
		// The litter is only bred, so filtering on state 3 returns no rows.
		assertTrue(call("/litterList", "name", tag + "L", "state", "3").contains("\"rows\":[]"));
	}

	/** With a state, litterList counts only the mothers' current litters, as it lists them (Growth.litterList count mend). */
	@Test
	public void litterListCountsCurrentLitters() throws Exception {
		pregnant();
		// The first litter is ended, then F is bred again into L2 and its pregnancy confirmed, so
		// she has two litters, one of them current.
		call("/terminatePregnancy", "id", id("F"), "event_date", "2026-02-20", "comment", "t");
		call("/animalBreeding", "breedingID", tag + "L2", "value_recordMother", id("F"), "value_recordFather", id("M"),
				"recordCage_id", "" + cageId, "event_date", "2026-03-01", "comment", "b");
		call("/confirmPregnancy", "id", id("F"), "event_date", "2026-03-10", "comment", "p");
		String body = call("/litterList", "mother", tag + "F", "state", "3");
		// With state 3 only the current litter L2 is counted; without a state both litters are.
		assertTrue(body.contains("\"records\":1") && body.contains(tag + "L2"));
		assertTrue(call("/litterList", "mother", tag + "F").contains("\"records\":2"));
	}

	@Test
	public void confirmPregnancy() throws Exception {
		pregnant();
		assertEquals("3", state("F"));
		// Two litter events exist: one from breeding and one from the confirmation.
		assertEquals("2", value("select count(*) from HGP_LitterEvent le, HGP_Litter l where le.litter_id = l.litter_id and l.name = ?", tag + "L"));
	}

	@Test
	public void terminatePregnancy() throws Exception {
		pregnant();
		assertTrue(call("/terminatePregnancy", "id", id("F"), "event_date", "2026-02-20", "comment", "t").contains(DONE));
		assertEquals("1", state("F"));
		// coalesce turns a missing last_litter_id into the text null, so the check shows
		// terminating clears the mother's link to the litter.
		assertEquals("null", value("select coalesce(cast(last_litter_id as text), 'null') from HGP_Animal where name = ?", tag + "F"));
	}

	@Test
	public void addDeliveryRecord() throws Exception {
		pregnant();
		assertTrue(deliver("P1", "70").contains(DONE));
		// A delivered pup and its mother are both in state 4 afterwards.
		assertEquals("4", state("P1"));
		assertEquals("4", state("F"));
		// The pup was given no parents directly; they come from litter L.
		assertEquals(id("F") + id("M"), value("select mother_id || '' || father_id from HGP_Animal where name = ?", tag + "P1"));
		// An unknown litter name is refused before the other fields are read.
		assertTrue(call("/addDeliveryRecord", "recordLitter", "none" + tag, "recordSpecies", "" + species).contains("Please select Litter"));
	}

	/** The first birth is linked to the pregnant mother's litter (StructureImpl.addAnimalRecord mend). */
	@Test
	public void deliveryIsLinkedToTheMothersLitter() throws Exception {
		pregnant();
		deliver("P1", "70");
		// Exactly one active litter event of type 5 links the first pup's birth to litter L.
		assertEquals("1", value("select count(*) from HGP_LitterEvent le, HGP_Event e, HGP_Litter l where le.event_id = e.event_id "
				+ "and le.litter_id = l.litter_id and l.name = ? and e.event_type_id = 5 and le.action_off_id is null", tag + "L"));
	}

	@Test
	public void weanAnimals() throws Exception {
		pregnant();
		deliver("P1", "70");
		deliver("P2", "77");
		assertTrue(call("/weanAnimals", "recordLitter", tag + "L", "event_date", "2026-04-01", "comment", "w").contains(DONE));
		// Weaning returns both pups and the mother to state 1.
		assertEquals("1", state("P1"));
		assertEquals("1", state("P2"));
		assertEquals("1", state("F"));
		assertTrue(call("/weanAnimals", "recordLitter", "none" + tag, "event_date", "2026-04-01").contains("Please select Litter"));
	}

	/** A pup that died before weaning stays dead (StructureImpl.weanAnimals mend). */
	@Test
	public void weaningLeavesDeadPups() throws Exception {
		pregnant();
		deliver("P1", "70");
		deliver("P2", "77");
		// P2 dies before weaning, so weaning the litter must leave it in state 5 while P1 moves to
		// state 1.
		call("/confirmDeath", "id", id("P2"), "event_date", "2026-03-05", "comment", "d");
		call("/weanAnimals", "recordLitter", tag + "L", "event_date", "2026-04-01", "comment", "w");
		assertEquals("1", state("P1"));
		assertEquals("5", state("P2"));
	}

	@Test
	public void transferAnimal() throws Exception {
		add("A", "70");
		add("B", "77");
		long other = insert("insert into HGP_Cage (action_id, name, location, laboratory_id) values (1, ?, 'Room', 1) returning cage_id", "D" + tag);
		// Several animals are moved at once by giving their ids separated by a comma; the target
		// cage is found by name.
		assertTrue(call("/transferAnimal", "id", id("A") + "," + id("B"), "recordCageName", "D" + tag, "event_date", "2026-02-01", "comment", "t").contains(DONE));
		// Both animals now have an active transfer row in the new cage.
		assertEquals("2", value("select count(*) from HGP_Transfer where cage_id = ? and action_off_id is null", other));
		assertTrue(call("/transferAnimal", "id", id("A"), "recordCageName", "", "event_date", "2026-02-01").contains("Please select a cage"));
	}

	@Test
	public void releaseAnimal() throws Exception {
		breed();
		assertTrue(call("/releaseAnimal", "id", id("F") + "," + id("M"), "recordCage_id", "" + cageId, "event_date", "2026-03-01", "comment", "r").contains(DONE));
		assertEquals("1", state("F"));
		assertEquals("1", state("M"));
		// One event of type 3 is written for each released animal, so two for F and M.
		assertEquals("2", value("select count(*) from HGP_Event e, HGP_Animal a where e.animal_id = a.animal_id and a.name like ? and e.event_type_id = 3", tag + "%"));
	}

	@Test
	public void confirmDeath() throws Exception {
		add("A", "70");
		assertTrue(call("/confirmDeath", "id", id("A"), "event_date", "2026-02-01", "comment", "d").contains(DONE));
		assertEquals("5", state("A"));
		assertEquals("2026-02-01", value("select to_char(date_of_death, 'YYYY-MM-DD') from HGP_Animal where name = ?", tag + "A"));
		// A dead animal has no active transfer left, so it is no longer placed in any cage.
		assertEquals("0", value("select count(*) from HGP_Transfer where animal_id = ? and action_off_id is null", Long.valueOf(id("A"))));
	}

	@Test
	public void animalsList() throws Exception {
		pregnant();
		deliver("P1", "70");
		String body = call("/animalsList", "species", "" + species, "sidx", "name", "gender", "70");
		// Gender 70 keeps the mother F and the female pup P1.
		assertTrue(body.contains("\"records\":2") && body.contains(tag + "F") && body.contains(tag + "P1"));
		// The move filter 3,4 leaves two of the three animals of the species.
		assertTrue(call("/animalsList", "species", "" + species, "move", "3,4").contains("\"records\":2"));
		// with animal_id: the animal and its ancestors
		body = call("/animalsList", "animal_id", id("P1"));
		// Given an animal_id, the list holds P1 and both of its parents, three rows in all.
		assertTrue(body.contains("\"records\":3") && body.contains(tag + "M"));
	}

	@Test
	public void openAnimalRecord() throws Exception {
		pregnant();
		deliver("P1", "70");
		String body = call("/openAnimalRecord", "animal_id", id("P1"));
		// The record lists mother, father, litter, the Nursing state and the cage in that order.
		assertTrue(body.contains(tag + "F\",\"" + tag + "M\",\"" + tag + "L\",\"Nursing\",\"" + cage));
		// not from another laboratory
		request.getSession().setAttribute(Constants.UserLaboratory, 2L);
		// The animal's rows carry laboratory 1, so with laboratory 2 in the session the reply is
		// an empty array.
		assertEquals("[]", call("/openAnimalRecord", "animal_id", id("P1")));
	}

	@Test
	public void parentsList() throws Exception {
		add("F", "70");
		add("M", "77");
		String body = call("/parentsList", "species_id", "" + species, "gender", "77", "cage", cage);
		// Only the male in the named cage matches, though F shares the same cage.
		assertTrue(body.contains("\"records\":1") && body.contains(tag + "M"));
	}

	@Test
	public void eventsList() throws Exception {
		pregnant();
		String litter = value("select litter_id from HGP_Litter where name = ?", tag + "L");
		String body = call("/eventsList", "litter_id", litter, "sidx", "event_date");
		// Sorting on event_date puts the breeding event before the pregnancy event of the same
		// litter.
		assertTrue(body.contains("\"records\":2") && body.indexOf("Breed") < body.indexOf("Pregnancy"));
		assertTrue(call("/eventsList", "species", "" + species, "event_type", "9").contains("\"records\":0"));
	}

	private long weight() {
		// Adds a column style named Weight; tests then send its value as value_add_ followed by
		// the new columnstyle_id.
		return insert("insert into USE_ColumnStyle (action_id, columntype_id, name, required, structure_id) values (1, 1, 'Weight', false, 1) returning columnstyle_id");
	}

	@Test
	public void editAnimalRecord() throws Exception {
		add("A", "70");
		long style = weight();
		String animal = id("A");
		assertTrue(call("/editAnimalRecord", "animal_id", animal, "animalID", tag + "B", "someID", "b", "value_add_" + style, "12").contains(DONE));
		// Renaming A to B keeps the same animal_id; the old name stays in HGP_HAnimal.
		assertEquals(animal, id("B"));
		assertEquals("12", value("select value from V_Values where structure_id = ? and columnstyle_id = ?", Long.valueOf(animal), style));
		assertEquals(tag + "A", value("select name from HGP_HAnimal where animal_id = ?", Long.valueOf(animal)));
	}

	@Test
	public void editAnimalRecordId() throws Exception {
		add("A", "70");
		String animal = id("A");
		assertTrue(call("/editAnimalRecordId", "animal_id", animal, "animalID", tag + "B", "someID", "b").contains(DONE));
		assertEquals(animal, id("B"));
		// An animal_id of 0 does not succeed.
		assertFalse(call("/editAnimalRecordId", "animal_id", "0", "animalID", tag + "C").contains(DONE));
	}

	@Test
	public void editAnimalRecordSigns() throws Exception {
		add("A", "70");
		long style = weight();
		Long animal = Long.valueOf(id("A"));
		// The first call stores 12; the second, with 13, must replace it, so V_Values reads 13.
		call("/editAnimalRecordSigns", "animal_id", "" + animal, "value_add_" + style, "12");
		assertTrue(call("/editAnimalRecordSigns", "animal_id", "" + animal, "value_add_" + style, "13").contains(DONE));
		assertEquals("13", value("select value from V_Values where structure_id = ? and columnstyle_id = ?", animal, style));
	}

	@Test
	public void pedigreeLayout() throws Exception {
		pregnant();
		deliver("P1", "70");
		String body = call("/pedigreeLayout", "animal_id", id("P1"));
		// The layout is nested: the pup's object holds its mother's object, and the father's name
		// also appears.
		assertTrue(body.startsWith("{\"animal_id\":" + id("P1")));
		assertTrue(body.contains("\"mother\":{\"animal_id\":" + id("F")) && body.contains("\"name\":\"" + tag + "M\""));
	}

	@Test
	public void pedigreeGraph() throws Exception {
		pregnant();
		deliver("P1", "70");
		String body = call("/pedigreeGraph", "animal_id", id("P1"));
		assertTrue(body.contains("\"parent_id\":" + id("F") + ",\"structure_id\":" + id("P1")));
		assertTrue(body.contains("\"parent_id\":" + id("M") + ",\"structure_id\":" + id("P1")));
		// Each parent link appears as a pair of parent_id and structure_id, and a parent with no
		// parents of its own, such as M, appears with parent_id 0.
		assertTrue(body.contains("\"parent_id\":0,\"structure_id\":" + id("M")));
	}

	@Test
	public void aChangeClosesOnlyTheCurrentStateAndCage() throws Exception {
		pregnant();
		call("/transferAnimal", "id", id("F"), "recordCageName", cage, "event_date", "2026-02-11", "comment", "t");
		Long f = Long.valueOf(id("F"));
		// count(distinct) skips nulls, so the still-open row is not counted; F's state went 1 to 2
		// to 3, and each step closed one earlier row under its own action, giving 2.
		assertEquals("2", value("select count(distinct action_off_id) from HGP_State where animal_id = ?", f));
		assertEquals("2", value("select count(distinct action_off_id) from HGP_Transfer where animal_id = ?", f));
	}
}
