/*
 * Reads and writes the application's records through one JPA EntityManager: generic JPQL, native
 * SQL and JDBC helpers, plus transactional write methods for inventory, laboratories and users,
 * processes and tasks, requests, notifications, animal colony records, experiments and
 * measurements. Most write methods first persist an Action row for the acting user and stamp its
 * generated action_id on every row they create, so all rows written by one call share one audit
 * id. No row is deleted: suppressing or replacing a record writes the new action id into
 * action_off_id, and the queries here pick current rows with action_off_id is null. Edits persist
 * a caller-built history snapshot (the H-prefixed types) before merging the new state, and links
 * between records are USE_ActionLog rows holding structure_id, parent_id and a numeric link type.
 * Errors meant for the user set a code on UploadInfo and throw RuntimeException, which under
 * Spring's @Transactional rolls back the whole call.
 */
package com.talnoro.use.jpa;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Constants;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Collection;
import com.talnoro.inventory.model.CollectionKit;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Order;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HAmount;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HCollection;
import com.talnoro.inventory.model.history.HCollectionKit;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HLocation;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.processes.model.CurvePoint;
import com.talnoro.processes.model.Experiment;
import com.talnoro.processes.model.ExperimentUserLevel;
import com.talnoro.processes.model.Measurement;
import com.talnoro.processes.model.ProcessRun;
import com.talnoro.processes.model.ProcessScheduler;
import com.talnoro.processes.model.Task;
import com.talnoro.processes.model.TaskRun;
import com.talnoro.processes.model.history.HExperiment;
import com.talnoro.processes.model.history.HMeasurement;
import com.talnoro.processes.model.history.HProcess;
import com.talnoro.processes.model.history.HProcessRun;
import com.talnoro.processes.model.history.HProcessScheduler;
import com.talnoro.processes.model.history.HTask;
import com.talnoro.pts.model.Division;
import com.talnoro.pts.model.User;
import com.talnoro.pts.model.UserCategoryDivision;
import com.talnoro.request.model.Assignee;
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
import com.talnoro.study.model.Event;
import com.talnoro.study.model.Gene;
import com.talnoro.study.model.Litter;
import com.talnoro.study.model.LitterEvent;
import com.talnoro.study.model.Marker;
import com.talnoro.study.model.Species;
import com.talnoro.study.model.State;
import com.talnoro.study.model.Strain;
import com.talnoro.study.model.Transfer;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Action;
import com.talnoro.use.model.ActionLog;
import com.talnoro.use.model.Barcode;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.ColumnValue;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.Document;
import com.talnoro.use.model.DocumentFolder;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.Notification;
import com.talnoro.use.model.history.HBarcode;
import com.talnoro.use.model.history.HColumnStyle;
import com.talnoro.use.model.history.HCustomType;
import com.talnoro.use.model.history.HNoteType;
import com.talnoro.use.model.meta.SearchQuery;
import com.talnoro.use.model.meta.SearchValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;
import org.hibernate.ejb.HibernateQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.annotation.Transactional;

public class StructureImpl implements StructureInterface {

	/**
	 * Set by setEntityManager; the code reads it both directly and through getEntityManager, which
	 * return the same object.
	 */
	private EntityManager entityManager;

	/**
	 * Persists any entity in its own transaction; a generated id can be read from the object once
	 * this returns.
	 */
	@Override
	@Transactional
	public <T> void persist(final T object) {
		getEntityManager().persist(object);
	}

	/**
	 * Returns the single row of a JPQL string cast to the caller's type; getSingleResult throws
	 * when there are zero or several rows, and columnValues and itemAnnotation use that exception
	 * to detect that no current row exists.
	 */
	@Override
	public <T> T find(String jpql) {
		Query query = entityManager.createQuery(jpql);
		return (T) query.getSingleResult();
	}
	
	/**
	 * Returns every row of a JPQL string; the element type is unchecked and is whatever the caller
	 * assigns the list to.
	 */
	@Override
	public <T> List<T> get(String jpql) {
		Query query = entityManager.createQuery(jpql);
		return query.getResultList();
	}
	
	/**
	 * Returns at most the first row, so the JPQL needs an order by when position matters, as the
	 * next-task query in completeTask has.
	 */
	@Override
	public <T> List<T> getFirst(String jpql) {
		Query query = entityManager.createQuery(jpql);
		return query.setFirstResult(0).setMaxResults(1).getResultList();
	}

