/*
 * Declares the single service contract that callers use for persistence and workflow operations
 * across inventory, processes, requests, documents, users and animal studies. It offers generic
 * query-string lookups, raw JDBC ResultSet access with jqGrid helpers, and a long run of add, edit
 * and suppress operations per entity. Most edit operations take the live entity together with its
 * history counterpart from a history package. The acting user is passed either as a Long userId or
 * as a User object. getEntityManager exposes the underlying JPA EntityManager to callers.
 */
package com.talnoro.use.jpa;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.processes.model.Experiment;
import com.talnoro.processes.model.Measurement;
import com.talnoro.processes.model.Process;
import com.talnoro.processes.model.ProcessRun;
import com.talnoro.processes.model.ProcessScheduler;
import com.talnoro.processes.model.Task;
import com.talnoro.processes.model.TaskRun;
import com.talnoro.processes.model.history.HExperiment;
import com.talnoro.processes.model.history.HMeasurement;
import com.talnoro.processes.model.history.HProcess;
import com.talnoro.processes.model.history.HTask;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.request.model.Work;
import com.talnoro.study.history.HAnimal;
import com.talnoro.study.history.HCage;
import com.talnoro.study.history.HChromosome;
import com.talnoro.study.history.HGene;
import com.talnoro.study.history.HMarker;
import com.talnoro.study.history.HSpecies;
import com.talnoro.study.history.HStrain;
import com.talnoro.study.model.Animal;
import com.talnoro.study.model.Cage;
import com.talnoro.study.model.Chromosome;
import com.talnoro.study.model.Gene;
import com.talnoro.study.model.Litter;
import com.talnoro.study.model.Marker;
import com.talnoro.study.model.Species;
import com.talnoro.study.model.Strain;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ActionLog;
import com.talnoro.use.model.Barcode;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.Document;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.Notification;
import com.talnoro.use.model.history.HBarcode;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HCustomType;
import com.talnoro.use.model.history.HNoteType;
import com.talnoro.use.model.meta.SearchQuery;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public interface StructureInterface {
	/**
	 * T has no bound, so the compiler accepts any object here and nothing checks at compile time
	 * that it is a mapped entity.
	 */
	public <T> void persist(T t);
	/**
	 * T is inferred from the caller's assignment, not from the query string, so a wrong target
	 * type fails only at run time with a ClassCastException.
	 */
	public <T> T find(String q);
	public <T> List<T> get(String q);
	/**
	 * getFirst returns a List, like get, not a single element, so callers still index into the
	 * result.
	 */
	public <T> List<T> getFirst(String q);
	/**
	 * The four query overloads differ only in an optional userId and an optional String parameter,
	 * and all return a java.sql ResultSet rather than mapped entities.
	 */
	public ResultSet query(String sql);
	public ResultSet query(String sql, Long userId);
	public ResultSet query(String sql, String parameter);
	public ResultSet query(String sql, Long userId, String parameter);
	/**
	 * Reads a named column as a String and declares throws Exception, so every caller must catch
	 * or rethrow it.
	 */
	public String value(ResultSet rs, String column) throws Exception;
	public ResultSet procedure(String name, Long id);
	public void setGridInfo(String key, String value, List<GridInfo> info);
	/**
	 * These gridInfo overloads return void, so any output reaches the caller only through the
	 * supplied List<GridInfo> or side effects. The ResultSet and PreparedStatement forms declare
	 * Exception; the String form does not.
	 */
	public void gridInfo(ResultSet rs, List<GridInfo> info) throws Exception;
	public void gridInfo(PreparedStatement ps, List<GridInfo> info) throws Exception;
	public void gridInfo(String sql, List<GridInfo> info);
	/**
	 * getCountI, getDoubleValue and getValue each take one SQL string and differ only in the boxed
	 * result type: Integer, Double or BigInteger.
	 */
	public Integer getCountI(String sql);
	public Double getDoubleValue(String sql);
	public BigInteger getValue(String sql);
	/**
	 * Table, column and key column are all passed as Strings, and the new value is a String
	 * whatever the column type.
	 */
	public void update(String table, String column, String value, String keyColumn, Long id);
	/**
	 * This overload of getValue is chosen by its (Long, Long) arguments and returns a String,
	 * unlike the BigInteger getValue(String) above.
	 */
	public String getValue(Long rowId, Long columnStyleId);
	public void parseInventory(List<Item> items, Long userId);
	/**
	 * The vendors are keyed by String and the items are grouped by Category, unlike the flat list
	 * in the overload above.
	 */
	public void parseInventory(Map<String, Vendor> inputVendors, Map<Category, List<Item>> catalogInput, Long userId);
	/**
	 * The result is a String, not the updated amount as a number.
	 */
	public String updateAmount(Long itemId, Long amount, Long userId);
	/**
	 * placeOrder, completeOrder and the two catalog methods below all take the same nested map: an
	 * outer String key mapped to a name-to-value map.
	 */
	public void placeOrder(Map<String, Map<String, String>> params, Long userId);
	public void completeOrder(Map<String, Map<String, String>> params, Long userId);
	/**
	 * divisionId, laboratoryId and userId are primitive long. Passing a null Long unboxes and
	 * throws NullPointerException before the method body runs.
	 */
	public void itemsFromCatolog(Map<String, Map<String, String>> params, long divisionId, long laboratoryId,
			long userId) throws Exception;
	/**
	 * This has the same parameter list as itemsFromCatolog, so the note there on primitive ids
	 * holds here too.
	 */
	public void ordersFromCatolog(Map<String, Map<String, String>> params, long divisionId, long laboratoryId,
			long userId) throws Exception;
	/**
	 * Laboratories follow the add, edit, suppress pattern. Here add returns a Long, while edit and
	 * suppress return void.
	 */
	public Long addLaboratory(Laboratory laboratory, Long userId);
	public void editLaboratory(Laboratory laboratory, HLaboratory historical, Long userId);
	public void suppressLaboratory(Laboratory laboratory, Long userId);
	/**
	 * All three ids are primitive long, so a null Long argument throws NullPointerException on
	 * unboxing.
	 */
	public void selectLaboratory(long divisionId, long userId, long labId);
	public Long addVendor(Vendor vendor, Long userId);
	public void editVendor(Vendor vendor, HVendor historical, Long userId);
	/**
	 * Some names here are spelled supress and others suppress, and callers must use each name
	 * exactly as declared.
	 */
	public void supressVendor(Vendor vendor, Long userId);
	public Long addCategory(Category category, Long userId);
	public void editCategory(Category category, HCategory historical, Long userId);
	public void supressCategory(Category category, Long userId);
	public Long addItem(Item item, Long userId);
	public void editItem(Item item, HItem historical, Long userId);
	public void supressItem(Item item, Long userId);
	public Long addNoteType(NoteType noteType, Long userId);
	public void editNoteType(NoteType noteType, HNoteType historical, Long userId);
	public void supressNoteType(NoteType noteType, Long userId);
	/**
	 * The ids are primitive, and the method declares throws Exception.
	 */
	public void noteAdd(Note note, long experimentId, long userId) throws Exception;
	/**
	 * This takes the whole User and a primitive laboratoryId, while updateDocument takes a boxed
	 * folderId.
	 */
	public void uploadDocument(Document document, long laboratoryId, User u) throws Exception;
	public void updateDocument(Document document, Long folderId, User u) throws Exception;
	/**
	 * Apart from User, all four parameters are Long. Swapping divisionId, categoryId, laboratoryId
	 * and userId therefore compiles without warning, and argument order must be checked by hand.
	 */
	public Long addUser(Long divisionId, User user, Long categoryId, Long laboratoryId, Long userId);
	public void editUser(Long divisionId, User user, Long categoryId, Long laboratoryId, Long userId);
	/**
	 * The single-argument overload takes no division, category, lab or acting user id, unlike the
	 * five-argument editUser above.
	 */
	public void editUser(User user);
	public void supressUser(User user, Long userId);
	/**
	 * labUserLevel takes a levelId for the listed users, while disconnectUserLevel has no level
	 * argument. Both receive the acting User rather than a userId.
	 */
	public void labUserLevel(long labId, long levelId, List<NameValue> users, User u);
	public void disconnectUserLevel(long labId, List<NameValue> users, User u);
	/**
	 * All three leading ids are primitive long, and the acting user is passed last as a User.
	 */
	public void changeAccessLevel(long userId, long labId, long newLevel, User u);
	public Division getDivision(Long userId);
	public Long addProcess(Process process, Long userId);
	public void editProcess(Process process, HProcess historical,
			Long userId);
	public void suppressProcess(Process process, Long userId);
	public Long addCustomType(CustomType customType, Long userId);
	/**
	 * This has the same parameter list as addCustomType and differs only in name, as
	 * copyCustomTypeTask does from copyCustomType.
	 */
	public Long addCustomTypeTask(CustomType customType, Long userId);
	public void editCustomType(CustomType customType, HCustomType historical, Long userId);
	public void suppressCustomType(CustomType customType, Long userId);
	public Long addTask(Task task, Long userId);
	public void editTask(Task task, HTask historical, Long userId);
	/**
	 * sortTasks and sortColumns take only an ordered id list with no acting user, unlike the other
	 * mutating methods.
	 */
	public void sortTasks(List<Long> order);
	public void suppressTask(Task task, Long userId);
	/**
	 * Defaults arrive as NameValue pairs. editColumn instead separates the current
	 * ColumnStyleDefaults from the added and edited NameValue lists.
	 */
	public Long addColumn(ColumnStyle columnStyle, List<NameValue> defaults,
			Long userId);
	public void editColumn(ColumnStyle columnStyle, HColumnStyle historical,
			List<ColumnStyleDefaults> current,
			List<NameValue> added, List<NameValue> edited, Long userId);
	public void sortColumns(List<Long> order);
	public void suppressColumn(ColumnStyle columnStyle, Long userId);
	public void linkItemParameter(ActionLog log, Long userId);
	/**
	 * structureId and processSchedulerId are boxed Long, so null can be passed for them.
	 */
	public void newProcess(ProcessRun processRun, List<Task> tasks, Long structureId, Long processSchedulerId, Long userId);
	public void claimTask(TaskRun task, Long userId);
	/**
	 * This declares throws Exception, while completeRequest has a similar values-and-upload shape
	 * but declares none.
	 */
	public void completeTask(TaskRun task, List<NameValue> values, Long userId,
			UploadInfo upload) throws Exception;
	public void completeProcess(ProcessRun pr, Long userId);
	/**
	 * The copy methods take the source first and the target second, followed by the acting user.
	 */
	public void copyProcess(Process current, Process copy, Long userId);
	public void disconnectProtocol(Long processSchedulerId, Long userId);
	/**
	 * newRequest, changeAssignee and changeProcessAssignee each take assigneeId and userId as two
	 * separate Long values, so their order matters.
	 */
	public void newRequest(Work work, Long assigneeId, Long userId);
	public void changeAssignee(Long workId, String description, Long assigneeId, Long userId);
	public void changeProcessAssignee(Long processRunId, String description, Long assigneeId, Long userId);
	public void copyCustomType(CustomType existing, CustomType copy, Long userId);
	public void copyCustomTypeTask(CustomType existing, CustomType copy, Long userId);
	public void completeRequest(Work request, List<NameValue> values, Long userId, UploadInfo upload);
	public Long addBarcode(Barcode barcode, Long userId);
	public void editBarcode(Barcode current, HBarcode historical, Long userId);
	public void suppressBarcode(Barcode current, Long userId);
	/**
	 * noteType and documentType are ints rather than the Long ids used elsewhere, so callers
	 * holding a Long must narrow them.
	 */
	public String noteDocuments(String noteParent, int noteType, String documentParent, int documentType);
	public void itemAnnotation(Long itemId, Long taskId, List<NameValue> values, Long userId ,UploadInfo uploadInfo);
	/**
	 * setNotification returns a Long, while setItemSignup returns void and adds an int day count.
	 */
	public Long setNotification(Long objectId, Notification notification, Long typeId, User u);
	public void setItemSignup(Long objectId, int days, Notification notification, Long typeId, User u);
	public void stopNotification(Notification notification, User user);
	public void updateLocation(Item item, String location, User user);
	/**
	 * Collection kits follow the add, edit, suppress, copy pattern. Single collections are linked,
	 * edited, suppressed or taken here instead of added.
	 */
	public Long addCollectionKit(CollectionKit kit, Long userId);
	public void editCollectionKit(CollectionKit current, HCollectionKit old, Long userId);
	public void suppressCollectionKit(CollectionKit current, Long userId);
	public void copyCollectionKit(CollectionKit current, CollectionKit copy, Long userId);
	public void linkCollectionItem(Collection collection, Long userId);
	public void editCollection(Collection current, HCollection historical, Long userId);
	public void suppressCollection(Collection current, Long userId);
	public void takeCollectionKit(CollectionKit collectionKit, Long userId, UploadInfo uploadInfo);
	/**
	 * divisionId and userId are primitive long here, while servletPath is a String.
	 */
	public void lastVisited(String servletPath, long divisionId, long userId);
	/**
	 * Mixes a primitive workId with a boxed userId. Only userId may be null at the call.
	 */
	public boolean accessWork(long workId, Long userId);
	/**
	 * Species, strains, chromosomes, genes and cages each follow the add-returns-Long,
	 * edit-with-history, suppress pattern.
	 */
	public Long addSpecies(Species species, Long userId);
	public void editSpecies(Species species, HSpecies historical, Long userId);
	public void suppressSpecies(Species species, Long userId);
	public Long addStrain(Strain strain, Long userId);
	/**
	 * The parameter names here are newStrain and oldStrain, but the types match the other edit
	 * methods: the live entity and its history type.
	 */
	public void editStrain(Strain newStrain, HStrain oldStrain, Long userId);
	public void suppressStrain(Strain strain, Long userId);
	public Long addChromosome(Chromosome chromosome, Long userId);
	public void editChromosome(Chromosome newChromosome,
			HChromosome oldChromosome, Long userId);
	public void suppressChromosome(Chromosome current, Long userId);
	public Long addGene(Gene gene, Long userId);
	public void editGene(Gene newGene, HGene oldGene, Long userId);
	public void suppressGene(Gene current, Long userId);
	public Long addCage(Cage cage, Long userId);
	public void editCage(Cage cage, HCage historical, Long userId);
	public void suppressCage(Cage cage, Long userId);
	public void editProtocols(Long animalId, List<ProcessScheduler> scheduled,
			Long userId);
	/**
	 * stateTypeId and eventTypeId are primitive long, while laboratoryId and motherId are boxed, so
	 * only the boxed ones accept null.
	 */
	public void addAnimalRecord(Long laboratoryId, long stateTypeId, long eventTypeId,
			Long motherId, Animal animal, Cage cage, Date date, String note,
			List<NameValue> values, List<ProcessScheduler> processes,
			Long userId, UploadInfo upload);
	/**
	 * This is one of three editAnimalRecord overloads. The third takes userId first and a bare
	 * Long id instead of entities, so passing userId and id in swapped order still compiles.
	 */
	public void editAnimalRecord(Animal current, HAnimal animal,
			List<NameValue> attributes, Long userId,
			UploadInfo upload);
	public void editAnimalRecord(Animal current, HAnimal animal, Long userId,
			UploadInfo upload);
	public void editAnimalRecord(Long userId, List<NameValue> attributes,
			Long id, UploadInfo upload);
	/**
	 * Bulk animal actions take the chosen animals as a String[] selected. Breeding and weaning use
	 * a Litter instead.
	 */
	public void transferAnimal(Long laboratoryId, String[] selected, Cage destination, Date entryDate, String description, Long userId,
			UploadInfo upload);
	/**
	 * motherId and fatherId are primitive long, so a null Long passed for either fails on
	 * unboxing.
	 */
	public void animalBreeding(Long laboratoryId, Litter litter, long motherId, long fatherId, Cage cage, Date entryDate,
			String description, Long userId, UploadInfo upload);
	public void confirmPregnancy(Long laboratoryId, String[] selected, Date entryDate, String description, Long userId,
			UploadInfo upload);
	public void weanAnimals(Long laboratoryId, Litter litter, Date entryDate, String description, Long userId,
			UploadInfo upload);
	public void releaseAnimal(Long laboratoryId, String[] selected, Cage cage, Date entryDate, String description,
			Long userId, UploadInfo upload);
	public void terminatePregnancy(Long laboratoryId, String[] selected, Date entryDate, String description,
			Long userId, UploadInfo upload);
	public void confirmDeath(Long laboratoryId, String[] selected, Date entryDate, String description, Long userId,
			UploadInfo upload);
	/**
	 * addExperiment returns void, unlike most add methods, which return a Long id.
	 */
	public void addExperiment(Experiment experiment, List<NameValue> attributes, Long userId, UploadInfo upload);
	public void editExperiment(Experiment experiment, HExperiment historical, List<NameValue> attributes, Long userId,
			UploadInfo upload);
	public void suppressExperiment(Experiment experiment, Long userId);
	/**
	 * These experiment membership methods take a primitive experimentId and the acting User.
	 * Removals take a String[] selection, while additions take NameValue attributes.
	 */
	public void experimentUserLevel(long experimentId, long levelId, List<NameValue> users, User u);
	public void disconnectExperimentUserLevel(long experimentId, List<NameValue> users, User u);
	public void addProcessToExperiment(long experimentId, List<NameValue> attributes, User u);
	public void removeProcessFromExperiment(long experimentId, String[] selected, User u);
	public void addAnimalsToExperiment(long experimentId, List<NameValue> attributes, User u);
	public void removeAnimalsFromExperiment(long experimentId, String[] selected, User u);
	/**
	 * addMarker returns void, and suppressMarkers takes a single String rather than a Marker.
	 */
	public void addMarker(Marker marker, Long userId);
	public void editMarker(Marker current, HMarker historical, Long userId);
	public void suppressMarkers(String markers, Long userId);
	/**
	 * Rows come from an opencsv CSVReader, and fileHeader is a plain int. The method declares
	 * throws Exception.
	 */
	public void uploadMeasurement(Measurement measurement, CSVReader input, int fileHeader,
			List<NameValue> columns, User user, UploadInfo upload)
					throws Exception ;
	public void editMeasurement(Measurement current, HMeasurement old, List<NameValue> attributes, Long userId);
	/**
	 * The measurement id is passed as a String, not as a Long.
	 */
	public void suppressMeasurement(String measurementId, Long userId);
	public void saveSearchQuery(SearchQuery searchQuery, List<NameValue> conditions, User user, UploadInfo upload);
	public void supressSearchQuery(SearchQuery searchQuery, Long userId);
	/**
	 * Animals are looked up through two String-keyed maps, one by id and one by label, while
	 * strains are keyed by name.
	 */
	public void parseRecords(Map<String, Animal> animalsById , 
			Map<String, Animal> animalsByLabel ,
			Map<String, Strain> strainsByName, List<Long> attributes, 
			Long userId, UploadInfo upload) ;
	/**
	 * Each row is a List<String>, and task values are grouped by a Long key. The method declares
	 * throws Exception.
	 */
	public void loadProtocol(Long processId, List<List<String>> rows,
			Map<Long, List<NameValue>> tasks, Long userId,
			UploadInfo upload) throws Exception ;
	public void setSuppliesLink(long laboratoryId, long experimentId, Long userId);
	/**
	 * removeSuppliesLink takes no experimentId, unlike setSuppliesLink.
	 */
	public void removeSuppliesLink(long laboratoryId, Long userId);
	/**
	 * The password is a byte[] rather than a String, and the result is a User.
	 */
	public User authenticate(String user, byte[] password);
	/**
	 * This exposes the JPA EntityManager to callers directly, outside the methods declared here.
	 */
	public EntityManager getEntityManager();
}
