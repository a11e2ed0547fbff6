/*
 * Reads an uploaded comma-separated file of animal records, checks each row against the
 * laboratory's species, strains, cages and existing animals, and passes the checked set to the
 * structure service to save. parseRecords notes the upload's name, type and size in uploadInfo and
 * calls process, which fills the records, parents, children and strains maps row by row. After the
 * last row, process checks that every named parent exists, that parent genders fit, and that no
 * animal is its own ancestor or descendant. The first problem found sets a message with its line
 * number in uploadInfo and ends processing before the save call.
 */
package com.talnoro.study.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.base.Util;
import com.talnoro.study.model.Animal;
import com.talnoro.study.model.Cage;
import com.talnoro.study.model.Species;
import com.talnoro.study.model.Strain;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

/**
 * The lookup maps are instance fields that the shown code never clears, so one instance holds the
 * state of one upload.
 */
public class Parse extends Base implements Action {
    public String execute() {
	return "success";
    }
    /**
     * Always returns "success"; the outcome is reported only through uploadInfo's code. With no
     * file, uploadInfo is left as it was.
     */
    public String parseRecords() {
	if (upload_file == null) return "success";
	uploadInfo = new UploadInfo();
	uploadInfo.setName(upload_fileFileName);
	uploadInfo.setType(upload_fileContentType);
	uploadInfo.setSize(upload_file.length());
	process(upload_file);
	return "success";
    }
    /**
     * Parent name from the Mother or Father column to an Animal: the database row if one exists,
     * otherwise a new object with only gender and line set and no animal_id.
     */
    private Map<String, Animal> parents = new HashMap();
    /**
     * Only the first mention of a name is looked up; later calls for a name already in the map
     * return true at once.
     */
    private boolean addParents(String animal, Long gender, int line) {
	Animal a = parents.get(animal);
	if (a == null) {
	    Query q = structureService.getEntityManager().createQuery("from Animal a where a.laboratory_id="
				+ getUserLaboratory()
				+ " and a.name=:name");
	    q.setParameter("name", animal);
	    if (q.getResultList().isEmpty()) {
		a = new Animal();
		a.setGender(gender);
	    } else {
		a = (Animal) q.getResultList().get(0);
		// A database animal named in the Mother column must be stored with 70, and one in the
		// Father column with 77.
		if (!a.getGender().equals(gender)) return false;
	    }
	    // The first row that named this parent, used in the "not found" message after all rows are
	    // read.
	    a.setLine(line);
	    parents.put(animal, a);
	}
	return true;
    }
    /**
     * Parent name to the ids of rows naming it as mother or father; rows with an empty parent
     * column are listed under the empty name.
     */
    private Map<String, List<String>> children = new HashMap();
    // (name, descendant) pairs already searched, so a cycle in the file cannot make the search endless
    private Set<List<String>> searchedChildren = new HashSet();
    /**
     * Searches childNames and their descendants depth-first and returns the first one equal to name. A
     * match means an animal's own parent is also its descendant.
     */
    private String childrenRecursion(String name, List<String> childNames) {
	if (name == null || childNames == null) return null;
	for (String s : childNames) {
	    if (name.equals(s)) return s;
	    // The pair is recorded before descending, so a pair met again yields null for that branch.
	    s = searchedChildren.add(Arrays.asList(name, s)) ? childrenRecursion(name, children.get(s)) : null;
	    if (s != null) return s;
	}
	return null;
    }
    private Map<String, Animal> records = new HashMap();
    // (child, ancestor) pairs already searched, so a cycle in the file cannot make the search endless
    private Set<List<String>> searchedParents = new HashSet();
    /**
     * Follows mothers first, then fathers, through the records field and returns child if it is
     * reached as its own ancestor. It returns null at a name with no entry or one already searched.
     */
    private String parentRecursion(String child, String parent) {
	if (parent == null) return null;
	if (child.equals(parent)) return parent;
	Animal a = records.get(parent);
	// Set.add returns false for a pair already searched, which stops the walk.
	if (a == null || !searchedParents.add(Arrays.asList(child, parent))) return null;
	parent = parentRecursion(child, a.getMother());
	if (parent != null) return parent;
	return parentRecursion(child, a.getFather());
    }
    /**
     * Count of fixed leading columns; any further fields are custom values.
     */
    private static final int COLUMNS = 11;
    public UploadInfo uploadInfo;
    private void process(File file) {
	List<Long> columns = new ArrayList();
	Map<String, Long> columnNames = new HashMap();
	Query q;
	Species s;
	Strain t;
	Cage c;
	ResultSet rs;
	Map<String, Long> species = new HashMap();
	Map<String, Strain> strains = new HashMap();
	Map<String, Long> cages = new HashMap();
	CSVReader reader = null;
	String[] nextLine = {};
	int lineNumber = 0;
	try {
	    // With a custom structure, its column styles with no action_off_id are loaded in pos_x
	    // order; without a header row, custom fields must follow that order.
	    if (custom_task > 0) {
		rs = structureService.query("select cs.columnstyle_id,cs.name,cs.units from USE_ColumnStyle cs where cs.structure_id="
			+ custom_task
			+ " and cs.action_off_id is null "
			+ "order by cs.pos_x");
		// A null result ends processing without setting a message.
		if (rs == null) return;
		while (rs.next()) {
		    Long id = rs.getLong("columnstyle_id");
		    String name = rs.getString("name");
		    columns.add(id);
		    columnNames.put(name, id);
		}
	    }
	    reader = new CSVReader(new FileReader(file), ',');
	    while ((nextLine = reader.readNext()) != null) {
		// The header row remaps custom columns by name, so the file may order them freely; an
		// unknown name reports a 1-based column, for example index 11 gives "Column 12".
		if (file_header == 1 && lineNumber == 0) {
		    if (custom_task > 0) {
			columns.clear();
			for (int i = COLUMNS; i < nextLine.length; i ++) {
			    Long columnstyle_id = columnNames.get(nextLine[i].trim());
			    if (columnstyle_id == null) {
				uploadInfo.setCode("Custom parameter " + nextLine[i] + " was not found. Column " + (i + 1));
				return;
			    }
			    columns.add(columnstyle_id);
			}
		    }
		    lineNumber ++;
		    continue;
		}
		// For example, with three custom columns each row must have 14 fields.
		if (nextLine.length != COLUMNS + columns.size()) {
		    uploadInfo.setCode("Incorrect number of columns. Line " + ( lineNumber + 1));
		    return;
		}
		String id			= nextLine[0]; 
		String some_id			= nextLine[1]; 
		String gender			= nextLine[2]; 
		String species_name		= nextLine[3]; 
		String strain_name		= nextLine[4]; 
		String mother			= nextLine[5]; 
		String father			= nextLine[6]; 
		String date_of_birth		= nextLine[7];
		String date_of_death		= nextLine[8];
		String cage_name		= nextLine[9];
		String transfer_date		= nextLine[10];
		if (id.equals("")) {
		    uploadInfo.setCode("Empty Animal ID. Line " + (lineNumber + 1));
		    return;
		}
		if (!gender.equalsIgnoreCase("Male") && !gender.equalsIgnoreCase("Female")) {
		    uploadInfo.setCode("Gender should be Male or Female. Line " + (lineNumber + 1));
		    return;
		}
		if (species_name.equals("")) {
		    uploadInfo.setCode("Empty species. Line " + (lineNumber + 1));
		    return;
		}
		// Species ids are cached by name, so each species is queried once per upload.
		Long species_id = species.get(species_name);
		if (species_id == null) {
		    q = structureService.getEntityManager().createQuery("from Species s where s.laboratory_id="
					+ getUserLaboratory()
					+ " and s.name=:name");
		    q.setParameter("name", species_name);
		    if (q.getResultList().isEmpty()) {
			uploadInfo.setCode("Species " + species_name + " was not found in the database. Line " + (lineNumber + 1));
			return;
		    } else {
			s = (Species) q.getResultList().get(0);
			species.put(species_name, s.getSpecies_id());
			species_id = s.getSpecies_id();
		    }
		}
		if (strain_name.equals("")) {
		    uploadInfo.setCode("Empty strain, set Unknown. Line " + (lineNumber + 1));
		    return;
		}
		// Strains are cached by name alone, and the lookup uses the species of the first row
		// naming it; an unknown strain becomes a new unsaved Strain passed on to the service.
		t = strains.get(strain_name);
		if (t == null) {
		    q = structureService.getEntityManager().createQuery("from Strain s where s.species_id="
				+ species_id
				+ " and s.name=:name");
		    q.setParameter("name", strain_name);
		    if (q.getResultList().isEmpty()) {
			t = new Strain();
			t.setSpecies_id(species_id);
			t.setName(strain_name);
		    } else {
			t = (Strain) q.getResultList().get(0);
		    }
		    strains.put(strain_name, t);
		}
// cage can be empty
		Long cage_id = null;
		// A cage is optional, but a named cage must already exist.
		if (!cage_name.equals("")) {
		    cage_id = cages.get(cage_name);
		    if (cage_id == null) {
			q = structureService.getEntityManager().createQuery("from Cage c where c.laboratory_id="
					+ getUserLaboratory()
					+ " and c.name=:name");
			q.setParameter("name", cage_name);
			if (q.getResultList().isEmpty()) {
			    uploadInfo.setCode("Cage " + cage_name + " was not found in the database. Line " + (lineNumber + 1));
			    return;
			} else {
			    c = (Cage) q.getResultList().get(0);
			    cages.put(cage_name, c.getCage_id());
			    cage_id = c.getCage_id();
			}
		    }
		}
		// Mothers are registered with 70 and fathers with 77, matching the Female and Male codes
		// set below.
		if (!mother.equals("") && !addParents(mother, 70L, lineNumber + 1)) {
		    uploadInfo.setCode("Incorrect Mother field gender. Line " + (lineNumber + 1));
		    return;
		}
		if (!father.equals("") && !addParents(father, 77L, lineNumber + 1)) {
		    uploadInfo.setCode("Incorrect Father field gender. Line " + (lineNumber + 1));
		    return;
		}
		// An id may appear only once in the file and must not already exist in the database.
		if (records.get(id) != null) {
		    uploadInfo.setCode("Repeating records " + id + " found in the file. Line " + (lineNumber + 1));
		    return;
		}
		q = structureService.getEntityManager().createQuery("from Animal a where a.laboratory_id="
				+ getUserLaboratory()
				+ " and a.name=:name");
		q.setParameter("name", id);
		if (!q.getResultList().isEmpty()) {
		    uploadInfo.setCode("Record " + id + " already loaded in the database. Line " + (lineNumber + 1));
		    return;
		}
		Animal a = new Animal();
		a.setName(id);
		a.setSome_id(some_id);
		a.setGender(gender.equalsIgnoreCase("Male") ? 77L : 70L);
		if (!date_of_birth.equals("")) a.setDate_of_birth(date_of_birth);
		// A ParseException raised in the try block is reported as a date format error on the
		// current line.
		if (!date_of_death.equals("")) a.setDate_of_death(Util.setSimpleDateFormat(date_of_death));
		a.setSpecies_id(species_id);
		a.setLaboratory_id(getUserLaboratory());
		a.setStrain(strain_name);
		// A transfer date is kept only when a cage is given.
		if (cage_id != null) {
		    a.setCage_id(cage_id);
		    if (!transfer_date.equals("")) a.setTransfer_date(transfer_date);
		}
		if (!mother.equals("")) a.setMother(mother);
		if (!father.equals("")) a.setFather(father);
		a.setLine(lineNumber + 1);
		// Each row is listed under both parent names so childrenRecursion can walk from a parent
		// down to its descendants.
		List<String> subchildren = children.get(mother);
		if (subchildren == null) {
		    subchildren = new ArrayList();
		    children.put(mother, subchildren);
		}
		subchildren.add(id);
		subchildren = children.get(father);
		if (subchildren == null) {
		    subchildren = new ArrayList();
		    children.put(father, subchildren);
		}
		subchildren.add(id);
		// Custom values are stored in file order, which lines up with the order of ids in columns.
		if (custom_task > 0) {
		    a.setCustom_values(new ArrayList());
		    for (int i = COLUMNS; i < nextLine.length; i ++) {
			a.getCustom_values().add(nextLine[i]);
		    }
		}
		records.put(id, a);
		lineNumber ++;
	    }
	    // A parent without an animal_id came from no database row, so it must appear as a row in
	    // this file.
	    for (Map.Entry<String, Animal> m : parents.entrySet()) {
		String animal = m.getKey();
		Animal a = m.getValue();
		if (a.getAnimal_id() == null && records.get(animal) == null) {
		    uploadInfo.setCode("Parent animal record " + animal + " was not found in the file or database. Line " + a.getLine());
		    return;
		}
	    }
	    // Parents that are rows in the file had their gender set by addParents, not read from the
	    // file, so their own Gender column is checked here.
	    for (Map.Entry<String, Animal> m : records.entrySet()) {
		String animal = m.getKey();
		Animal a = m.getValue();
		if (a.getMother() != null) {
		    Animal mother = records.get(a.getMother());
		    if (mother != null && !mother.getGender().equals(70L)) {
			uploadInfo.setCode("Incorrect Mother field gender. Line " + a.getLine());
			return;
		    }
		}
		if (a.getFather() != null) {
		    Animal father = records.get(a.getFather());
		    if (father != null && !father.getGender().equals(77L)) {
			uploadInfo.setCode("Incorrect Father field gender. Line " + a.getLine());
			return;
		    }
		}
		List<String> subchildren = children.get(animal);
		// For example, if row A has mother B and row B has mother A, then children of A is [B] and
		// searching for B finds it at once, reporting A with child B.
		String mchild = childrenRecursion(a.getMother(), subchildren);
		String fchild = childrenRecursion(a.getFather(), subchildren);
		if (mchild != null || fchild != null) {
		    uploadInfo.setCode("Recursion found " + 
			animal + ", children " + 
			(mchild != null ? mchild : "") + " " +
			(fchild != null ? fchild : "") + ". Line " + 
			a.getLine());
		    return;
		}
		// Walks upward from each parent; if A's mother is B and B's father is A, the walk from B
		// reaches A and reports it.
		mchild = parentRecursion(animal, a.getMother());
		fchild = parentRecursion(animal, a.getFather());
		if (mchild != null || fchild != null) {
		    uploadInfo.setCode("Recursion found " + 
			animal + ", parents " + 
			(mchild != null ? mchild : "") + " " +
			(fchild != null ? fchild : "") + ". Line " + 
			a.getLine());
		    return;
		}
	    }
	    // Reached only when every row and every cross-row check has passed.
	    structureService.parseRecords(records, parents, strains, columns, getUser().getUser_id(), uploadInfo);
	} catch (ParseException e) {
	    uploadInfo.setCode("Incorrect Date format, should be YYYY-MM-DD. Line " + (lineNumber + 1));
	} catch (Exception e) {
	    // Any other exception keeps a message already set; otherwise its own message is used.
	    if (uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
	} finally {
	    try {
		if (reader != null) reader.close();
	    } catch (Exception e) {
		// A failure to close the reader replaces any earlier message.
		uploadInfo.setCode("Can't save output file");
	    }
	}
    }
    /**
     * A value of 1 marks the first row as a header.
     */
    public int file_header = 0;
    /**
     * Structure id whose column styles define custom columns; 0 means none.
     */
    public int custom_task = 0;
    public int id_columns = 0;
    // uploaded file
    public File upload_file;
    public String upload_fileContentType;
    public String upload_fileFileName;
    // interface
    private StructureInterface structureService;
    public StructureInterface getStructureService() {
	return structureService;
    }
    public void setStructureService(StructureInterface structureService) {
        this.structureService = structureService;
    }
}