	/**
	 * Runs raw SQL on the JDBC connection of the current Hibernate session. closeOnCompletion
	 * makes closing the returned ResultSet also close the statement, so callers only close the
	 * result set; any failure is printed and null returned, which is why getDivision and gridInfo
	 * check for null.
	 */
	@Override
	public ResultSet query(String sql) {
		try {
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			statement.closeOnCompletion();
			return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same as query(sql), with id bound to the only placeholder.
	 */
	@Override
	public ResultSet query(String sql, Long id) {
		try {
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			statement.closeOnCompletion();
			statement.setLong(1, id);
			return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same as query(sql), with name bound to the only placeholder.
	 */
	@Override
	public ResultSet query(String sql, String name) {
		try {
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			statement.closeOnCompletion();
			statement.setString(1, name);
			return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Binds id to the first and name to the second placeholder, so the SQL must list them in that
	 * order.
	 */
	@Override
	public ResultSet query(String sql, Long id, String name) {
		try {
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			statement.closeOnCompletion();
			statement.setLong(1, id);
			statement.setString(2, name);
			return statement.executeQuery();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads a named column as text; SQL null and the literal text NULL in any letter case both
	 * become an empty string, e.g. "Null" gives "".
	 */
	@Override
	public String value(ResultSet rs, String name) throws Exception {
		String tmp = rs.getString(name);
		if (tmp == null || tmp.equalsIgnoreCase("NULL"))
			tmp = "";
		return tmp;
	}

	/**
	 * Calls a stored procedure with one numeric argument, writing the JDBC escape {call name(?)}
	 * around name. Returns the first result set the call produces, null when it produces none, and
	 * null after printing any failure.
	 */
	@Override
	public ResultSet procedure(String name, Long id) {
		try {
			CallableStatement callableStatement = ((HibernateEntityManager) entityManager)
					.getSession()
					.connection()
					.prepareCall(new StringBuilder("{call ").append(name).append("(?)}").toString());
			callableStatement.closeOnCompletion();
			callableStatement.setLong(1, id);
			callableStatement.execute();
			return callableStatement.getResultSet();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Appends a two-cell row built from given strings, for grid rows that do not come from a
	 * ResultSet.
	 */
	@Override
	public void setGridInfo(String cell1, String cell2, List<GridInfo> list) {
		GridInfo gridInfo = new GridInfo();
		gridInfo.setCell(new ArrayList<String>());
		gridInfo.getCell().add(cell1);
		gridInfo.getCell().add(cell2);
		list.add(gridInfo);
	}

	/**
	 * Copies every remaining row of rs into a GridInfo whose cells are the column values as text
	 * in column order, with null and text NULL as empty strings. A null rs adds nothing, so the
	 * result of a failed query(...) can be passed in directly; rs is not closed here.
	 */
	@Override
	public void gridInfo(ResultSet rs, List<GridInfo> list) throws Exception {
		if (rs == null)
			return;
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int columns = rsMetaData.getColumnCount();
		while (rs.next()) {
			GridInfo gridInfo = new GridInfo();
			gridInfo.setCell(new ArrayList<String>());
			for (int i = 1; i <= columns; i++) {
				String tmp = rs.getString(i);
				if (tmp == null || tmp.equalsIgnoreCase("NULL"))
					tmp = "";
				gridInfo.getCell().add(tmp);
			}
			list.add(gridInfo);
		}
	}

	/**
	 * Executes the statement and closes its result set after copying the rows; closing the
	 * statement is left to the caller.
	 */
	@Override
	public void gridInfo(PreparedStatement statement, List<GridInfo> list)
			throws Exception {
		ResultSet rs = statement.executeQuery();
		gridInfo(rs, list);
		rs.close();
	}

	/**
	 * Prepares sql, fills list and closes the statement. Any failure is only printed, so list may
	 * be left partly filled or empty; accessWork reads an empty list as no access.
	 */
	@Override
	public void gridInfo(String sql, List<GridInfo> list) {
		try {
			PreparedStatement statement = ((HibernateEntityManager) entityManager)
					.getSession().connection().prepareStatement(sql);
			gridInfo(statement, list);
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a native query's single value cast to Integer; any failure, including the driver
	 * returning another numeric class such as BigInteger, is printed and yields null.
	 */
	@Override
	public Integer getCountI(String sql) {
		try {
			return (Integer) entityManager.createNativeQuery(sql)
					.getSingleResult();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Goes through Number so any numeric class the driver returns works; a SQL null result stays
	 * null.
	 */
	@Override
	public Double getDoubleValue(String sql) {
		try {
			Number value = (Number) entityManager.createNativeQuery(sql)
					.getSingleResult();
			return value == null ? null : value.doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a native query's single value as BigInteger, or null on any failure without
	 * printing. Callers such as updateDocument and updateInventory call longValue on the result,
	 * so no row, several rows or another numeric class end in a NullPointerException there;
	 * updateInventory catches it to report an unlinked column.
	 */
	@Override
	public BigInteger getValue(String sql) {
		try {
			return (BigInteger) entityManager.createNativeQuery(sql)
					.getSingleResult();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sets one column on the rows whose other column equals id; table and column names are written
	 * into the SQL text while the value and the id are bound. The value is always bound as a
	 * String, so column1 must accept text.
	 */
	@Override
	@Transactional
	public void update(String name, String column1, String value,
			String column2, Long id) {
		Query query = entityManager.createNativeQuery(new StringBuilder("update ")
				.append(name).append(" set ").append(column1)
				.append("=:value where ").append(column2).append("=:id").toString());
		query.setParameter("value", value);
		query.setParameter("id", id);
		query.executeUpdate();
	}

	/**
	 * Adds one link row: structure_id is the linked record, parent_id the record it hangs under,
	 * and actiontype_id the kind of link. For example addItem stores the billing id as structure
	 * and the item as parent with type 48.
	 */
	private void actionLog(Long structure_id, Long parent_id, Long actiontype_id, Long action_id) {
		ActionLog actionLog = new ActionLog();
		actionLog.setStructure_id(structure_id);
		actionLog.setParent_id(parent_id);
		actionLog.setActiontype_id(actiontype_id);
		actionLog.setAction_id(action_id);
		getEntityManager().persist(actionLog);
	}

	/**
	 * Closes every link of one type from a structure by writing action_id into action_off_id; the
	 * rows stay for history.
	 */
	private void inactivateStructure(Long structure_id, Long actiontype_id, Long action_id) {
		Query query = entityManager
			.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where structure_id=:structure_id and actiontype_id=:actiontype_id");
		query.setParameter("structure_id", structure_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}
	
	/**
	 * Like inactivateStructure but matched on the parent, so all links of that type under
	 * parent_id are closed, as editItem does before it re-adds a billing link.
	 */
	private void inactivateParent(Long parent_id, Long actiontype_id, Long action_id) {
		Query query = entityManager
			.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where parent_id=:parent_id and actiontype_id=:actiontype_id");
		query.setParameter("parent_id", parent_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}
	
	/**
	 * Closes only the links of one type between this structure and this parent, as removing a
	 * single process or animal from an experiment needs.
	 */
	private void inactivateStructureParent(Long structure_id, Long parent_id, Long actiontype_id, Long action_id) {
		Query query = entityManager
			.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where structure_id=:structure_id and parent_id=:parent_id and actiontype_id=:actiontype_id");
		query.setParameter("structure_id", structure_id);
		query.setParameter("parent_id", parent_id);
		query.setParameter("actiontype_id", actiontype_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}

	/**
	 * Finds the text stored under a column style for a row, following active type 4 links from the
	 * value to the row. Returns null when nothing matches; otherwise the query runs a second time
	 * to read the value, and getSingleResult throws when several active values match.
	 */
	@Override
	public String getValue(Long row_id, Long columnstyle_id) {
		Query query = entityManager
				.createNativeQuery("select cv.value from USE_ActionLog al,USE_ColumnValue cv where al.active=1 and al.actiontype_id=4 and al.structure_id=cv.columnvalue_id and al.parent_id=:row_id and cv.columnstyle_id=:columnstyle_id");
		query.setParameter("row_id", row_id);
		query.setParameter("columnstyle_id", columnstyle_id);
		if (query.getResultList().isEmpty())
			return null;
		return (String) query.getSingleResult();
	}

	/**
	 * Overwrites amount and threshold of existing items by item_id and sets udate to this call's
	 * action id, so the change can be traced to the action; an item_id with no row updates
	 * nothing.
	 */
	@Override
	@Transactional
	public void parseInventory(List<Item> items, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(2l);
		getEntityManager().persist(action);
		for (Item item : items) {
			Query query = entityManager
					.createNativeQuery("update INV_Item set amount=:amount,threshold=:threshold,udate=:udate where item_id=:item_id");
			// empty quantity or threshold: bind a typed null (an untyped one goes as bytea)
			((HibernateQuery) query).getHibernateQuery().setParameter("amount", item.getAmount(), StandardBasicTypes.LONG);
			((HibernateQuery) query).getHibernateQuery().setParameter("threshold", item.getThreshold(), StandardBasicTypes.LONG);
			query.setParameter("udate", action.getAction_id());
			query.setParameter("item_id", item.getItem_id());
			query.executeUpdate();
		}
	}

	/**
	 * Imports vendors, categories and items under one action. Vendors go first so each item can
	 * take vendor_id from the vendors map by its vendor key, and a category is persisted before
	 * its items so category_id is set. Only vendors and categories flagged isPersist are inserted,
	 * the others are used with the ids they already hold; every item is inserted. An item whose
	 * vendor key is not in the map throws a NullPointerException and rolls back the import.
	 */
	@Override
	@Transactional
	public void parseInventory(Map<String, Vendor> vendors,
			Map<Category, List<Item>> categories, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(2l);
		getEntityManager().persist(action);
		Iterator<?> iter = vendors.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Vendor> keys = (Map.Entry<String, Vendor>) iter
					.next();
			Vendor vendor = keys.getValue();
			if (vendor.isPersist()) {
				vendor.setAction_id(action.getAction_id());
				getEntityManager().persist(vendor);
			}
		}
		Iterator<?> iter1 = categories.entrySet().iterator();
		while (iter1.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Category, List<Item>> keys = (Map.Entry<Category, List<Item>>) iter1
					.next();
			Category category = keys.getKey();
			if (category.isPersist()) {
				category.setAction_id(action.getAction_id());
				getEntityManager().persist(category);
			}
			List<Item> parts = keys.getValue();
			for (Item part : parts) {
				part.setAction_id(action.getAction_id());
				part.setCategory_id(category.getCategory_id());
				Vendor vendor = vendors.get(part.getVendor());
				part.setVendor_id(vendor.getVendor_id());
				getEntityManager().persist(part);
			}
		}
	}

	/**
	 * Takes amount units out of an item: stores an HAmount row with the amount taken and the stock
	 * passed in, then writes item amount minus amount through native SQL. The stock argument is
	 * only recorded; e.g. amount 10 and taking 3 stores taken 3, stock 7 and sets amount 7. Every
	 * caller checks that stock is not negative before calling.
	 */
	private void updateAmount(Item item, Long stock, Long amount, Action action) {
		HAmount hamount = new HAmount();
		hamount.setTaken(amount);
		hamount.setStock(stock);
		hamount.setItem_id(item.getItem_id());
		hamount.setAction_id(action.getAction_id());
		getEntityManager().persist(hamount);
		Query query = entityManager
				.createNativeQuery("update INV_Item set amount=:amount,udate=:udate where item_id=:item_id");
		query.setParameter("amount", item.getAmount() - amount);
		query.setParameter("item_id", item.getItem_id());
		query.setParameter("udate", action.getAction_id());
		query.executeUpdate();
		// the row changed under the cached item: a later find in this transaction reads it again
		getEntityManager().detach(item);
	}

	/**
	 * Takes amount from item id and returns "stock_amount", where the second part is the amount
	 * read before the change because the native update does not alter the loaded object: amount
	 * 10, taking 3 returns "7_10". When stock would go below zero nothing is taken and the
	 * negative value is returned, e.g. taking 12 returns "-2_10"; the Action row is persisted
	 * either way.
	 */
	@Override
	@Transactional
	public String updateAmount(Long id, Long amount, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(3l);
		getEntityManager().persist(action);
		Item item = getEntityManager().find(Item.class, id);
		Long stock = item.getAmount() - amount;
		if (stock < 0)
			return new StringBuilder(stock.toString()).append("_")
					.append(item.getAmount()).toString();
		updateAmount(item, stock, amount, action);
		return new StringBuilder(stock.toString()).append("_")
				.append(item.getAmount()).toString();
	}

	/**
	 * Opens one order per entry: the key is the item id and the inner map supplies order, price,
	 * ponumber and orderdate. An empty or non-numeric order or price makes Long.valueOf or
	 * Float.valueOf throw, which rolls back every order of the call.
	 */
	@Override
	@Transactional
	public void placeOrder(Map<String, Map<String, String>> values, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4l);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Map<String, String>> keys = (Map.Entry<String, Map<String, String>>) iter
					.next();
			Map<String, String> tmp = keys.getValue();
			Order order = new Order();
			order.setItem_id(Long.valueOf(keys.getKey()));
			order.setAmount(Long.valueOf(tmp.get("order")));
			order.setPrice(Float.valueOf(tmp.get("price")));
			order.setPonumber(tmp.get("ponumber"));
			order.setOrderdate(tmp.get("orderdate"));
			order.setAction_id(action.getAction_id());
			getEntityManager().persist(order);
		}
	}

	/**
	 * Completes orders by id and books their quantity into stock, counting a null amount on either
	 * side as zero: an item holding 5 and an order of 12 leave the item at 17. udate records this
	 * action on the item, and action_off_id on the order marks it done.
	 */
	@Override
	@Transactional
	public void completeOrder(Map<String, Map<String, String>> values,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(5l);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Map<String, String>> keys = (Map.Entry<String, Map<String, String>>) iter
					.next();
			Map<String, String> tmp = keys.getValue();
			Order order = getEntityManager().find(Order.class,
					Long.valueOf(keys.getKey()));
			Item item = getEntityManager().find(Item.class,
					order.getItem_id());
			item.setAmount((item.getAmount() == null ? 0 : item.getAmount()) + (order.getAmount() == null ? 0 : order.getAmount()));
			item.setUdate(action.getAction_id());
			getEntityManager().merge(item);
			order.setPonumber(tmp.get("ponumber"));
			order.setCompleted(tmp.get("completed"));
			order.setAction_off_id(action.getAction_id());
			getEntityManager().merge(order);
		}
	}

	/**
	 * Builds one item from a catalog row, reusing the laboratory's category and the division's
	 * vendor of the same name or creating them. getSingleResult throws when none or several match,
	 * and both cases create a new record; under JPA these two exceptions do not mark the
	 * transaction for rollback. Callers pass the action id as the last parameter, which is stored
	 * as action_id on everything created here.
	 */
	private Long itemFromCatalog(Map<String, String> tmp, long division_id,
			long laboratory_id, long user_id) throws Exception {
		Category category = null;
		try {
			Query query = entityManager
					.createQuery("from Category where laboratory_id=:laboratory_id and name=:name");
			query.setParameter("laboratory_id", laboratory_id);
			query.setParameter("name", tmp.get("category"));
			category = (Category) query.getSingleResult();
		} catch (Exception e) {
			category = new Category();
			category.setCategory_type_id(1l);
			category.setName(tmp.get("category"));
			category.setLaboratory_id(laboratory_id);
			category.setAction_id(user_id);
			entityManager.persist(category);
		}
		Vendor vendor = null;
		try {
			Query query = entityManager
					.createQuery("from Vendor where division_id=:division_id and name=:name");
			query.setParameter("division_id", division_id);
			query.setParameter("name", tmp.get("vendor"));
			vendor = (Vendor) query.getSingleResult();
		} catch (Exception e) {
			vendor = new Vendor();
			vendor.setName(tmp.get("vendor"));
			vendor.setDivision_id(division_id);
			vendor.setAction_id(user_id);
			entityManager.persist(vendor);
		}
		Item item = new Item();
		item.setCategory_id(category.getCategory_id());
		item.setDescription(tmp.get("description"));
		item.setCatalog(tmp.get("catalog"));
		item.setVendor_id(vendor.getVendor_id());
		item.setBarcode(tmp.get("barcode"));
		item.setLocation(tmp.get("location"));
		// Empty strings are skipped so Long.valueOf only sees text; the row map must contain the
		// amount, threshold and expiration keys, since a null here throws a NullPointerException.
		if (!tmp.get("amount").equals(""))
			item.setAmount(Long.valueOf(tmp.get("amount")));
		if (!tmp.get("threshold").equals(""))
			item.setThreshold(Long.valueOf(tmp.get("threshold")));
		if (!tmp.get("expiration").equals(""))
			item.setExpiration(tmp.get("expiration"));
		item.setAction_id(user_id);
		entityManager.persist(item);
		return item.getItem_id();
	}

	/**
	 * Imports every catalog row as an item under one action; the outer map keys are not used, only
	 * the row maps.
	 */
	@Override
	@Transactional
	public void itemsFromCatolog(Map<String, Map<String, String>> values,
			long division_id, long laboratory_id, long user_id)
			throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4l);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Map<String, String>> keys = (Map.Entry<String, Map<String, String>>) iter
					.next();
			Map<String, String> tmp = keys.getValue();
			itemFromCatalog(tmp, division_id, laboratory_id, action.getAction_id());
		}
	}

	/**
	 * Like itemsFromCatolog, but also opens an order for each created item; empty order, price or
	 * orderdate leave those fields unset instead of failing as they would in placeOrder.
	 */
	@Override
	@Transactional
	public void ordersFromCatolog(Map<String, Map<String, String>> values,
			long division_id, long laboratory_id, long user_id)
			throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(4l);
		getEntityManager().persist(action);
		Iterator<?> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Map<String, String>> keys = (Map.Entry<String, Map<String, String>>) iter
					.next();
			Map<String, String> tmp = keys.getValue();
			Long item_id = itemFromCatalog(tmp, division_id, laboratory_id,
					action.getAction_id());
			Order order = new Order();
			order.setItem_id(item_id);
			if (!tmp.get("order").equals(""))
				order.setAmount(Long.valueOf(tmp.get("order")));
			if (!tmp.get("price").equals(""))
				order.setPrice(Float.valueOf(tmp.get("price")));
			order.setPonumber(tmp.get("ponumber"));
			if (!tmp.get("orderdate").equals(""))
				order.setOrderdate(tmp.get("orderdate"));
			order.setAction_id(action.getAction_id());
			getEntityManager().persist(order);
		}
	}

	/**
	 * Creates a laboratory and, in the same action, grants its creator level 1 on it; users added
	 * through addUser get level 2 instead.
	 */
	@Override
	@Transactional
	public Long addLaboratory(Laboratory laboratory, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(6l);
		getEntityManager().persist(action);
		laboratory.setAction_id(action.getAction_id());
		entityManager.persist(laboratory);
		labUserLevel(user_id, laboratory.getLaboratory_id(), 1l, action.getAction_id());
		return laboratory.getLaboratory_id();
	}

	/**
	 * The edit pattern used throughout: the caller's history snapshot is persisted with the new
	 * action id, then the changed entity is merged.
	 */
	@Override
	@Transactional
	public void editLaboratory(Laboratory laboratory, HLaboratory hlaboratory,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(7l);
		getEntityManager().persist(action);
		hlaboratory.setAction_id(action.getAction_id());
		entityManager.persist(hlaboratory);
		entityManager.merge(laboratory);
	}

	/**
	 * Suppression sets action_off_id instead of deleting, so the laboratory drops out of every
	 * query that filters on action_off_id is null.
	 */
	@Override
	@Transactional
	public void suppressLaboratory(Laboratory laboratory, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(8l);
		getEntityManager().persist(action);
		laboratory.setAction_off_id(action.getAction_id());
		entityManager.merge(laboratory);
	}

	/**
	 * Switches the laboratory on the user's current membership row for a division, with no action
	 * or history row.
	 */
	@Override
	@Transactional
	public void selectLaboratory(long division_id, long user_id,
			long laboratory_id) {
		Query query = entityManager
				.createNativeQuery("update USE_UserCategoryDivision set laboratory_id=:laboratory_id where division_id=:division_id and user_id=:user_id and action_off_id is null");
		query.setParameter("division_id", division_id);
		query.setParameter("user_id", user_id);
		query.setParameter("laboratory_id", laboratory_id);
		query.executeUpdate();
	}

	@Override
	@Transactional
	public Long addVendor(Vendor vendor, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(9l);
		getEntityManager().persist(action);
		vendor.setAction_id(action.getAction_id());
		entityManager.persist(vendor);
		return vendor.getVendor_id();
	}

	@Override
	@Transactional
	public void editVendor(Vendor vendor, HVendor hvendor, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(10l);
		getEntityManager().persist(action);
		hvendor.setAction_id(action.getAction_id());
		entityManager.persist(hvendor);
		entityManager.merge(vendor);
	}

	@Override
	@Transactional
	public void supressVendor(Vendor vendor, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(11l);
		getEntityManager().persist(action);
		vendor.setAction_off_id(action.getAction_id());
		entityManager.merge(vendor);
	}

	@Override
	@Transactional
	public Long addCategory(Category category, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(12l);
		getEntityManager().persist(action);
		category.setAction_id(action.getAction_id());
		entityManager.persist(category);
		return category.getCategory_id();
	}

	@Override
	@Transactional
	public void editCategory(Category category, HCategory hcategory,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(13l);
		getEntityManager().persist(action);
		hcategory.setAction_id(action.getAction_id());
		entityManager.persist(hcategory);
		entityManager.merge(category);
	}

	@Override
	@Transactional
	public void supressCategory(Category category, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(14l);
		getEntityManager().persist(action);
		category.setAction_off_id(action.getAction_id());
		entityManager.merge(category);
	}

	/**
	 * Persists the item first so its id exists, then links its billing record with type 48 when
	 * one is set, and records the first location in history when it is not empty.
	 */
	@Override
	@Transactional
	public Long addItem(Item item, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(15l);
		getEntityManager().persist(action);
		item.setAction_id(action.getAction_id());
		entityManager.persist(item);
		if (!(item.getBilling() == null))
			actionLog(item.getBilling(), item.getItem_id(), 48l, action.getAction_id());
		updateLocation(item, action);
		return item.getItem_id();
	}

	/**
	 * Both branches close the item's current billing links, and a new link is added only when
	 * billing is set, so clearing billing removes the link. A location history row is added on
	 * every edit with a non-empty location, even when it did not change.
	 */
	@Override
	@Transactional
	public void editItem(Item item, HItem hitem, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(16l);
		getEntityManager().persist(action);
		hitem.setAction_id(action.getAction_id());
		entityManager.persist(hitem);
		entityManager.merge(item);
		if (item.getBilling() == null)
			inactivateParent(item.getItem_id(), 48l, action.getAction_id());
		else {
			inactivateParent(item.getItem_id(), 48l, action.getAction_id());
			actionLog(item.getBilling(), item.getItem_id(), 48l, action.getAction_id());
		}
		updateLocation(item, action);
	}

	@Override
	@Transactional
	public void supressItem(Item item, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(17l);
		getEntityManager().persist(action);
		item.setAction_off_id(action.getAction_id());
		entityManager.merge(item);
	}

	@Override
	@Transactional
	public Long addNoteType(NoteType noteType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(18l);
		getEntityManager().persist(action);
		noteType.setAction_id(action.getAction_id());
		entityManager.persist(noteType);
		return noteType.getNotetype_id();
	}

	@Override
	@Transactional
	public void editNoteType(NoteType noteType, HNoteType hnoteType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(19l);
		getEntityManager().persist(action);
		hnoteType.setAction_id(action.getAction_id());
		entityManager.persist(hnoteType);
		entityManager.merge(noteType);
	}

	@Override
	@Transactional
	public void supressNoteType(NoteType noteType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(20l);
		getEntityManager().persist(action);
		noteType.setAction_off_id(action.getAction_id());
		entityManager.merge(noteType);
	}

	@Override
	@Transactional
	public void noteAdd(Note note, long credentials, long user_id)
			throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(21l);
		getEntityManager().persist(action);
		note.setAction_id(action.getAction_id());
		entityManager.persist(note);
	}

	/**
	 * Each upload opens a new folder in the laboratory and stores the document as version 1; later
	 * versions go through updateDocument with that folder id.
	 */
	@Override
	@Transactional
	public void uploadDocument(Document document, long laboratory_id, User user)
			throws Exception {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(22l);
		getEntityManager().persist(action);
		DocumentFolder documentFolder = new DocumentFolder();
		documentFolder.setLaboratory_id(laboratory_id);
		getEntityManager().persist(documentFolder);
		document.setAction_id(action.getAction_id());
		document.setDocumentFolder_id(documentFolder.getDocumentFolder_id());
		document.setVersion(1l);
		getEntityManager().persist(document);
	}

	/**
	 * Closes the folder's current document, then numbers the new one as the count of all documents
	 * ever stored in the folder, closed ones included, plus one: a folder holding versions 1 and 2
	 * gets version 3.
	 */
	@Override
	@Transactional
	public void updateDocument(Document document, Long folder_id, User user)
			throws Exception {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(22l);
		getEntityManager().persist(action);
		Query query = entityManager
				.createNativeQuery("update USE_Document set action_off_id=:action_off_id where documentFolder_id=:folder_id and action_off_id is null");
		query.setParameter("action_off_id", action.getAction_id());
		query.setParameter("folder_id", folder_id);
		query.executeUpdate();
		long version = getValue(new StringBuilder("select count(document_id) from USE_Document where documentFolder_id=").append(folder_id).toString()).longValue();
		version += 1;
		document.setAction_id(action.getAction_id());
		document.setDocumentFolder_id(folder_id);
		document.setVersion(version);
		getEntityManager().persist(document);
	}

	/**
	 * Creates the user and, under the same action, a membership row for division, category and
	 * laboratory and a level 2 grant on that laboratory.
	 */
	@Override
	@Transactional
	public Long addUser(Long division_id, User user, Long category,
			Long laboratory, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(23l);
		getEntityManager().persist(action);
		user.setAction_id(action.getAction_id());
		entityManager.persist(user);
		userCategoryDivision(division_id, user.getUser_id(), category,
				laboratory, action.getAction_id());
		labUserLevel(user.getUser_id(), laboratory, 2l, action.getAction_id());
		return user.getUser_id();
	}

	/**
	 * Inserts one membership row; when replacing, the previous current row must be closed first,
	 * as updateCategory does.
	 */
	private void userCategoryDivision(Long division_id, Long user_id,
			Long category_id, Long laboratory_id, Long action_id) {
		UserCategoryDivision userCategoryDivision = new UserCategoryDivision();
		userCategoryDivision.setAction_id(action_id);
		userCategoryDivision.setUser_id(user_id);
		userCategoryDivision.setDivision_id(division_id);
		userCategoryDivision.setCategory_id(category_id);
		userCategoryDivision.setLaboratory_id(laboratory_id);
		getEntityManager().persist(userCategoryDivision);
	}

	/**
	 * Closes every current membership row of the user in the division, then inserts one with the
	 * new category and laboratory, so only the new row stays current.
	 */
	private void updateCategory(Long division_id, Long user_id,
			Long category_id, Long laboratory_id, Long action_id) {
		Query query = entityManager
				.createNativeQuery("update USE_UserCategoryDivision set action_off_id=:action_off_id where user_id=:user_id and division_id=:division_id and action_off_id is null");
		query.setParameter("user_id", user_id);
		query.setParameter("division_id", division_id);
		query.setParameter("action_off_id", action_id);
		query.executeUpdate();
		userCategoryDivision(division_id, user_id, category_id, laboratory_id,
				action_id);
	}

	/**
	 * Merges the user, replaces the membership row and resets access to the given laboratory to
	 * level 2, whatever level the user held there before.
	 */
	@Override
	@Transactional
	public void editUser(Long division_id, User user, Long category,
			Long laboratory, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(24l);
		getEntityManager().persist(action);
		entityManager.merge(user);
		updateCategory(division_id, user.getUser_id(), category, laboratory,
				action.getAction_id());
		updateUserLevel(user.getUser_id(), laboratory, action.getAction_id());
	}

	/**
	 * Merges the user with no action or history row.
	 */
	@Override
	@Transactional
	public void editUser(User user) {
		entityManager.merge(user);
	}

	@Override
	@Transactional
	public void supressUser(User user, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(25l);
		getEntityManager().persist(action);
		user.setAction_off_id(action.getAction_id());
		entityManager.merge(user);
	}

	/**
	 * Grants level_id on a laboratory to each listed user, with user ids taken from name_id;
	 * current grants are not closed, so a user who already holds one gets a second row.
	 */
	@Override
	@Transactional
	public void labUserLevel(long laboratory_id, long level_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(26l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			labUserLevel(nv.getName_id(), laboratory_id, level_id, action.getAction_id());
	}

	/**
	 * Argument order is user, laboratory, level, action; the public overloads pass their values in
	 * this order.
	 */
	private void labUserLevel(long user_id, long laboratory_id, long level_id,
			long action_id) {
		LabUserLevel labUserLevel = new LabUserLevel();
		labUserLevel.setLaboratory_id(laboratory_id);
		labUserLevel.setUser_id(user_id);
		labUserLevel.setLevel_id(level_id);
		labUserLevel.setAction_id(action_id);
		getEntityManager().persist(labUserLevel);
	}

	/**
	 * Closes the user's current rows on the laboratory and grants level 2.
	 */
	private void updateUserLevel(long user_id, long laboratory_id, long action_id) {
		disconnectUserLevel(user_id, laboratory_id, action_id);
		labUserLevel(user_id, laboratory_id, 2l, action_id);
	}

	/**
	 * Closes every current level row of one user on one laboratory.
	 */
	private void disconnectUserLevel(long user_id, long laboratory_id,
			long action_id) {
		Query query = entityManager
				.createNativeQuery("update INV_LabUserLevel set action_off_id=:action_off_id where user_id=:user_id and laboratory_id=:laboratory_id and action_off_id is null");
		query.setParameter("action_off_id", action_id);
		query.setParameter("user_id", user_id);
		query.setParameter("laboratory_id", laboratory_id);
		query.executeUpdate();
	}

	@Override
	@Transactional
	public void disconnectUserLevel(long laboratory_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(27l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			disconnectUserLevel(nv.getName_id(), laboratory_id, action.getAction_id());
	}

	/**
	 * Replaces a user's level on a laboratory under one action: current rows are closed, then one
	 * row with level_id is added.
	 */
	@Override
	@Transactional
	public void changeAccessLevel(long user_id, long laboratory_id,
			long level_id, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(26l);
		getEntityManager().persist(action);
		disconnectUserLevel(user_id, laboratory_id, action.getAction_id());
		labUserLevel(user_id, laboratory_id, level_id, action.getAction_id());
	}

	/**
	 * Picks one division from the user's current memberships, ordered with preset rows first. The
	 * loop stops at the first preset row; with no preset row it keeps overwriting and returns the
	 * last one. Rows (A preset, B) give A; rows (B, C) with no preset give C. Read errors are
	 * ignored, and no rows give null.
	 */
	@Override
	public Division getDivision(Long user_id) {
		ResultSet rs = query(new StringBuilder("select di.division_id,di.name,di.description,ucd.preset from USE_UserCategoryDivision ucd, USE_Division di where ")
			.append("ucd.user_id=").append(user_id).append(" and ucd.action_off_id is null and ")
			.append("ucd.division_id=di.division_id ").append("order by ucd.preset desc").toString());
		Division division = null;
		if (!(rs == null)) {
			try {
				while (rs.next()) {
					division = new Division();
					division.setDivision_id(rs.getLong("division_id"));
					division.setName(rs.getString("name"));
					division.setDescription(rs.getString("description"));
					if (rs.getBoolean("preset"))
						break;
				}
				rs.close();
			} catch (Exception e) {
			}
		}
		return division;
	}

	@Override
	@Transactional
	public Long addProcess(com.talnoro.processes.model.Process process,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28l);
		getEntityManager().persist(action);
		process.setAction_id(action.getAction_id());
		entityManager.persist(process);
		return process.getProcess_id();
	}

	@Override
	@Transactional
	public void editProcess(com.talnoro.processes.model.Process process,
			HProcess hprocess, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29l);
		getEntityManager().persist(action);
		hprocess.setAction_id(action.getAction_id());
		entityManager.persist(hprocess);
		entityManager.merge(process);
	}

	@Override
	@Transactional
	public void suppressProcess(com.talnoro.processes.model.Process process,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30l);
		getEntityManager().persist(action);
		process.setAction_off_id(action.getAction_id());
		entityManager.merge(process);
	}

	/**
	 * Creates a custom type with no task; addCustomTypeTask creates one that owns a task.
	 */
	@Override
	@Transactional
	public Long addCustomType(CustomType customType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28l);
		getEntityManager().persist(action);
		customType.setAction_id(action.getAction_id());
		entityManager.persist(customType);
		return customType.getCustomtype_id();
	}
	
	/**
	 * Creates a custom type that owns one task. The task is persisted first so the custom type can
	 * store task_id, then the custom type, then the task is merged with customtype_id, so each
	 * side holds the other's id.
	 */
	@Override
	@Transactional
	public Long addCustomTypeTask(CustomType customType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28l);
		getEntityManager().persist(action);
		Task task = new Task();
		task.setName("Custom Type");
		task.setAction_id(action.getAction_id());
		entityManager.persist(task);
		customType.setTask_id(task.getTask_id());
		customType.setAction_id(action.getAction_id());
		entityManager.persist(customType);
		task.setCustomtype_id(customType.getCustomtype_id());
		entityManager.merge(task);
		return customType.getCustomtype_id();
	}

	@Override
	@Transactional
	public void editCustomType(CustomType customType, HCustomType hcustomType,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29l);
		getEntityManager().persist(action);
		hcustomType.setAction_id(action.getAction_id());
		entityManager.persist(hcustomType);
		entityManager.merge(customType);
	}

	@Override
	@Transactional
	public void suppressCustomType(CustomType customType, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30l);
		getEntityManager().persist(action);
		customType.setAction_off_id(action.getAction_id());
		entityManager.merge(customType);
	}

	/**
	 * Creates a task; its pos_x position is set later by sortTasks.
	 */
	@Override
	@Transactional
	public Long addTask(Task task, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28l);
		getEntityManager().persist(action);
		task.setAction_id(action.getAction_id());
		entityManager.persist(task);
		return task.getTask_id();
	}

	@Override
	@Transactional
	public void editTask(Task task, HTask htask, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29l);
		getEntityManager().persist(action);
		htask.setAction_id(action.getAction_id());
		entityManager.persist(htask);
		entityManager.merge(task);
	}
	
	/**
	 * Rewrites pos_x from list order: the first id gets 1, the second 2 and so on; tasks not in
	 * the list keep their old positions.
	 */
	@Override
	@Transactional
	public void sortTasks(List<Long> sort) {
		int position = 1;
		for (Long id : sort) {
			Query query = entityManager
					.createNativeQuery("update USE_Task set pos_x=:pos_x where task_id=:task_id");
			query.setParameter("pos_x", position);
			query.setParameter("task_id", id);
			query.executeUpdate();
			position++;
		}
	}

	@Override
	@Transactional
	public void suppressTask(Task task, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30l);
		getEntityManager().persist(action);
		task.setAction_off_id(action.getAction_id());
		entityManager.merge(task);
	}

	/**
	 * Inserts one default value for a column style and returns its generated id, which editColumn
	 * adds to its list of kept defaults.
	 */
	private Long addColumnStyleDefaults(Long columnstyle_id, String value,
			int position, Long action_id) {
		ColumnStyleDefaults columnStyleDefaults = new ColumnStyleDefaults();
		columnStyleDefaults.setAction_id(action_id);
		columnStyleDefaults.setValue(value);
		columnStyleDefaults.setColumnstyle_id(columnstyle_id);
		columnStyleDefaults.setPosition(position);
		getEntityManager().persist(columnStyleDefaults);
		return columnStyleDefaults.getColumnstyledefaults_id();
	}

	/**
	 * Creates a column style and one default per non-empty value, all at position 1.
	 */
	@Override
	@Transactional
	public Long addColumn(ColumnStyle column, List<NameValue> values,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(28l);
		getEntityManager().persist(action);
		column.setAction_id(action.getAction_id());
		entityManager.persist(column);
		for (NameValue nv : values)
			if (!nv.getValue().equals(""))
				addColumnStyleDefaults(column.getColumnstyle_id(), nv.getValue(), 1, action.getAction_id());
		return column.getColumnstyle_id();
	}

	/**
	 * Reconciles a column's defaults in three steps. Each edited value is matched to an existing
	 * default by id: an unchanged non-empty value is kept, and a changed one closes the old row
	 * and, when non-empty, inserts a replacement that is kept. Then every still-current default
	 * not kept is closed, which also drops defaults that were not submitted or were edited to
	 * empty. Finally the non-empty added values are inserted and the column merged.
	 */
	@Override
	@Transactional
	public void editColumn(ColumnStyle column, HColumnStyle hcolumn,
			List<ColumnStyleDefaults> columnStyleDefaults,
			List<NameValue> valuesAdd, List<NameValue> valuesEdit, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(29l);
		getEntityManager().persist(action);
		hcolumn.setAction_id(action.getAction_id());
		entityManager.persist(hcolumn);
		List<Long> save = new ArrayList<Long>();
		for (NameValue nv : valuesEdit) {
			Long columnstyledefaults_id = nv.getName_id();
			for (ColumnStyleDefaults columnStyleDefault : columnStyleDefaults) {
				if (columnstyledefaults_id.equals(columnStyleDefault
						.getColumnstyledefaults_id())) {
					// An unchanged empty value is not kept, so the bulk close below closes it.
					if (nv.getValue().equals(columnStyleDefault.getValue())) {
						if (!nv.getValue().equals(""))
							save.add(columnstyledefaults_id);
					} else {
						Query query = entityManager
								.createNativeQuery("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where columnstyledefaults_id=:columnstyledefaults_id");
						query.setParameter("columnstyledefaults_id",
								columnstyledefaults_id);
						query.setParameter("action_off_id",
								action.getAction_id());
						query.executeUpdate();
						if (!nv.getValue().equals("")) {
							save.add(addColumnStyleDefaults(
									column.getColumnstyle_id(), nv.getValue(),
									1, action.getAction_id()));
						}
					}
				}
			}
		}
		// Builds a comma list of kept ids, e.g. 12,15, for the not in clause; the ids are Long
		// values, so they are written into the SQL directly.
		StringBuffer ids = new StringBuffer();
		int i = 0;
		for (Long id : save) {
			if (i > 0)
				ids.append(",");
			ids.append(id);
			i++;
		}
		// With nothing kept, the else branch closes all current defaults of the column, since an
		// empty not in () list is not valid SQL.
		if (ids.length() > 0) {
			Query query = entityManager
					.createNativeQuery(new StringBuilder("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where ")
						.append("columnstyle_id=:columnstyle_id and action_off_id is null and ")
						.append("columnstyledefaults_id not in (").append(ids).append(")").toString());
			query.setParameter("columnstyle_id", column.getColumnstyle_id());
			query.setParameter("action_off_id", action.getAction_id());
			query.executeUpdate();
		} else {
			Query query = entityManager
					.createNativeQuery("update USE_ColumnStyleDefaults set action_off_id=:action_off_id where columnstyle_id=:columnstyle_id and action_off_id is null");
			query.setParameter("columnstyle_id", column.getColumnstyle_id());
			query.setParameter("action_off_id", action.getAction_id());
			query.executeUpdate();
		}

		// Added values are inserted after the bulk close, so it cannot close them.
		for (NameValue nv : valuesAdd)
			if (!nv.getValue().equals(""))
				addColumnStyleDefaults(column.getColumnstyle_id(), nv.getValue(), 1, action.getAction_id());
		entityManager.merge(column);
	}

	/**
	 * Rewrites pos_x of column styles from list order, starting at 1, as sortTasks does for tasks.
	 */
	@Override
	@Transactional
	public void sortColumns(List<Long> sort) {
		int position = 1;
		for (Long id : sort) {
			Query query = entityManager
					.createNativeQuery("update USE_ColumnStyle set pos_x=:pos_x where columnstyle_id=:columnstyle_id");
			query.setParameter("pos_x", position);
			query.setParameter("columnstyle_id", id);
			query.executeUpdate();
			position++;
		}
	}
	
	@Override
	@Transactional
	public void suppressColumn(ColumnStyle column, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(30l);
		getEntityManager().persist(action);
		column.setAction_off_id(action.getAction_id());
		entityManager.merge(column);
	}
	
	/**
	 * Replaces links: every link of the same type under the parent is closed, then the given link
	 * row is stored with the new action id, leaving one current link of that type per parent.
	 */
	@Override
	@Transactional
	public void linkItemParameter(ActionLog actionLog, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31l);
		getEntityManager().persist(action);
		Query query = entityManager
				.createNativeQuery("update USE_ActionLog set action_off_id=:action_id where parent_id=:parent_id and actiontype_id=:actiontype_id");
		query.setParameter("action_id", action.getAction_id());
		query.setParameter("parent_id", actionLog.getParent_id());
		query.setParameter("actiontype_id", actionLog.getActiontype_id());
		query.executeUpdate();
		actionLog.setAction_id(action.getAction_id());
		getEntityManager().persist(actionLog);
	}

	/**
	 * Starts a process run: it is linked to a structure with type 44 and to a scheduler with type
	 * 45 when those ids are positive, and a task run is opened for each given task. structure_id,
	 * processScheduler_id and the run's assignment id are unboxed for the comparisons, so none may
	 * be null.
	 */
	@Override
	@Transactional
	public void newProcess(ProcessRun execution, List<Task> tasks,
			Long structure_id, Long processScheduler_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(34l);
		getEntityManager().persist(action);
		execution.setAction_id(action.getAction_id());
		getEntityManager().persist(execution);
		if (structure_id > 0)
			actionLog(execution.getProcessrun_id(), structure_id, 44l, action.getAction_id());
		if (processScheduler_id > 0)
			actionLog(execution.getProcessrun_id(), processScheduler_id, 45l, action.getAction_id());
		for (Task task : tasks) {
			TaskRun taskRun = new TaskRun();
			taskRun.setProcessrun_id(execution.getProcessrun_id());
			taskRun.setTask_id(task.getTask_id());
			taskRun.setAction_id(action.getAction_id());
			// A non-zero assignment claims each new task run for that user at once.
			if (!(execution.getAssignment_id() == 0)) {
				claimTaskUser(taskRun, execution.getAssignment_id());
			}
			getEntityManager().persist(taskRun);
		}
	}

	public void claimTaskUser(TaskRun taskRun, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(35l);
		getEntityManager().persist(action);
		taskRun.setClaim_id(action.getAction_id());
	}

	@Override
	@Transactional
	public void claimTask(TaskRun taskRun, Long user_id) {
		claimTaskUser(taskRun, user_id);
		getEntityManager().merge(taskRun);
	}

	/**
	 * Saves the submitted values, closes the task run and opens whatever follows. Values are saved
	 * first so an inventory or barcode error from updateInventory rolls the whole completion back.
	 * For a process with parallel 1 the run completes once no open task runs remain; otherwise the
	 * next active task by pos_x without a run is opened, or the run completes when none is left.
	 */
	@Override
	@Transactional
	public void completeTask(TaskRun taskRun, List<NameValue> values,
			Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(36l);
		getEntityManager().persist(action);
		updateInventory(taskRun.getTaskrun_id(), values, action, uploadInfo);
		taskRun.setAction_off_id(action.getAction_id());
		getEntityManager().merge(taskRun);
		ProcessRun execution = getEntityManager().find(
				ProcessRun.class, taskRun.getProcessrun_id());
		com.talnoro.processes.model.Process process = getEntityManager()
				.find(com.talnoro.processes.model.Process.class,
						execution.getProcess_id());
		List<Task> tasks = null;
		if (process.getParallel() == 1) {
			// This query returns task runs, not tasks; only the size of the list is used.
			tasks = get(new StringBuilder("from TaskRun where processrun_id=")
					.append(execution.getProcessrun_id()).append(" and action_off_id is null").toString());
			if (tasks.size() == 0)
				completeProcess(execution, action);
		} else {
			// getFirst limits this to one task, so a sequential process opens exactly one new task
			// run per completed one.
			tasks = getFirst(new StringBuilder("from Task where process_id=")
					.append(process.getProcess_id()).append(" and action_off_id is null and ")
					.append("task_id not in ").append("(select task_id from TaskRun where processrun_id=")
					.append(execution.getProcessrun_id()).append(" ) order by pos_x").toString());
			if (tasks.size() > 0) {
				newTask(execution, tasks, action);
			} else
				completeProcess(execution, action);
		}
	}

	/**
	 * Opens task runs under the completing action, claiming them for the run's assignee when there
	 * is one, as newProcess does.
	 */
	private void newTask(ProcessRun execution, List<Task> tasks, Action action) {
		for (Task task : tasks) {
			TaskRun taskRun = new TaskRun();
			taskRun.setProcessrun_id(execution.getProcessrun_id());
			taskRun.setTask_id(task.getTask_id());
			taskRun.setAction_id(action.getAction_id());
			if (!(execution.getAssignment_id() == 0)) {
				claimTaskUser(taskRun, execution.getAssignment_id());
			}
			getEntityManager().persist(taskRun);
		}
	}

	/**
	 * Completing a run means closing it with the given action.
	 */
	private void completeProcess(ProcessRun execution, Action action) {
		execution.setAction_off_id(action.getAction_id());
		getEntityManager().merge(execution);
	}

	@Override
	@Transactional
	public void completeProcess(ProcessRun execution, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(39l);
		getEntityManager().persist(action);
		completeProcess(execution, action);
	}

	/**
	 * Copies the current tasks of process into the persisted copy, keeping name, description and
	 * pos_x, and copies each task's current column styles and their defaults; task runs are not
	 * copied.
	 */
	@Override
	@Transactional
	public void copyProcess(com.talnoro.processes.model.Process process,
			com.talnoro.processes.model.Process copy, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(37l);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		getEntityManager().persist(copy);
		List<Task> tasks = get(new StringBuilder("from Task where process_id=")
				.append(process.getProcess_id()).append(" and action_off_id is null").toString());
		for (Task task : tasks) {
			Task tmp = new Task();
			tmp.setName(task.getName());
			if (!(task.getDescription() == null))
				tmp.setDescription(task.getDescription());
			tmp.setAction_id(action.getAction_id());
			tmp.setPos_x(task.getPos_x());
			tmp.setProcess_id(copy.getProcess_id());
			getEntityManager().persist(tmp);
			copyColumnStyles(task.getTask_id(), tmp.getTask_id(), action.getAction_id());
		}
	}

	/**
	 * Closes one schedule by id; process runs created from it keep their type 45 links.
	 */
	@Override
	@Transactional
	public void disconnectProtocol(Long processScheduler_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(73l);
		getEntityManager().persist(action);
		Query query = entityManager
				.createNativeQuery("update USE_ProcessScheduler set action_off_id=:action_id where processScheduler_id=:processScheduler_id");
		query.setParameter("action_id", action.getAction_id());
		query.setParameter("processScheduler_id", processScheduler_id);
		query.executeUpdate();
	}

	/**
	 * Creates the work item and its first assignee under one action.
	 */
	@Override
	@Transactional
	public void newRequest(Work work, Long assignee_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(46l);
		getEntityManager().persist(action);
		work.setAction_id(action.getAction_id());
		getEntityManager().persist(work);
		Assignee assignee = new Assignee();
		assignee.setWork_id(work.getWork_id());
		assignee.setUser_id(assignee_id);
		assignee.setAction_id(action.getAction_id());
		getEntityManager().persist(assignee);
	}

	/**
	 * Closes the work's current assignee rows and inserts the new assignee with its description,
	 * so only one stays current.
	 */
	@Override
	@Transactional
	public void changeAssignee(Long work_id, String description, Long assignee_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(49l);
		getEntityManager().persist(action);
		Query query = entityManager
				.createNativeQuery("update WF_Assignee set action_off_id=:action_off_id where work_id=:work_id and action_off_id is null");
		query.setParameter("action_off_id", action.getAction_id());
		query.setParameter("work_id", work_id);
		query.executeUpdate();
		Assignee assignee = new Assignee();
		assignee.setDescription(description);
		assignee.setWork_id(work_id);
		assignee.setUser_id(assignee_id);
		assignee.setAction_id(action.getAction_id());
		getEntityManager().persist(assignee);
	}
	
	/**
	 * The history row is built from the managed run before the assignment changes, so it keeps the
	 * previous assignee.
	 */
	@Override
	@Transactional
	public void changeProcessAssignee(Long processrun_id, String description, Long assignee_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(49l);
		getEntityManager().persist(action);
		ProcessRun processRun = getEntityManager().find(ProcessRun.class, processrun_id);
		HProcessRun hProcessRun = new HProcessRun(processRun);
		hProcessRun.setAction_id(action.getAction_id());
		getEntityManager().persist(hProcessRun);
		processRun.setAssignment_id(assignee_id);
		getEntityManager().merge(processRun);
	}
	
	/**
	 * Copies every current column style whose structure_id is old_task_id onto new_task_id, with
	 * its type, view, script, units, required flag and layout. Each copy is persisted before its
	 * defaults so its generated id can be set on them; the defaults keep their positions.
	 */
	private void copyColumnStyles(Long old_task_id, Long new_task_id, Long action_id) {
		List<ColumnStyle> columnStyles = get(new StringBuilder("from ColumnStyle where structure_id=").append(old_task_id).append(" and action_off_id is null").toString());
		for (ColumnStyle columnStyle : columnStyles) {
			ColumnStyle column = new ColumnStyle();
			column.setName(columnStyle.getName());
			if (!(columnStyle.getDescription() == null))
				column.setDescription(columnStyle.getDescription());
			column.setColumntype_id(columnStyle.getColumntype_id());
			column.setColumnview_id(columnStyle.getColumnview_id());
			column.setScript(columnStyle.getScript());
			column.setUnits(columnStyle.getUnits());
			column.setRequired(columnStyle.isRequired());
			column.setPos_x(columnStyle.getPos_x());
			column.setPos_y(columnStyle.getPos_y());
			column.setAction_id(action_id);
			column.setStructure_id(new_task_id);
			getEntityManager().persist(column);
			List<ColumnStyleDefaults> columnStyleDefaults = get(new StringBuilder("from ColumnStyleDefaults where columnstyle_id=")
					.append(columnStyle.getColumnstyle_id()).append(" and action_off_id is null").toString());
			for (ColumnStyleDefaults styleDefault : columnStyleDefaults) {
				ColumnStyleDefaults defaults = new ColumnStyleDefaults();
				defaults.setValue(styleDefault.getValue());
				defaults.setColumnstyle_id(column.getColumnstyle_id());
				defaults.setAction_id(action_id);
				defaults.setPosition(styleDefault.getPosition());
				getEntityManager().persist(defaults);
			}
				
		}
	}

	/**
	 * Copies the custom type and each of its current tasks, with their column styles, onto the
	 * persisted copy.
	 */
	@Override
	@Transactional
	public void copyCustomType(CustomType customType, CustomType copy, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31l);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		getEntityManager().persist(copy);
		List<Task> tasks = get(new StringBuilder("from Task where customtype_id=")
				.append(customType.getCustomtype_id()).append(" and action_off_id is null").toString());
		for (Task task : tasks) {
			Task tmp = new Task();
			tmp.setName(task.getName());
			if (!(task.getDescription() == null))
				tmp.setDescription(task.getDescription());
			tmp.setAction_id(action.getAction_id());
			tmp.setPos_x(task.getPos_x());
			tmp.setCustomtype_id(copy.getCustomtype_id());
			getEntityManager().persist(tmp);
			copyColumnStyles(task.getTask_id(), tmp.getTask_id(), action.getAction_id());
		}
	}
	
	/**
	 * For custom types that own one task through task_id. That task is loaded by id, so it is
	 * copied whether or not it is suppressed, and the copy's task_id is set after the new task
	 * exists.
	 */
	@Override
	@Transactional
	public void copyCustomTypeTask(CustomType customType, CustomType copy, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31l);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		getEntityManager().persist(copy);
		Task task = getEntityManager().find(Task.class, customType.getTask_id());
		Task tmp = new Task();
		tmp.setName(task.getName());
		if (!(task.getDescription() == null))
			tmp.setDescription(task.getDescription());
		tmp.setAction_id(action.getAction_id());
		tmp.setPos_x(task.getPos_x());
		tmp.setCustomtype_id(copy.getCustomtype_id());
		getEntityManager().persist(tmp);
		copyColumnStyles(task.getTask_id(), tmp.getTask_id(), action.getAction_id());
		copy.setTask_id(tmp.getTask_id());
		getEntityManager().merge(copy);
	}

	/**
	 * Stores one ColumnValue per submitted value, first applying side effects by column type. For
	 * type 7 the value is a quantity taken from the item linked to the column style by an active
	 * type 20 link; for type 10 a blank value draws the next number from the linked barcode.
	 * Validation problems set a message on uploadInfo and throw RuntimeException, which ends the
	 * caller's transaction.
	 */
	private void updateInventory(Long structure_id, List<NameValue> values, Action action, UploadInfo uploadInfo) {
		for (NameValue nv : values) {
			ColumnValue columnValue = new ColumnValue();
			ColumnStyle columnStyle = getEntityManager().find(
					ColumnStyle.class, nv.getName_id());
			if (columnStyle.getColumntype_id() == 7) {
				if (nv.getValue().trim().equals("")) {
					uploadInfo.setCode("Please type Inventroy value.");
					throw new RuntimeException();
				}
				Long item_id = null;
				// getValue returns null when there is no link, several links or a query failure,
				// and longValue then throws; the catch turns all of these into the link message.
				try {
					item_id = getValue(new StringBuilder(
							"select structure_id from USE_ActionLog a ").append(
							"where a.parent_id=").append(columnStyle.getColumnstyle_id()).append(" and ")
							.append("a.actiontype_id=20 and a.action_off_id is null").toString()).longValue();
				} catch (Exception e) {
					uploadInfo.setCode("Please Link Inventroy item.");
					throw new RuntimeException();
				}
				// A non-integer quantity throws NumberFormatException here, with no message code
				// set.
				Long amount = Long.valueOf(nv.getValue().trim());
				Item item = getEntityManager().find(Item.class, item_id);
				// Worked case: an item holding 5 and the value " 3 " give amount 3 and stock 2,
				// leaving the item at 2; the value 6 gives stock -1 and the message with (6>5).
				Long stock = item.getAmount() - amount;
				if (stock < 0) {
					uploadInfo.setCode(new StringBuilder(
							"The requested value is more than available (").append(amount)
							.append(">").append(item.getAmount()).append("). ")
							.append("Please update Inventory.").toString());
					throw new RuntimeException();
				}
				// A null expiration never rejects the item; any expiration earlier than the
				// current time does.
				if (!(item.expiration() == null)
						&& item.expiration().before(new Date())) {
					uploadInfo
							.setCode("The requested item has expired. Please update Inventory.");
					throw new RuntimeException();
				}
				updateAmount(item, stock, amount, action);
			} else if (columnStyle.getColumntype_id() == 10) {
				if (nv.getValue().trim().equals("")) {
					Long barcode_id = null;
					try {
						barcode_id = getValue(new StringBuilder("select structure_id from USE_ActionLog a ")
								.append("where a.parent_id=").append(columnStyle.getColumnstyle_id()).append(" and ")
								.append("a.actiontype_id=20 and a.action_off_id is null").toString()).longValue();
					} catch (Exception e) {
						uploadInfo.setCode("Please Link Barcode.");
						throw new RuntimeException();
					}
					// The counter is incremented and merged, and its new value replaces the blank
					// input: a barcode at 41 stores 42.
					Barcode barcode = getEntityManager().find(Barcode.class, barcode_id);
					barcode.setValue(barcode.getValue() + 1);
					getEntityManager().merge(barcode);
					nv.setValue(barcode.getValue().toString());
				}
			}
			columnValue.setName(columnStyle.getName());
			columnValue.setStructure_id(structure_id);
			columnValue.setColumnstyle_id(columnStyle.getColumnstyle_id());
			// The trimmed text is handed to setByFormat together with the column type.
			columnValue.setByFormat(columnStyle.getColumntype_id(), nv.getValue().trim());
			columnValue.setUnits(columnStyle.getUnits());
			columnValue.setAction_id(action.getAction_id());
			getEntityManager().persist(columnValue);		
		}
	}

	/**
	 * Closes the work and saves its values under one action; a validation error in updateInventory
	 * also rolls back the closing.
	 */
	@Override
	@Transactional
	public void completeRequest(Work work, List<NameValue> values, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(48l);
		getEntityManager().persist(action);
		work.setAction_off_id(action.getAction_id());
		getEntityManager().merge(work);
		updateInventory(work.getWork_id(), values, action, uploadInfo);
	}
	
	@Override
	@Transactional
	public Long addBarcode(Barcode barcode, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(40l);
		getEntityManager().persist(action);
		barcode.setAction_id(action.getAction_id());
		entityManager.persist(barcode);
		return barcode.getBarcode_id();
	}

	@Override
	@Transactional
	public void editBarcode(Barcode barcode, HBarcode hbarcode, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(41l);
		getEntityManager().persist(action);
		hbarcode.setAction_id(action.getAction_id());
		entityManager.persist(hbarcode);
		entityManager.merge(barcode);
	}

	@Override
	@Transactional
	public void suppressBarcode(Barcode barcode, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(42l);
		getEntityManager().persist(action);
		barcode.setAction_off_id(action.getAction_id());
		entityManager.merge(barcode);
	}

	/**
	 * Builds a select-list fragment, not a full query: two counting subqueries aliased notes and
	 * documents, ending with a comma so the caller can add more columns after it. The note and
	 * document arguments are inserted verbatim, so a column reference from the outer query can be
	 * passed.
	 */
	@Override
	public String noteDocuments(String note, int note_type, String document, int document_type) {
		return new StringBuilder(
				"(select count(note_id) from USE_Note where parent_id=")
				.append(note).append(" and parent_type=").append(note_type)
				.append(" and action_off_id is null) as notes,")
				.append("(select count(document_id) from USE_Document where parent_id=")
				.append(document).append(" and type=").append(document_type)
				.append(" and action_off_id is null) as documents,")
				.toString();
	}

	/**
	 * Saves custom column values for a record while keeping history. Each value is trimmed; an
	 * unchanged current value is skipped, a changed one is closed and a new row inserted, and when
	 * find throws because no current row exists a row is simply inserted. Stored "5" with input "
	 * 5 " changes nothing; input "6" closes "5" and stores "6".
	 */
	private void columnValues(Long structure_id, List<NameValue> values,
			Long action_id) {
		for (NameValue nv : values) {
			String value = nv.getValue().trim();
			ColumnStyle columnStyle = getEntityManager().find(
					ColumnStyle.class, nv.getName_id());
			try {
				ColumnValue tmp = find(new StringBuilder(
						"from ColumnValue where columnstyle_id=")
						.append(columnStyle.getColumnstyle_id())
						.append(" and structure_id=").append(structure_id)
						.append(" and action_off_id is null").toString());
				if (tmp.getValue().equals(value))
					continue;
				Query query = entityManager
						.createNativeQuery("update USE_ColumnValue set action_off_id=:action_id where columnstyle_id=:columnstyle_id and structure_id=:structure_id and action_off_id is null");
				query.setParameter("action_id", action_id);
				query.setParameter("columnstyle_id",
						columnStyle.getColumnstyle_id());
				query.setParameter("structure_id", structure_id);
				query.executeUpdate();
			} catch (Exception e) {
			}
			ColumnValue columnValue = new ColumnValue();
			columnValue.setName(columnStyle.getName());
			columnValue.setStructure_id(structure_id);
			columnValue.setColumnstyle_id(columnStyle.getColumnstyle_id());
			columnValue.setByFormat(columnStyle.getColumntype_id(), value);
			columnValue.setUnits(columnStyle.getUnits());
			columnValue.setAction_id(action_id);
			getEntityManager().persist(columnValue);
		}
	}
	
	/**
	 * Attaches a structure to a task with a type 40 link, replacing the link only when it points
	 * at another task; when find throws because no link exists, the catch creates the first one.
	 * The custom values are then saved through columnValues.
	 */
	@Override
	@Transactional
	public void itemAnnotation(Long structure_id, Long task_id,
			List<NameValue> values, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(32l);
		getEntityManager().persist(action);
		try {
			ActionLog tmp = find(new StringBuilder(
					"from ActionLog where structure_id=").append(structure_id)
					.append(" and actiontype_id=40 and action_off_id is null").toString());
			if (!tmp.getParent_id().equals(task_id)) {
				inactivateStructure(structure_id, 40l, action.getAction_id());
				actionLog(structure_id, task_id, 40l, action.getAction_id());
			}
		} catch (Exception e) {
			actionLog(structure_id, task_id, 40l, action.getAction_id());
		}
		columnValues(structure_id, values, action.getAction_id());
	}

	/**
	 * Persists the notification and links it to record id with type_id under an existing action.
	 */
	private Long setNotification(Long id, Notification notification, Long type_id, Long action_id) {
		notification.setAction_id(action_id);
		getEntityManager().persist(notification);
		actionLog(notification.getNotification_id(), id, type_id, action_id);
		return notification.getNotification_id();
	}
	
	/**
	 * Closes this user's current notifications of the same type on the same record, found through
	 * links whose action belongs to the user, then adds the new one; other users' notifications on
	 * the record stay active.
	 */
	@Override
	@Transactional
	public Long setNotification(Long id, Notification notification, Long type_id, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(89l);
		getEntityManager().persist(action);
		Query query = entityManager
				.createNativeQuery(
						"update USE_Notification set action_off_id=:action_id where notification_id in " +
						"(select structure_id from USE_ActionLog al, USE_Action an " +
						"where al.parent_id=:parent_id and al.actiontype_id=:actiontype_id and al.action_off_id is null " +
						"and al.action_id=an.action_id and an.user_id=:user_id)");
		query.setParameter("action_id", action.getAction_id());
		query.setParameter("parent_id", id);
		query.setParameter("actiontype_id", type_id);
		query.setParameter("user_id", user.getUser_id());
		query.executeUpdate();
		return setNotification(id, notification, type_id, action.getAction_id());
	}
	
	/**
	 * Creates days notifications, one per calendar day from the template's actiondate: days 3
	 * starting on the 10th gives the 10th, 11th and 12th. Earlier notifications are not closed,
	 * days of zero or less creates none, and the template itself is not saved.
	 */
	@Override
	@Transactional
	public void setItemSignup(Long id, int days, Notification notification, Long type_id, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(90l);
		getEntityManager().persist(action);
		for (int i = 0; i < days; i++) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(notification.getActiondate());
			cal.add(Calendar.DATE, i);
			Notification tmp = new Notification();
			tmp.setName(notification.getName());
			tmp.setNotification(notification.getNotification());
			tmp.setActiondate(cal.getTime());
			tmp.setCount(notification.getCount());
			tmp.setDivision_id(notification.getDivision_id());
			tmp.setType_id(notification.getType_id());
			setNotification(id, tmp, type_id, action.getAction_id());
		}
	}
	
	@Override
	@Transactional
	public void stopNotification(Notification notification, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(91l);
		getEntityManager().persist(action);
		notification.setAction_off_id(action.getAction_id());
		getEntityManager().merge(notification);
	}

	/**
	 * Adds a location history row only when the item has a non-empty location.
	 */
	private void updateLocation(Item item, Action action) {
		if (!(item.getLocation() == null) && !item.getLocation().equals("")) {
			HLocation hlocation = new HLocation();
			hlocation.setItem_id(item.getItem_id());
			hlocation.setAction_id(action.getAction_id());
			hlocation.setLocation(item.getLocation());
			getEntityManager().persist(hlocation);
		}
	}

	/**
	 * Changes an item's location and records it in location history under one action.
	 */
	@Override
	@Transactional
	public void updateLocation(Item item, String location, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(35l);
		getEntityManager().persist(action);
		item.setLocation(location);
		getEntityManager().merge(item);
		updateLocation(item, action);
	}
	
	@Override
	@Transactional
	public Long addCollectionKit(CollectionKit collectionKit, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(36l);
		getEntityManager().persist(action);
		collectionKit.setAction_id(action.getAction_id());
		entityManager.persist(collectionKit);
		return collectionKit.getCollectionkit_id();
	}

	@Override
	@Transactional
	public void editCollectionKit(CollectionKit collectionKit,
			HCollectionKit hcollectionKit, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(37l);
		getEntityManager().persist(action);
		hcollectionKit.setAction_id(action.getAction_id());
		entityManager.persist(hcollectionKit);
		entityManager.merge(collectionKit);
	}

	@Override
	@Transactional
	public void suppressCollectionKit(CollectionKit collectionKit, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(38l);
		getEntityManager().persist(action);
		collectionKit.setAction_off_id(action.getAction_id());
		entityManager.merge(collectionKit);
	}
	
	/**
	 * Copies the current lines of the kit onto the persisted copy, keeping item, amount and
	 * description.
	 */
	@Override
	@Transactional
	public void copyCollectionKit(CollectionKit collectionKit, CollectionKit copy,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(31l);
		getEntityManager().persist(action);
		copy.setAction_id(action.getAction_id());
		getEntityManager().persist(copy);
		List<Collection> collections = get(new StringBuilder("from Collection where ")
			.append("collectionkit_id=").append(collectionKit.getCollectionkit_id())
			.append(" and action_off_id is null").toString());
		for (Collection collection : collections) {
			Collection tmp = new Collection();
			if (!(collection.getDescription() == null))
				tmp.setDescription(collection.getDescription());
			tmp.setItem_id(collection.getItem_id());
			tmp.setAmount(collection.getAmount());
			tmp.setAction_id(action.getAction_id());
			tmp.setCollectionkit_id(copy.getCollectionkit_id());
			getEntityManager().persist(tmp);
		}
	}

	/**
	 * Adds one line to a kit; its item_id and amount are what takeCollectionKit later takes from
	 * stock.
	 */
	@Override
	@Transactional
	public void linkCollectionItem(Collection collection, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(75l);
		getEntityManager().persist(action);
		collection.setAction_id(action.getAction_id());
		entityManager.persist(collection);
	}

	@Override
	@Transactional
	public void editCollection(Collection collection,
			HCollection hcollection, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(76l);
		getEntityManager().persist(action);
		hcollection.setAction_id(action.getAction_id());
		entityManager.persist(hcollection);
		entityManager.merge(collection);
	}

	@Override
	@Transactional
	public void suppressCollection(Collection collection, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(77l);
		getEntityManager().persist(action);
		collection.setAction_off_id(action.getAction_id());
		entityManager.merge(collection);
	}
	 
	/**
	 * Takes every current line of a kit out of stock under one action. Each line is checked for
	 * stock and expiry before its deduction, and the first failure sets a message naming the item
	 * and rolls back the deductions already made. Since updateAmount detaches the item, a later
	 * line for the same item finds the reduced amount.
	 */
	@Override
	@Transactional
	public void takeCollectionKit(CollectionKit collectionKit, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(42l);
		getEntityManager().persist(action);
		List<Collection> collections = get(new StringBuilder("from Collection where ")
			.append("collectionkit_id=").append(collectionKit.getCollectionkit_id())
			.append(" and action_off_id is null").toString());
		for (Collection collection : collections) {
			Item item = getEntityManager().find(Item.class, collection.getItem_id());
			Long stock = item.getAmount() - collection.getAmount();
			if (stock < 0) {
				uploadInfo.setCode(new StringBuilder(
						"The requested value is more than available (").append(collection.getAmount())
						.append(">").append(item.getAmount()).append("). ")
						.append(item.getDescription()).toString());
				throw new RuntimeException();
			}
			if (!(item.expiration() == null)
					&& item.expiration().before(new Date())) {
				uploadInfo
						.setCode(new StringBuilder(
								"The requested item has expired. Please update Inventory. ")
								.append(item.getDescription()).toString());
				throw new RuntimeException();
			}
			updateAmount(item, stock, collection.getAmount(), action);
		}
	}

	/**
	 * Stores the path on the user's current membership row for the division, without an action.
	 */
	@Override
	@Transactional
	public void lastVisited(String servletPath, long division_id, long user_id) {
		Query query = entityManager
				.createNativeQuery("update USE_UserCategoryDivision set lastVisited=:lastVisited where division_id=:division_id and user_id=:user_id and action_off_id is null");
		query.setParameter("division_id", division_id);
		query.setParameter("user_id", user_id);
		query.setParameter("lastVisited", servletPath);
		query.executeUpdate();
	}

	/**
	 * Returns true when user_id equals the user of the work's creating action or of its closing
	 * action; a query error leaves the list empty and gives false.
	 */
	@Override
	public boolean accessWork(long work_id, Long user_id) {
		List<GridInfo> list = new ArrayList<GridInfo>();
		gridInfo(new StringBuilder(
				"select an1.user_id,an2.user_id from WF_Work wr,USE_Action an1,USE_Action an2 where wr.work_id=")
				.append(work_id).append(" and wr.action_id=an1.action_id and wr.action_off_id=an2.action_id")
				.toString(), list);
		for (GridInfo gridInfo : list) {
			List<String> cells = gridInfo.getCell();
			if (user_id.equals(Long.valueOf(cells.get(0)))
					|| user_id.equals(Long.valueOf(cells.get(1))))
				return true;
		}
		return false;
	}
	
	/**
	 * Each species gets its own "Distinctive Signs" task, persisted first so the species can store
	 * its task_id.
	 */
	@Override
	@Transactional
	public Long addSpecies(Species species, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(50l);
		getEntityManager().persist(action);
		Task task = new Task();
		task.setName("Distinctive Signs");
		task.setAction_id(action.getAction_id());
		entityManager.persist(task);
		species.setTask_id(task.getTask_id());
		species.setAction_id(action.getAction_id());
		entityManager.persist(species);
		return species.getSpecies_id();
	}

	@Override
	@Transactional
	public void editSpecies(Species species, HSpecies hspecies, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(51l);
		getEntityManager().persist(action);
		hspecies.setAction_id(action.getAction_id());
		entityManager.persist(hspecies);
		entityManager.merge(species);
	}
	
	@Override
	@Transactional
	public void suppressSpecies(Species species, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(52l);
		getEntityManager().persist(action);
		species.setAction_off_id(action.getAction_id());
		entityManager.merge(species);
	}
	
	@Override
	@Transactional
	public Long addStrain(Strain strain, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(72l);
		getEntityManager().persist(action);
		strain.setAction_id(action.getAction_id());
		entityManager.persist(strain);
		return strain.getStrain_id();
	}

	@Override
	@Transactional
	public void editStrain(Strain strain, HStrain hstrain, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(73l);
		getEntityManager().persist(action);
		hstrain.setAction_id(action.getAction_id());
		entityManager.persist(hstrain);
		entityManager.merge(strain);
	}
	
	@Override
	@Transactional
	public void suppressStrain(Strain strain, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(74l);
		getEntityManager().persist(action);
		strain.setAction_off_id(action.getAction_id());
		entityManager.merge(strain);
	}
	
	@Override
	@Transactional
	public Long addChromosome(Chromosome chromosome, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(78l);
		getEntityManager().persist(action);
		chromosome.setAction_id(action.getAction_id());
		entityManager.persist(chromosome);
		return chromosome.getChromosome_id();
	}

	@Override
	@Transactional
	public void editChromosome(Chromosome chromosome, HChromosome hchromosome,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(79l);
		getEntityManager().persist(action);
		hchromosome.setAction_id(action.getAction_id());
		entityManager.persist(hchromosome);
		entityManager.merge(chromosome);
	}
	
	@Override
	@Transactional
	public void suppressChromosome(Chromosome chromosome, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(80l);
		getEntityManager().persist(action);
		chromosome.setAction_off_id(action.getAction_id());
		entityManager.merge(chromosome);
	}
	
	@Override
	@Transactional
	public Long addGene(Gene gene, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(81l);
		getEntityManager().persist(action);
		gene.setAction_id(action.getAction_id());
		entityManager.persist(gene);
		return gene.getGene_id();
	}

	@Override
	@Transactional
	public void editGene(Gene gene, HGene hgene,
			Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(79l);
		getEntityManager().persist(action);
		hgene.setAction_id(action.getAction_id());
		entityManager.persist(hgene);
		entityManager.merge(gene);
	}
	
	@Override
	@Transactional
	public void suppressGene(Gene gene, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(80l);
		getEntityManager().persist(action);
		gene.setAction_off_id(action.getAction_id());
		entityManager.merge(gene);
	}
	
	/**
	 * Creates a cage without touching inventory; processCage instead takes one item unit when it
	 * creates a cage.
	 */
	@Override
	@Transactional
	public Long addCage(Cage cage, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(53l);
		getEntityManager().persist(action);
		cage.setAction_id(action.getAction_id());
		entityManager.persist(cage);
		return cage.getCage_id();
	}

	@Override
	@Transactional
	public void editCage(Cage cage, HCage hcage, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(54l);
		getEntityManager().persist(action);
		hcage.setAction_id(action.getAction_id());
		entityManager.persist(hcage);
		entityManager.merge(cage);
	}
	
	@Override
	@Transactional
	public void suppressCage(Cage cage, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(55l);
		getEntityManager().persist(action);
		cage.setAction_off_id(action.getAction_id());
		entityManager.merge(cage);
	}
	
	/**
	 * Moves an animal into a cage, creating the cage first when it has no id. A new cage consumes
	 * one unit of its item, with the same stock and expiry checks as updateInventory. The animal's
	 * current transfer is then closed and a new one opened; when several animals go into one new
	 * cage, only the first call creates it and takes the unit, because the persisted cage then has
	 * an id.
	 */
	private void processCage(Cage cage, Long animal_id, Date transfer_date,
			Action action, UploadInfo uploadInfo) {
		if (cage.getCage_id() == null) {
			Item item = getEntityManager().find(Item.class, cage.getItem_id());
			long amount = 1;
			Long stock = item.getAmount() - amount;
			if (stock < 0) {
				uploadInfo.setCode(new StringBuilder(
						"The requested value is more than available (").append(amount)
						.append(">").append(item.getAmount()).append("). ")
						.append("Please update Inventory.").toString());
				throw new RuntimeException();
			}
			if (!(item.expiration() == null)
					&& item.expiration().before(new Date())) {
				uploadInfo.setCode("The requested item has expired. Please update Inventory.");
				throw new RuntimeException();
			}
			updateAmount(item, stock, amount, action);
			cage.setAction_id(action.getAction_id());
			getEntityManager().persist(cage);
		}
		Query query = entityManager
				.createNativeQuery("update HGP_Transfer set action_off_id=:action_id where animal_id=:animal_id and action_off_id is null");
		query.setParameter("action_id", action.getAction_id());
		query.setParameter("animal_id", animal_id);
		query.executeUpdate();
		Transfer transfer = new Transfer();
		transfer.setAnimal_id(animal_id);
		transfer.setCage_id(cage.getCage_id());
		transfer.setTransfer_date(transfer_date);
		transfer.setAction_id(action.getAction_id());
		getEntityManager().persist(transfer);
	}
	
	/**
	 * Replaces an animal's state: every open state row is closed and one of type_id inserted, so
	 * only the new row stays open.
	 */
	private void state(long type_id, Long animal_id, Long action_id) {
		Query query = entityManager
				.createNativeQuery("update HGP_State set action_off_id=:action_id where animal_id=:animal_id and action_off_id is null");
		query.setParameter("action_id", action_id);
		query.setParameter("animal_id", animal_id);
		query.executeUpdate();
		State state = new State();
		state.setAnimal_id(animal_id);
		state.setState_type_id(type_id);
		state.setAction_id(action_id);
		getEntityManager().persist(state);
	}
	
	/**
	 * Records one dated event for an animal and returns its id so it can be tied to a litter.
	 */
	private Long event(Long laboratory_id, long event_type_id, String comment, Long animal_id, Date event_date,
			Long action_id) {
		Event event = new Event();
		event.setEvent_type_id(event_type_id);
		event.setComment(comment);
		event.setAnimal_id(animal_id);
		event.setEvent_date(event_date);
		event.setLaboratory_id(laboratory_id);
		event.setAction_id(action_id);
		getEntityManager().persist(event);
		return event.getEvent_id();
	}
	
	/**
	 * Saves schedules for an animal: each existing one gets a history snapshot of its stored row
	 * and has its start, age, time, interval and end copied onto the managed entity; new ones,
	 * with no id, are persisted with the animal as structure.
	 */
	@Override
	@Transactional
	public void editProtocols(Long animal_id, List<ProcessScheduler> processes, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(74l);
		getEntityManager().persist(action);
		for(ProcessScheduler schedule : processes) {
			if (schedule.getProcessScheduler_id() != null) {
				ProcessScheduler processScheduler = entityManager.find(ProcessScheduler.class, schedule.getProcessScheduler_id());
				HProcessScheduler hprocessScheduler = new HProcessScheduler(processScheduler);
				hprocessScheduler.setAction_id(action.getAction_id());
				getEntityManager().persist(hprocessScheduler);
				processScheduler.setStart_date(schedule.start_date());
				processScheduler.setStart_age(schedule.getStart_age());
				processScheduler.setStart_time(schedule.getStart_time());
				processScheduler.setContinue_every(schedule.getContinue_every());
				processScheduler.setEnd_date(schedule.end_date());
				processScheduler.setAction_id(action.getAction_id());
				getEntityManager().merge(processScheduler);
			} else {
				schedule.setStructure_id(animal_id);
				schedule.setAction_id(action.getAction_id());
				getEntityManager().persist(schedule);
			}
		}
	}
	
	/**
	 * Creates an animal with its first state, event, cage transfer, custom values and schedules
	 * under one action. With a mother given, her current states are read before state() replaces
	 * them, so the check sees her previous state: if it was pregnancy, her new event is tied to
	 * her last litter.
	 */
	@Override
	@Transactional
	public void addAnimalRecord(Long laboratory_id, long state, long event, Long mother_id, Animal animal,
			Cage cage, Date transfer_date, String comment, List<NameValue> values, List<ProcessScheduler> processes,
			Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(56l);
		getEntityManager().persist(action);
		animal.setAction_id(action.getAction_id());
		getEntityManager().persist(animal);
		if (!(mother_id == null)) {
			Query query = entityManager
					.createQuery("from State where animal_id=:animal_id and action_off_id is null");
			query.setParameter("animal_id", mother_id);
			List<?> states = query.getResultList();
			state(state, mother_id, action.getAction_id());
			Long event_id = event(laboratory_id, event, comment, mother_id, transfer_date, action.getAction_id());
			if (!states.isEmpty()) {
				State tmp = (State) states.get(0);
				// Only the first current row is checked; state() leaves one open row per animal.
				if (tmp.getState_type_id() == Constants.AnimalSTATE_Pregnancy) {
					Animal mother = entityManager.find(Animal.class, mother_id);
					litterEvent(mother.getLast_litter_id(), event_id, action.getAction_id());
				}
			}
		}
		state(state, animal.getAnimal_id(), action.getAction_id());
		event(laboratory_id, event, comment, animal.getAnimal_id(), transfer_date, action.getAction_id());
		// The transfer is dated at the animal's date of birth, while the events above use
		// transfer_date.
		processCage(cage, animal.getAnimal_id(), animal.date_of_birth(), action, uploadInfo);
		columnValues(animal.getAnimal_id(), values, action.getAction_id());
		for(ProcessScheduler schedule : processes) {
			schedule.setStructure_id(animal.getAnimal_id());
			schedule.setAction_id(action.getAction_id());
			getEntityManager().persist(schedule);
		}
	}
	
	@Override
	@Transactional
	public void editAnimalRecord(Animal animal, HAnimal hanimal, List<NameValue> values, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(64l);
		getEntityManager().persist(action);
		hanimal.setAction_id(action.getAction_id());
		getEntityManager().persist(hanimal);
		getEntityManager().merge(animal);
		columnValues(animal.getAnimal_id(), values, action.getAction_id());
	}
	
	/**
	 * Like the overload with values, but leaves custom values untouched.
	 */
	@Override
	@Transactional
	public void editAnimalRecord(Animal animal, HAnimal hanimal, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(64l);
		getEntityManager().persist(action);
		hanimal.setAction_id(action.getAction_id());
		getEntityManager().persist(hanimal);
		getEntityManager().merge(animal);
	}
	
	/**
	 * Saves only custom values, with an action but no history snapshot.
	 */
	@Override
	@Transactional
	public void editAnimalRecord(Long animal_id, List<NameValue> values, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(64l);
		getEntityManager().persist(action);
		columnValues(animal_id, values, action.getAction_id());
	}

	/**
	 * Moves each listed animal into the cage with a transfer event; ids are decimal strings, and a
	 * bad one throws NumberFormatException and rolls back the moves already made.
	 */
	@Override
	@Transactional
	public void transferAnimal(Long laboratory_id, String[] ids, Cage cage, Date transfer_date,
			String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(57l);
		getEntityManager().persist(action);
		for(String animal : ids) {
			Long animal_id = Long.valueOf(animal);
			event(laboratory_id, Constants.AnimalEVENT_Transfer, comment, animal_id, transfer_date, action.getAction_id());
			processCage(cage, animal_id, transfer_date, action, uploadInfo);
		}
	}

	/**
	 * Ties an event to a litter.
	 */
	private void litterEvent(Long litter_id, Long event_id, Long action_id) {
		LitterEvent litterEvent = new LitterEvent();
		litterEvent.setLitter_id(litter_id);
		litterEvent.setEvent_id(event_id);
		litterEvent.setAction_id(action_id);
		getEntityManager().persist(litterEvent);
	}

	/**
	 * Closes every open event link of a litter.
	 */
	private void updateLitterEvent(Long litter_id, Long action_id) {
		Query query = entityManager
				.createNativeQuery("update HGP_LitterEvent set action_off_id=:action_id where litter_id=:litter_id and action_off_id is null");
		query.setParameter("litter_id", litter_id);
		query.setParameter("action_id", action_id);
		query.executeUpdate();
	}

	/**
	 * Starts a litter: both parents get the breeding state and a breed event, the litter is
	 * persisted and set as the mother's last litter, the mother's breed event is tied to it, and
	 * both animals move into the cage. With a new cage the first processCage creates it and takes
	 * one item unit, and the second reuses it.
	 */
	@Override
	@Transactional
	public void animalBreeding(Long laboratory_id, Litter litter, long mother_id, long father_id, Cage cage,
			Date event_date, String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(58l);
		getEntityManager().persist(action);
		state(Constants.AnimalSTATE_Breeding, mother_id, action.getAction_id());
		state(Constants.AnimalSTATE_Breeding, father_id, action.getAction_id());
		Long event_id = event(laboratory_id, Constants.AnimalEVENT_Breed, comment, mother_id, event_date, action.getAction_id());
		event(laboratory_id, Constants.AnimalEVENT_Breed, comment, father_id, event_date, action.getAction_id());
		litter.setAction_id(action.getAction_id());
		getEntityManager().persist(litter);
		Animal animal = getEntityManager().find(Animal.class, mother_id);
		animal.setLast_litter_id(litter.getLitter_id());
		getEntityManager().merge(animal);
		litterEvent(litter.getLitter_id(), event_id, action.getAction_id());
		processCage(cage, mother_id, event_date, action, uploadInfo);
		processCage(cage, father_id, event_date, action, uploadInfo);
	}

	/**
	 * For each mother: pregnancy state and event, then the open events of her last litter are
	 * closed before the pregnancy event is tied to it, so it is the only one left open.
	 */
	@Override
	@Transactional
	public void confirmPregnancy(Long laboratory_id, String[] ids, Date event_date, String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(59l);
		getEntityManager().persist(action);
		for(String tmp : ids) {
			Long animal_id = Long.valueOf(tmp);
			state(Constants.AnimalSTATE_Pregnancy, animal_id, action.getAction_id());
			Long event_id = event(laboratory_id, Constants.AnimalEVENT_Pregnancy, comment, animal_id, event_date, action.getAction_id());
			Animal animal = getEntityManager().find(Animal.class, animal_id);
			updateLitterEvent(animal.getLast_litter_id(), action.getAction_id());
			litterEvent(animal.getLast_litter_id(), event_id, action.getAction_id());
		}
	}
	
	/**
	 * Returns each mother to stock, ties the termination event to her last litter, closes that
	 * litter's open events and then clears last_litter_id on the animal.
	 */
	@Override
	@Transactional
	public void terminatePregnancy(Long laboratory_id, String[] ids, Date event_date, String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(60l);
		getEntityManager().persist(action);
		for(String tmp : ids) {
			Long animal_id = Long.valueOf(tmp);
			state(Constants.AnimalSTATE_Stock, animal_id, action.getAction_id());
			Long event_id = event(laboratory_id, Constants.AnimalEVENT_PregnancyTermination, comment, animal_id, event_date, action.getAction_id());
			Animal animal = getEntityManager().find(Animal.class, animal_id);
			litterEvent(animal.getLast_litter_id(), event_id, action.getAction_id());
			updateLitterEvent(animal.getLast_litter_id(), action.getAction_id());
			animal.setLast_litter_id(null);
			getEntityManager().merge(animal);
		}
	}

	/**
	 * Records the death date, the dead state and a death event, and closes the open cage transfer
	 * without opening another.
	 */
	@Override
	@Transactional
	public void confirmDeath(Long laboratory_id, String[] ids, Date event_date,
			String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(61l);
		getEntityManager().persist(action);
		for(String id : ids) {
			Long animal_id = Long.valueOf(id);
			Animal animal = entityManager.find(Animal.class, animal_id);
			animal.setDate_of_death(event_date);
			getEntityManager().merge(animal);
			state(Constants.AnimalSTATE_Dead, animal_id, action.getAction_id());
			event(laboratory_id, Constants.AnimalEVENT_Death, comment, animal_id, event_date, action.getAction_id());
			Query query = entityManager
					.createNativeQuery("update HGP_Transfer set action_off_id=:action_id where animal_id=:animal_id and action_off_id is null");
			query.setParameter("action_id", action.getAction_id());
			query.setParameter("animal_id", animal_id);
			query.executeUpdate();
		}
	}

	/**
	 * Moves litter members whose current state has type 4 to stock with a wean event each, then
	 * does the same for the mother and ties her wean event to the litter.
	 */
	@Override
	@Transactional
	public void weanAnimals(Long laboratory_id, Litter litter,
			Date event_date, String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(63l);
		getEntityManager().persist(action);
		List<Animal> animals = get(new StringBuilder("select a from Animal a,State st ")
			.append("where a.litter_id=").append(litter.getLitter_id()).append(" and ")
			.append("a.animal_id=st.animal_id and st.action_off_id is null and st.state_type_id=4 ").toString());
		for(Animal animal : animals) {
			state(Constants.AnimalSTATE_Stock, animal.getAnimal_id(), action.getAction_id());
			event(laboratory_id, Constants.AnimalEVENT_WeanALitter, comment, animal.getAnimal_id(), event_date, action.getAction_id());
		}
		state(Constants.AnimalSTATE_Stock, litter.getMother_id(), action.getAction_id());
		Long event_id = event(laboratory_id, Constants.AnimalEVENT_WeanALitter, comment, litter.getMother_id(), event_date, action.getAction_id());
		litterEvent(litter.getLitter_id(), event_id, action.getAction_id());
	}
	
	/**
	 * Returns each listed animal to stock with a move event and a transfer into the cage.
	 */
	@Override
	@Transactional
	public void releaseAnimal(Long laboratory_id, String[] ids, Cage cage, Date transfer_date,
			String comment, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(62l);
		getEntityManager().persist(action);
		for(String tmp : ids) {
			Long animal_id = Long.valueOf(tmp);
			state(Constants.AnimalSTATE_Stock, animal_id, action.getAction_id());
			event(laboratory_id, Constants.AnimalEVENT_MoveToStock, comment, animal_id, transfer_date, action.getAction_id());
			processCage(cage, animal_id, transfer_date, action, uploadInfo);
		}
	}

	/**
	 * Creates an experiment and grants level 1 to the creator and, when different, to the
	 * assignee. assignment_id is unboxed to a long for the grant, so it must not be null.
	 */
	@Override
	@Transactional
	public void addExperiment(Experiment experiment, List<NameValue> values,
			Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(65l);
		getEntityManager().persist(action);
		experiment.setAction_id(action.getAction_id());
		getEntityManager().persist(experiment);
		experimentUserLevel(experiment.getExperiment_id(), 1l, user_id, action.getAction_id());
		if (!user_id.equals(experiment.getAssignment_id()))
			experimentUserLevel(experiment.getExperiment_id(), 1l, experiment.getAssignment_id(), action.getAction_id());
		columnValues(experiment.getExperiment_id(), values, action.getAction_id());
	}

	/**
	 * Closes the assignee's current rows on the experiment and grants level 1 again, so the
	 * assignee ends with one current level 1 row; other users' rows are not touched.
	 */
	@Override
	@Transactional
	public void editExperiment(Experiment experiment, HExperiment hexperiment,
			List<NameValue> values, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(66l);
		getEntityManager().persist(action);
		experiment.setAction_id(action.getAction_id());
		getEntityManager().merge(experiment);
		hexperiment.setAction_id(action.getAction_id());
		getEntityManager().persist(hexperiment);
		disconnectExperimentUserLevel(experiment.getExperiment_id(), experiment.getAssignment_id(), action.getAction_id());
		experimentUserLevel(experiment.getExperiment_id(), 1l, experiment.getAssignment_id(), action.getAction_id());
		columnValues(experiment.getExperiment_id(), values, action.getAction_id());
	}

	@Override
	@Transactional
	public void suppressExperiment(Experiment experiment, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(67l);
		getEntityManager().persist(action);
		experiment.setAction_off_id(action.getAction_id());
		entityManager.merge(experiment);
	}
	
	private void experimentUserLevel(long experiment_id, long level_id,
			long user_id, long action_id) {
		ExperimentUserLevel experimentUserLevel = new ExperimentUserLevel();
		experimentUserLevel.setExperiment_id(experiment_id);
		experimentUserLevel.setUser_id(user_id);
		experimentUserLevel.setLevel_id(level_id);
		experimentUserLevel.setAction_id(action_id);
		getEntityManager().persist(experimentUserLevel);
	}

	/**
	 * Grants level_id on the experiment to each listed user, with user ids taken from name_id.
	 */
	@Override
	@Transactional
	public void experimentUserLevel(long experiment_id, long level_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(68l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			experimentUserLevel(experiment_id, level_id, nv.getName_id(), action.getAction_id());
	}
	
	private void disconnectExperimentUserLevel(long experiment_id, long user_id,
			long action_id) {
		Query query = entityManager
				.createNativeQuery("update USE_ExperimentUserLevel set action_off_id=:action_off_id where user_id=:user_id and experiment_id=:experiment_id and action_off_id is null");
		query.setParameter("action_off_id", action_id);
		query.setParameter("user_id", user_id);
		query.setParameter("experiment_id", experiment_id);
		query.executeUpdate();
	}

	/**
	 * Closes the current level rows of each listed user on the experiment.
	 */
	@Override
	@Transactional
	public void disconnectExperimentUserLevel(long experiment_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(69l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			disconnectExperimentUserLevel(experiment_id, nv.getName_id(), action.getAction_id());
	}

	/**
	 * Links each listed process, by name_id, to the experiment with type 43;
	 * removeProcessFromExperiment closes exactly such links.
	 */
	@Override
	@Transactional
	public void addProcessToExperiment(long experiment_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(70l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			actionLog(nv.getName_id(), experiment_id, 43l, action.getAction_id());
	}
	
	@Override
	@Transactional
	public void removeProcessFromExperiment(long experiment_id, String[] ids,
			User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(71l);
		getEntityManager().persist(action);
		for (String process_id : ids) {
			inactivateStructureParent(Long.valueOf(process_id),
				experiment_id, 43l, action.getAction_id());
		}
	}
	
	/**
	 * Links each listed animal to the experiment with type 46, closed again by
	 * removeAnimalsFromExperiment.
	 */
	@Override
	@Transactional
	public void addAnimalsToExperiment(long experiment_id,
			List<NameValue> values, User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(70l);
		getEntityManager().persist(action);
		for (NameValue nv : values)
			actionLog(nv.getName_id(), experiment_id, 46l, action.getAction_id());
	}
	
	@Override
	@Transactional
	public void removeAnimalsFromExperiment(long experiment_id, String[] ids,
			User user) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(71l);
		getEntityManager().persist(action);
		for (String animal_id : ids) {
			inactivateStructureParent(Long.valueOf(animal_id),
				experiment_id, 46l, action.getAction_id());
		}
	}
	
	@Override
	@Transactional
	public void addMarker(Marker marker, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(82l);
		getEntityManager().persist(action);
		marker.setAction_id(action.getAction_id());
		getEntityManager().persist(marker);
	}

	@Override
	@Transactional
	public void editMarker(Marker marker, HMarker hmarker, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(83l);
		getEntityManager().persist(action);
		hmarker.setAction_id(action.getAction_id());
		entityManager.persist(hmarker);
		entityManager.merge(marker);
	}
	
	/**
	 * ids is a comma-separated list of numbers such as "3,7,12"; a space around a comma or an
	 * unknown id makes the call fail and roll back.
	 */
	@Override
	@Transactional
	public void suppressMarkers(String ids, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(84l);
		getEntityManager().persist(action);
		for(String id : ids.split(",")) {
			Marker marker = entityManager.find(Marker.class, Long.valueOf(id));
			marker.setAction_off_id(action.getAction_id());
			getEntityManager().merge(marker);
		}
	}
	
	/**
	 * Saves a measurement and its custom values, then one curve point per CSV line. With
	 * file_header 1 the first line is skipped; every other line must have exactly two cells, and
	 * all whitespace is removed before parsing, so " 1 000 " reads as 1000. row counts lines from
	 * 1 including the header, so messages name file lines.
	 */
	@Override
	@Transactional
	public void uploadMeasurement(Measurement measurement, CSVReader reader, int file_header,
			List<NameValue> values, User user, UploadInfo uploadInfo) throws Exception {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(85l);
		getEntityManager().persist(action);
		measurement.setAction_id(action.getAction_id());
		getEntityManager().persist(measurement);
		columnValues(measurement.getMeasurement_id(), values, action.getAction_id());
		int row = 1;
		String[] nextLine;
	    while ((nextLine = reader.readNext()) != null) {
	    	if (row == 1 && file_header == 1) {
	    		row++;
	    		continue;
	    	}
	        if (nextLine.length != 2) {
	        	uploadInfo.setCode(new StringBuilder(
						"The file should have two columns, row=").append(row).toString());
	        	throw new RuntimeException();
	        }
	        CurvePoint curve = new CurvePoint();
	        try {
	        	curve.setX(new BigDecimal(nextLine[0].replaceAll("\\s+", "")));
	        } catch (Exception e) {
	        	uploadInfo.setCode(new StringBuilder(
						"Incorrect value in row ").append(row).append(" column 1, should be namber").toString());
	        	throw new RuntimeException();
	        }
	        try {
	        	curve.setY(new BigDecimal(nextLine[1].replaceAll("\\s+", "")));
	        } catch (Exception e) {
	        	uploadInfo.setCode(new StringBuilder(
						"Incorrect value in row ").append(row).append(" column 2, should be namber").toString());
	        	throw new RuntimeException();
	        }
	        curve.setMeasurement_id(measurement.getMeasurement_id());
			getEntityManager().persist(curve);
	        row++;
	    }
	}

	/**
	 * Edit pattern plus columnValues, which only replaces values that changed.
	 */
	@Override
	@Transactional
	public void editMeasurement(Measurement measurement,
			HMeasurement hmeasurement, List<NameValue> values, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(86l);
		getEntityManager().persist(action);
		hmeasurement.setAction_id(action.getAction_id());
		entityManager.persist(hmeasurement);
		entityManager.merge(measurement);
		columnValues(measurement.getMeasurement_id(), values, action.getAction_id());
	}
	
	/**
	 * Same comma-separated id format and failure behaviour as suppressMarkers.
	 */
	@Override
	@Transactional
	public void suppressMeasurement(String ids, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(87l);
		getEntityManager().persist(action);
		for(String id : ids.split(",")) {
			Measurement measurement = entityManager.find(Measurement.class, Long.valueOf(id));
			measurement.setAction_off_id(action.getAction_id());
			getEntityManager().merge(measurement);
		}
	}

	/**
	 * Stores the query and one SearchValue per field, keyed by column style and pointing at the
	 * query through structure_id; the values carry no action id.
	 */
	@Override
	@Transactional
	public void saveSearchQuery(SearchQuery searchQuery,
			List<NameValue> values, User user, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user.getUser_id());
		action.setActionname_id(78l);
		getEntityManager().persist(action);
		searchQuery.setAction_id(action.getAction_id());
		getEntityManager().persist(searchQuery);
		for (NameValue nv: values) {
			SearchValue searchValue = new SearchValue();
			searchValue.setColumnstyle_id(nv.getName_id());
			searchValue.setValue(nv.getValue());
			searchValue.setStructure_id(searchQuery.getSearchquery_id());
			getEntityManager().persist(searchValue);
		}
	}
	
	@Override
	@Transactional
	public void supressSearchQuery(SearchQuery searchQuery, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(79l);
		getEntityManager().persist(action);
		searchQuery.setAction_off_id(action.getAction_id());
		entityManager.merge(searchQuery);
	}
	
	/**
	 * Decides whether an unsaved animal can be saved in this pass: a saved animal gives false, one
	 * without parent names gives true. A parent named in the same batch blocks until it has an id,
	 * while a parent name not found in the batch does not block and is resolved later from the
	 * parents map. Mother saved and father outside the batch gives true; mother in the batch but
	 * unsaved gives false.
	 */
	private boolean loadAnimalRecord(Animal animal, Map<String, Animal> records) {
		if (!(animal.getAnimal_id() == null))
			return false;
		if (animal.getMother() == null
				&& animal.getFather() == null)
			return true;
		Animal mother = null;
		if (!(animal.getMother() == null))
			mother = records.get(animal.getMother());
		Animal father = null;
		if (!(animal.getFather() == null))
			father = records.get(animal.getFather());
		if (!(mother == null) && !(mother.getAnimal_id() == null)
				&& !(father == null) && !(father.getAnimal_id() == null))
			return true;
		if (!(mother == null) && !(mother.getAnimal_id() == null)
				&& father == null)
			return true;
		if (mother == null && !(father == null)
				&& !(father.getAnimal_id() == null))
			return true;
		if (mother == null && father == null)
			return true;
		return false;
	}

	/**
	 * Saves one animal once loadAnimalRecord allows it. The strain comes from the strains map by
	 * the animal's strain name and must be present; each parent comes from the batch or else the
	 * parents map, and when a named parent is in neither, nothing is saved and its name is
	 * returned. Null means success. Custom values pair customColumns and custom_values by index,
	 * then the animal gets stock state and, with a cage id, a transfer.
	 */
	private String processAnimalRecord(Animal animal,
			Map<String, Animal> records, Map<String, Animal> parents,
			Map<String, Strain> strains, List<Long> customColumns, Long action_id) {
		animal.setAction_id(action_id);
		Strain strain = strains.get(animal.getStrain());
		animal.setStrain_id(strain.getStrain_id());
		if (!(animal.getMother() == null)) {
			Animal mother = records.get(animal.getMother());
			if (mother == null)
				mother = parents.get(animal.getMother());
			if (mother == null)
				return animal.getMother();
			animal.setMother_id(mother.getAnimal_id());
		}
		if (!(animal.getFather() == null)) {
			Animal father = records.get(animal.getFather());
			if (father == null)
				father = parents.get(animal.getFather());
			if (father == null)
				return animal.getFather();
			animal.setFather_id(father.getAnimal_id());
		}
		getEntityManager().persist(animal);
		if (!(customColumns == null)) {
			List<NameValue> values = new ArrayList<NameValue>();
			for(int i = 0; i < customColumns.size(); i++) {
				NameValue nv = new NameValue();
				nv.setValue(animal.getCustom_values().get(i));
				nv.setName_id(customColumns.get(i));
				values.add(nv);
			}
			columnValues(animal.getAnimal_id(), values, action_id);
		}
		state(Constants.AnimalSTATE_Stock, animal.getAnimal_id(), action_id);
		if (!(animal.getCage_id() == null)) {
			Transfer transfer = new Transfer();
			transfer.setAnimal_id(animal.getAnimal_id());
			transfer.setCage_id(animal.getCage_id());
			transfer.setTransfer_date(animal.getTransfer_date());
			transfer.setAction_id(action_id);
			getEntityManager().persist(transfer);
		}
		return null;
	}
	
	/**
	 * Imports a batch of animals whose parents may be in the same batch. New strains are saved
	 * first so their ids can be used. Passes then repeat over the batch, each saving the animals
	 * whose in-batch parents already have ids: A, B with mother A and C with mother B need at most
	 * three passes, fewer when map order puts parents first. A pass that saves nothing, as with
	 * two animals naming each other as mother, ends the import with a list of passed and failed
	 * names.
	 */
	@Override
	@Transactional
	public void parseRecords(Map<String, Animal> records,
			Map<String, Animal> parents, Map<String, Strain> strains,
			List<Long> customColumns, Long user_id, UploadInfo uploadInfo) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(88l);
		getEntityManager().persist(action);
		for (Map.Entry<String, Strain> entry: strains.entrySet()) {
			Strain strain = entry.getValue();
			if (strain.getStrain_id() == null) {
				strain.setAction_id(action.getAction_id());
				getEntityManager().persist(strain);
			}
		}
		int loop = 0;
		int processed = 0;
		while(processed != records.size()) {
			for (Map.Entry<String, Animal> entry: records.entrySet()) {
				Animal animal = entry.getValue();
				if (loadAnimalRecord(animal, records)) {
					String missing = processAnimalRecord(animal, records, parents, strains,
							customColumns, action.getAction_id());
					if (!(missing == null)) {
						uploadInfo.setCode(new StringBuilder(
								"Parent was not found: ").append(missing).toString());
			        	throw new RuntimeException();
					}
					processed++;
				}
			}
			// processed is cumulative and loop holds its value from the previous pass, so equal
			// values mean this pass saved nothing.
			if (loop == processed) {
				StringBuilder report = new StringBuilder();
				for (Map.Entry<String, Animal> entry: records.entrySet()) {
					Animal animal = entry.getValue();
					if (!(animal.getAnimal_id() == null))
						report.append(new StringBuilder(" passed: ").append(animal.getName()).append(" ").toString());
				}
				for (Map.Entry<String, Animal> entry: records.entrySet()) {
					Animal animal = entry.getValue();
					if (animal.getAnimal_id() == null)
						report.append(new StringBuilder(" failed: ").append(animal.getName()).append(" ").toString());
				}
				uploadInfo.setCode(new StringBuilder(
						"Check parent child relationship.").append(report)
						.toString());
	        	throw new RuntimeException();
			} else
				loop = processed;
		}
	}

	/**
	 * Bulk-loads animals with completed protocol runs from table rows. Per row it creates an
	 * animal in stock, a transfer into an existing cage found by name, the cell 4 text under
	 * column style 77, and a process run linked to the animal with type 44 whose task runs are
	 * filled from row cells and closed at once. The run is closed too, with termination Discarded
	 * when cell 12 is empty, and the row is printed tab-separated to standard output.
	 */
	@Override
	@Transactional
	public void loadProtocol(Long process_id, List<List<String>> parameters,
			Map<Long, List<NameValue>> tasks, Long user_id,
			UploadInfo uploadInfo) throws Exception {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(88l);
		getEntityManager().persist(action);
		String save = null;
		Long gender = 70l;
		int cage_id = 0;
		for(List<String> tmp : parameters) {
			String idText = tmp.get(2);
			String birthDate = tmp.get(5);
			Long id = Long.valueOf(idText);
			String dateOfInjection = tmp.get(0);
			// A new value in cell 0 toggles gender between 70 and 77, and each switch to 77
			// advances the cage counter. Gender starts at 70, so the first date gives 77 and cage
			// 1, the second 70 with cage 1, the third 77 and cage 2.
			if (save == null || !save.equals(dateOfInjection)) {
				save = dateOfInjection;
				gender = gender == 70l ? 77l : 70l;
				if (gender == 77l)
					cage_id++;
			}
			Animal animal = new Animal();
			// The id is zero-padded after the letter: 7 gives M000007, 42 gives M000042 and 123
			// gives M000123, with F when gender is 70 and M otherwise.
			animal.setName(new StringBuilder(gender == 70l ? "F" : "M")
				.append("000").append((id < 10l ? "0" : "")).append((id < 100l ? "0" : "")).append(idText)
				.toString());
			animal.setSome_id("Gene Therapy");
			animal.setGender(gender);
			animal.setDate_of_birth(birthDate);
			animal.setSpecies_id(1l);
			animal.setStrain_id(tmp.get(4).endsWith("WT") ? 5l : 4l);
			animal.setAction_id(action.getAction_id());
			getEntityManager().persist(animal);
			state(Constants.AnimalSTATE_Stock, animal.getAnimal_id(), action.getAction_id());
			// Cage names are GT, the same letter, 00 and the counter, e.g. GTM001; find throws
			// when no such cage exists, which fails the whole load.
			String name = new StringBuilder("GT")
				.append(gender == 70l ? "F" : "M").append("00").append(cage_id).toString();
			Cage cage = find(new StringBuilder("from Cage where name='").append(name).append("'").toString());
			Transfer transfer = new Transfer();
			transfer.setAnimal_id(animal.getAnimal_id());
			transfer.setCage_id(cage.getCage_id());
			transfer.setTransfer_date(birthDate);
			transfer.setAction_id(action.getAction_id());
			getEntityManager().persist(transfer);
			List<NameValue> values = new ArrayList<NameValue>();
			NameValue nv = new NameValue();
			nv.setValue(tmp.get(4));
			nv.setName_id(77l);
			values.add(nv);
			columnValues(animal.getAnimal_id(), values, action.getAction_id());
			
			ProcessRun execution = new ProcessRun();
			execution.setName(new StringBuilder("X Gene Therapy ").append(id).toString());
			execution.setComment("X Gene Therapy");
			execution.setProcess_id(process_id);
			execution.setAssignment_id(user_id);
			execution.setAction_id(action.getAction_id());
			getEntityManager().persist(execution);
			actionLog(execution.getProcessrun_id(), animal.getAnimal_id(), 44l, action.getAction_id());
			
			for (Map.Entry<Long, List<NameValue>> entry: tasks.entrySet()) {
				Long task_id = entry.getKey();
				List<NameValue> fields = entry.getValue();
			
				TaskRun taskRun = new TaskRun();
				taskRun.setProcessrun_id(execution.getProcessrun_id());
				taskRun.setTask_id(task_id);
				taskRun.setAction_id(action.getAction_id());
				getEntityManager().persist(taskRun);
				
				List<NameValue> values1 = new ArrayList<NameValue>();
				for (NameValue field : fields) {
					NameValue nv1 = new NameValue();
					// field.getIndex() picks the row cell for each task field, so the tasks map
					// defines which cell feeds which column style.
					nv1.setValue(tmp.get(field.getIndex()));
					nv1.setName_id(field.getName_id());
					values1.add(nv1);
				}
				updateInventory(taskRun.getTaskrun_id(), values1, action, uploadInfo);
				taskRun.setAction_off_id(action.getAction_id());
				getEntityManager().merge(taskRun);
			}
			
			if (tmp.get(12).equals(""))
				execution.setTermination("Discarded");
			execution.setAction_off_id(action.getAction_id());
			getEntityManager().merge(execution);
			
			for(String s: tmp) {
				System.out.print(s);
				System.out.print("\t");
			}
			System.out.println();
		}
	}
	 
	/**
	 * Links one laboratory (type 49) and one experiment (type 50) to the user as parent, first
	 * closing any earlier link of that type between the same record and user, so each is stored
	 * once.
	 */
	@Override
	@Transactional
	public void setSuppliesLink(long laboratory_id, long experiment_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(92l);
		getEntityManager().persist(action);
		inactivateStructureParent(laboratory_id, user_id, 49l, action.getAction_id());
		actionLog(laboratory_id, user_id, 49l, action.getAction_id());
		inactivateStructureParent(experiment_id, user_id, 50l, action.getAction_id());
		actionLog(experiment_id, user_id, 50l, action.getAction_id());
	}
	
	/**
	 * Closes the user's type 49 link to the laboratory without adding another.
	 */
	@Override
	@Transactional
	public void removeSuppliesLink(long laboratory_id, Long user_id) {
		Action action = new Action();
		action.setUser_id(user_id);
		action.setActionname_id(93l);
		getEntityManager().persist(action);
		inactivateStructureParent(laboratory_id, user_id, 49l, action.getAction_id());
	}
	
	/**
	 * Returns the first current user whose name and stored password bytes equal the given ones, or
	 * null; the bytes are compared as given, so callers pass them in the stored form. The query
	 * runs twice, once to test for rows and once to read them.
	 */
	@Override
	public User authenticate(String name, byte[] password) {
		User user = null;
		Query query = getEntityManager()
				.createQuery("from User where name=:name and password=:password and action_off_id is null");
		query.setParameter("name", name);
		query.setParameter("password", password);
		if (!query.getResultList().isEmpty()) {
			User tmp = (User) query.getResultList().get(0);
			if (!(tmp == null))
				user = tmp;
		}
		return user;
	}

	@PersistenceContext
	public void setEntityManager(final EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	@Override
	public EntityManager getEntityManager() {
		return entityManager;
	}
}
