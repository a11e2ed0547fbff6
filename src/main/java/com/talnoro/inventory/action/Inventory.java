/*
 * Struts-style action (it implements the xwork2 Action interface and returns SUCCESS) that serves
 * a laboratory inventory: items, categories, vendors, laboratories, orders, usage history and
 * usage statistics. Request parameters arrive in the public fields. Each action method reads them
 * and builds native SQL scoped to the current laboratory (getUserLaboratory) or division
 * (getResearchId). It fills infoList through structureService.gridInfo and wraps it in gridRows
 * with page, page count and record count. Filtering methods append one "?" clause per supplied
 * field and then bind values in exactly that order, so appends and binds must stay in step.
 * Changes go through the injected structureService, and failures come back in uploadInfo, message
 * or name.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.CategoryType;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.LabUserLevel;
import com.talnoro.inventory.model.Laboratory;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.inventory.model.history.HCategory;
import com.talnoro.inventory.model.history.HItem;
import com.talnoro.inventory.model.history.HLaboratory;
import com.talnoro.inventory.model.history.HVendor;
import com.talnoro.jqGrid.Graph;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.Statistics;
import com.talnoro.processes.model.Experiment;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * Raw types are suppressed because aggregate query results are read as untyped HashMap rows keyed
 * by SQL alias.
 */
@SuppressWarnings("rawtypes")

public class Inventory extends Base implements Action {
	/**
	 * When 1, downloadInventory puts a row of column titles ahead of the data rows; any other
	 * value sends data only.
	 */
	public int file_header = 0; 
	/**
	 * When 1, downloadInventory adds item_id as the first data column and "Item ID" as the first
	 * header title, so both lists stay aligned.
	 */
	public int id_columns = 0;
	/**
	 * Response holder for grid actions; each grid loader replaces it with a new instance before
	 * filling it.
	 */
	public GridRows gridRows;
	/**
	 * Rows produced by the current action; loaders replace it with a fresh list so rows never
	 * carry over between calls.
	 */
	public List<GridInfo> infoList;
	/**
	 * Page size used by pageCount and by the limit clauses in allOrders and itemStatistics. The
	 * large default puts every row on one page when the client sends no size.
	 */
	public long rows = 1000000L;
	/**
	 * One-based page number; allOrders and itemStatistics turn it into an offset of (page-1)*rows,
	 * so page 3 with rows 50 skips 100 rows.
	 */
	public long page = 1L;
	/**
	 * Requested sort column, checked in orderBy; the empty default makes the query sort by the
	 * first select column.
	 */
	public String sidx = "";
	/**
	 * Sort direction; only "desc" in any case gives a descending sort, and every other value sorts
	 * ascending.
	 */
	public String sord = "asc";
	/**
	 * Partial timestamp text matched with LIKE against the "YYYY-MM-DD HH24:MI" form of an item's
	 * update action in load.
	 */
	public String actiondate;
	public List<Vendor> vendors;
	/**
	 * Default Struts entry point; it renders the page without loading any data.
	 */
	public String execute() {
		return SUCCESS;
	}
	public Inventory() {
		super();
	}
	/**
	 * Fills only the date bounds that are still empty, so values sent by the client are kept.
	 * Dates are written as yyyy-MM-dd to match the to_timestamp(?,'YYYY-MM-DD') patterns used
	 * later. With (30,1) the range runs from 30 days before today to tomorrow. Both fields must be
	 * non-null because equals is called on them; their "" initializers ensure this unless a
	 * request sets them to null.
	 */
	private void defaultDates(int daysBack, int daysAhead) {
		if (startdate.equals(""))  {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -daysBack); // Go back daysBack days
			startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, daysAhead); // Go forward daysAhead days
			enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
	}
	/*
	 * Sort column and direction for order by, limited to plain column names
	 */
	private String orderBy() {
		// Only word characters and dots pass, so "i.description" or "name" is used as is, while
		// "name desc" or "1;x" falls back to "1", the first select column, because only the
		// checked text reaches the SQL.
		String column = sidx != null && sidx.matches("[\\w.]+") ? sidx : "1";
		// Direction is rebuilt from two literals rather than copied from the request, so only
		// "asc" or "desc" can reach the SQL text.
		String direction = "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
		return column+" "+direction;
	}
	/*
	 * Numeric value for SQL text, anything else becomes null
	 */
	private String sqlNumber(String value) {
		// Accepts an optional minus and digits only. "42" is kept, while "4a", "" or null become
		// the word null, so a clause such as category_id=null compares to NULL and matches no
		// rows.
		return value != null && value.matches("-?\\d+") ? value : "null";
	}
	/*
	 * Comma separated numbers for SQL text, anything else becomes null
	 */
	private String sqlNumberList(String value) {
		// Accepts digits, minus signs, commas and whitespace, so "3, 7,12" passes unchanged and
		// "3;x" becomes null. Unlike sqlNumber it calls matches on the value directly, so callers
		// pass a non-null string, as statisticParameters does after its null checks.
		return value.matches("[-\\d,\\s]*") ? value : "null";
	}
	/**
	 * Entry page for the inventory screen. It records the visit, looks up the experiment linked to
	 * the current user and laboratory, defaults the date range to 30 days back and 1 day ahead,
	 * and sets open_id.
	 */
	public String inventory() {
		structureService.lastVisited(getServletPath(), getResearch().getDivision_id(),getUser().getUser_id());
		
		try {
			// The experiment is reached through two active action-log rows that share one
			// action_id: the type 49 row ties the laboratory to the user, and the type 50 row
			// points at the experiment.
			Experiment experiment = structureService.find("select ex from ActionLog al49,ActionLog al50,Experiment ex where al49.structure_id="+getUserLaboratory()+" and al49.parent_id="+getUser().getUser_id()+" and "+
															  "al49.actiontype_id=49 and al50.actiontype_id=50 and al49.action_id=al50.action_id and al49.action_off_id is null and al50.action_off_id is null and "+
															  "ex.experiment_id=al50.structure_id");
			// Any exception from the lookup or from these reads is swallowed, leaving exprimentId
			// at its default 0 and exprimentName null, and the page still renders.
			exprimentId = experiment.getExperiment_id();
			exprimentName = experiment.getName();
		} catch (Exception e) {		
		}
		defaultDates(30,1);
		// The page receives 0 instead of null when no item is to be opened.
		if (open_id == null)
			open_id = 0L;
		return SUCCESS;
	}	
	/*
	 * Loading Items
	 */
	private String load(boolean purchase) {
		// Shared loader for the inventory grid (purchase=false) and the purchase grid
		// (purchase=true). It runs a filtered data query through JDBC and then a count query with
		// the same filters through JPA, and both results go into gridRows.
		gridRows = new GridRows();
		infoList =  new ArrayList<GridInfo>();
		// Purchase candidates are items whose amount is below their threshold or whose expiration
		// has passed. The purchase flag also drops items that already have an active order.
		String purchaseCondition = "and (i.amount<i.threshold or i.expiration<=now())";
		// Optional filters are collected once and appended to both the data query and the count
		// query. Both therefore need identical parameter values in this same order.
		StringBuilder str = new StringBuilder();
		if (actiondate != null)
			str.append(" and i.udate in (select action_id from USE_Action where to_char(actiondate,'YYYY-MM-DD HH24:MI') like ?)");
		if (open_id != null)
			str.append(" and i.item_id = ?");
		if (name != null)
			str.append(" and c.name like ?");
		if (description != null)
			str.append(" and i.description like ?");
		if (catalog != null)
			str.append(" and i.catalog like ?");
		if (vendor != null)
			str.append(" and v.name like ?");
		if (barcode != null)
			str.append(" and i.barcode like ?");
		if (location != null)
			str.append(" and i.location like ?");
		// Amount and threshold are cast to text so a numeric filter matches as a substring; amount
		// 125 matches the filter "12" through "%12%".
		if (amount != null)
			str.append(" and cast(i.amount as text) like ?");
		if (units != null)
			str.append(" and i.units like ?");
		if (threshold != null)
			str.append(" and cast(i.threshold as text) like ?");	
		// Expiration is an exact day match, not a LIKE, so its value is bound without wildcards.
		if (expiration != null) 
			str.append(" and i.expiration = to_timestamp(?,'YYYY-MM-DD')");								
		try {
			// Uses the raw JDBC connection behind the Hibernate session, so parameter positions
			// here start at 1.
			PreparedStatement statement = 
				((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
						"select i.item_id as item_id,c.name as name,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode," +
						structureService.noteDocuments("i.item_id", 1, "i.item_id", 1) +
						"i.amount as amount,i.units as units,i.threshold as threshold," +
						"to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location, " +
						"to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate " + 
						"from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id " + 
						",INV_Vendor v " +
						"where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+ (purchase ? "i.item_id not in (select item_id from INV_Order where action_off_id is null ) and ": " ")+
						"i.vendor_id=v.vendor_id " + (purchase ? purchaseCondition: " ") + str + " " +
						"order by "+orderBy()
			);
			// Each bind below must follow the order of the appends above. Skipping or reordering
			// one shifts every later value into the wrong placeholder.
			int stt = 1;
			if (actiondate != null) {
				// Wildcards are added to the bound value, not to the SQL text, so the clause stays
				// a plain "like ?".
				statement.setString(stt++, "%"+actiondate+"%");
			}
			if (open_id != null)
				statement.setLong(stt++, open_id);
			if (name != null) {
				statement.setString(stt++, "%"+name+"%");
			}
			if (description != null) {
				statement.setString(stt++, "%"+description+"%");
			}
			if (catalog != null) {
				statement.setString(stt++, "%"+catalog+"%");
			}
			if (vendor != null) {
				statement.setString(stt++, "%"+vendor+"%");
			}
			if (barcode != null) {
				statement.setString(stt++, "%"+barcode+"%");
			}
			if (location != null) {
				statement.setString(stt++, "%"+location+"%");
			}
			if (amount != null) {
				statement.setString(stt++, "%"+amount+"%");
			}
			if (units != null) {
				statement.setString(stt++, "%"+units+"%");
			}
			if (threshold != null) {
				statement.setString(stt++, "%"+threshold+"%");
			}
			if (expiration != null) {
				statement.setString(stt++, expiration);
			}
			// gridInfo runs the statement and appends its rows to infoList. An exception is only
			// printed, so the count below still runs and may report records while the grid is
			// empty.
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/* 
		 * Calculating total row
		 */
		
		
		Query query = 
			structureService.getEntityManager().createNativeQuery(	
					"select count(i.item_id) from INV_Category c,INV_Item i,INV_Vendor v where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+
					(purchase ? "i.item_id not in (select item_id from INV_Order where action_off_id is null ) and " : "") +
					"i.vendor_id=v.vendor_id "+
					(purchase ? purchaseCondition: " ")+
					str);
		
		// The count uses a JPA native query, whose positional parameters also start at 1, so this
		// sequence mirrors the JDBC binds above exactly.
		int stt = 1;
		if (actiondate != null)
			query.setParameter(stt++, "%"+actiondate+"%");
		if (open_id != null)
			query.setParameter(stt++, open_id);
		if (name != null) {
			query.setParameter(stt++, "%"+name+"%");
		}
		if (description != null) {
			query.setParameter(stt++, "%"+description+"%");
		}
		if (catalog != null) {
			query.setParameter(stt++, "%"+catalog+"%");
		}
		if (vendor != null) {
			query.setParameter(stt++, "%"+vendor+"%");
		}
		if (barcode != null) {
			query.setParameter(stt++, "%"+barcode+"%");
		}
		if (location != null) {
			query.setParameter(stt++, "%"+location+"%");
		}
		if (amount != null) {
			query.setParameter(stt++, "%"+amount+"%");
		}
		if (units != null) {
			query.setParameter(stt++, "%"+units+"%");
		}
		if (threshold != null) {
			query.setParameter(stt++, "%"+threshold+"%");
		}
		if (expiration != null) {
			query.setParameter(stt++, expiration);
		}
			
		// The count is read as a BigInteger, the type this cast expects from the native count(...)
		// result.
		long records = ((BigInteger) query.getSingleResult()).longValue();
		gridRows.setPage(page);
		// Total pages come from Base.pageCount using the record count and the page size in rows.
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	/**
	 * Full inventory grid with no purchase conditions; load's return value is not used.
	 */
	public String loadInventory() {
		load(false);
		return SUCCESS;
	}
	/**
	 * Purchase grid: only active items below threshold or expired that have no active order.
	 */
	public String loadPurchase() {
		load(true);
		return SUCCESS;
	}
	/*
	 * Download Items
	 */
	public String downloadInventory() {
		// Builds a download table of every active item in the current laboratory, with an optional
		// header row and an optional item ID column.
		infoList = new ArrayList<GridInfo>();
		if (file_header == 1) {
			GridInfo gridInfo = new GridInfo();
			if (id_columns == 1) {
				// Header titles must follow the select list below column for column, including the
				// optional item_id, or titles and values will be misaligned.
				gridInfo.setCell(Arrays.asList("Item ID","Category","Vendor","Description","Catalog Number","Barcode","Quantity","Units","Threshold","Expiration","Location"));
			} else {
				gridInfo.setCell(Arrays.asList("Category","Vendor","Description","Catalog Number","Barcode","Quantity","Units","Threshold","Expiration","Location"));
			}
			infoList.add(gridInfo);
		}
		// No filters or paging apply here. Rows are sorted by category name and then description,
		// and only items without an off action are included.
		structureService.gridInfo("select " +
					""+ (id_columns == 1 ? "i.item_id as item_id," : "" ) +
					"c.name as name, v.name as vendor, i.description as description, i.catalog as catalog, i.barcode as barcode, i.amount as amount, i.units as units, i.threshold as threshold, " + 
					"to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location " +
					"from INV_Category c,INV_Item i ,INV_Vendor v " +
					"where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and i.vendor_id=v.vendor_id " +
					"order by c.name,i.description",infoList);
		// The laboratory's name is put into name for the download response, replacing any name
		// filter sent with the request.
		Laboratory laboratory = structureService.getEntityManager().find(Laboratory.class, getUserLaboratory());
		name = laboratory.getName();
		return SUCCESS;
	}
	
	/*
	 * Loading orders
	 */
	public String loadOrders() {		
		// Active orders on active items of the current laboratory, with item details, ordered
		// amount, formatted price and PO number. The sort comes from orderBy.
		gridRows = new GridRows();
		infoList =  new ArrayList<GridInfo>();
		// The price is formatted by to_char with group separators and two decimals, so it reaches
		// the grid as text rather than a number.
		structureService.gridInfo("select o.order_id,c.name,i.description,i.catalog,v.name,i.barcode,i.amount,i.threshold,to_char(i.expiration,'YYYY-MM-DD') as expiration," + 
							structureService.noteDocuments("o.order_id", 2, "o.order_id", 2) +
							"o.amount as ordered," +
							"to_char(o.price,'9,999,999.99')," + 
							"o.ponumber,o.orderdate as orderdate " +
					"from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id," +
					"INV_Order o,INV_Vendor v " +
					"where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and " +
					"i.item_id=o.item_id and o.action_off_id is null and " +
					"i.vendor_id=v.vendor_id " +
					"order by "+orderBy(),infoList);
		
		// The count repeats the joins and conditions of the grid query without sort or notes, so
		// records equals the number of grid rows.
		long records = structureService.getValue(
				"select count(o.order_id) from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id,INV_Order o,INV_Vendor v where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.action_off_id is null and "+ 
				"i.item_id=o.item_id and o.action_off_id is null and " +
				"i.vendor_id=v.vendor_id").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	
	/*
	 * Loading Laboratories
	 */
	public String loadLabs() {
		// All laboratories of the current division, including suppressed ones. The suppressed
		// columns come from left joins and stay empty for active laboratories. Accounts counts
		// only active user links.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select l.laboratory_id,l.name,l.description, (select count(*) from INV_LabUserLevel lul where lul.laboratory_id=l.laboratory_id and lul.action_off_id is null) as accounts, " + 
							structureService.noteDocuments("l.laboratory_id", 3, "l.laboratory_id", 3) + 
							"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
							"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed," +
							"coalesce(u2.screenname,'') as suppressedby " +					
					"from INV_Laboratory l left join USE_Action an2 on l.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, " +
					"USE_Action an1,USE_User u1 " +
					"where l.division_id="+getResearchId()+" and l.action_id=an1.action_id and an1.user_id=u1.user_id " +
				    "order by "+orderBy(),infoList);
		// The count has no suppression filter, matching the grid, which also lists suppressed
		// laboratories.
		long records = structureService.getValue("select count(l.laboratory_id) from INV_Laboratory l where l.division_id="+getResearchId()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);	
		return SUCCESS;
	}
	/*
	 * Loading Vendors
	 */
	public String loadVendors() {
		// All vendors of the current division with contact details, creator and suppression info.
		// Suppressed vendors are included, as in loadLabs.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select v.vendor_id as id,v.name,v.site,v.address1,v.address2,v.address3,v.zipcode,v.contact,v.mail,v.phone,v.fax," +
						structureService.noteDocuments("v.vendor_id", 4, "v.vendor_id", 4) +
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed," +
						"coalesce(u2.screenname,'') as suppressedby " +					
					"from INV_Vendor v left join USE_Action an2 on v.action_off_id=an2.action_id " +
					"left join USE_User u2 on an2.user_id=u2.user_id, " +
					"USE_Action an1,USE_User u1 " +
					"where v.division_id="+getResearchId()+" and v.action_id=an1.action_id and an1.user_id=u1.user_id " +
				    "order by "+orderBy(),infoList);
		// The count likewise includes suppressed vendors, so it matches the grid.
		long records = structureService.getValue("select count(v.vendor_id) from INV_Vendor v where v.division_id="+getResearchId()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	/*
	 * Loading Vendor list
	 */
	public String vendorsList() {
		// HQL over the Vendor entity for the division with no suppression filter, so suppressed
		// vendors are listed too.
		vendors = structureService.get("from Vendor where division_id="+getResearchId());
		return SUCCESS;
	}
	/*
	 * Vendor information
	 */
	public String vendorInformation() {
		// Contact details of the division vendor whose name equals name exactly. Both values are
		// passed to structureService.query to fill the two placeholders.
		infoList = new ArrayList<GridInfo>();
		try {
			structureService.gridInfo(structureService.query("select name,site,address1,address2,address3,zipcode,contact,mail,phone,fax" + 
										"\t from INV_Vendor where division_id=? and name=?", getResearchId(), name),infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	public String categoryTypeList() {
		// Only category types without an off action are offered.
		categoryTypes = structureService.get("from CategoryType where action_off_id is null");
		return SUCCESS;
	}
	/*
	 * Loading Categories
	 */
	public String categories() {
		// All categories of the current laboratory, including suppressed ones, with type name and
		// a count of their active items only.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select c.category_id as id,c.name,c.description,ct.name as category_type," +
						"(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items, " + 
						structureService.noteDocuments("c.category_id", 5, "c.category_id", 5) + 
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed," +
						"coalesce(u2.screenname,'') as suppressedby " +					
					"from INV_Category c left join USE_Action an2 on c.action_off_id=an2.action_id " +
					"left join USE_User u2 on an2.user_id=u2.user_id, " +
					"INV_CategoryType ct,USE_Action an1,USE_User u1 " +
					"where c.laboratory_id="+getUserLaboratory()+" and c.category_type_id=ct.category_type_id and c.action_id=an1.action_id and an1.user_id=u1.user_id " +
				    "order by "+orderBy(),infoList);
		long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id="+getUserLaboratory()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	/*
	 * Loading Items for Category
	 */
	public String items() {
		// Items of the category given by id, including suppressed items, with the vendor name,
		// audit columns and an optional billing code.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select i.item_id as id,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode," +
						structureService.noteDocuments("i.item_id", 1, "i.item_id", 1) +
						"i.amount as amount,i.units as units,i.threshold as threshold," +
						"to_char(i.expiration,'YYYY-MM-DD') as expiration," +
						"case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing," +
						"i.location as location, " + 
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as suppressed," +
						"coalesce(u2.screenname,'') as suppressedby " +					
					"from INV_Item i left join USE_Action an2 on i.action_off_id=an2.action_id " +
					"left join USE_User u2 on an2.user_id=u2.user_id " +
					"left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null," +
					"USE_Action an1,USE_User u1,INV_Vendor v " +
					"where i.category_id="+sqlNumber(id)+" and i.vendor_id=v.vendor_id and i.action_id=an1.action_id and an1.user_id=u1.user_id " +
				    "order by "+orderBy(),infoList);
		// The count has no suppression filter, in line with the grid query above. A non-numeric id
		// becomes null through sqlNumber, giving 0 records.
		long records = structureService.getValue("select count(item_id) from INV_Item where category_id="+sqlNumber(id)).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	/*
	 * Updating Amount
	 */
	public String updateAmount() {
		try {
			// Both id and amount are parsed as Long. A parse failure or a service exception sets
			// name to "", and otherwise name holds whatever text the service returns.
			name = structureService.updateAmount(Long.valueOf(id),Long.valueOf(amount),getUser().getUser_id());
		} catch (Exception e) {
			name  = "";
		}
		return SUCCESS;
	}
	/*
	 * List of active LabUserLevel laboratory records
	 */
	public String activeLaboratories() {
		// Laboratories of the division where the user has an active link and the laboratory itself
		// has no off action.
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select l.laboratory_id as id, l.name from INV_Laboratory l,INV_LabUserLevel lul where l.division_id="+getResearchId()+" and l.action_off_id is null and l.laboratory_id=lul.laboratory_id and lul.user_id="+getUser().getUser_id()+" and lul.action_off_id is null " + 
				    "order by l.name",infoList);
		return SUCCESS;
	}
	/*
	 * List of LabUserLevel laboratory records
	 */
	public String laboratories() {
		infoList = new ArrayList<GridInfo>();
		// Unlike activeLaboratories, this list also includes suppressed laboratories as long as
		// the user's link is active.
		structureService.gridInfo("select l.laboratory_id as id, l.name from INV_Laboratory l,INV_LabUserLevel lul where l.division_id="+getResearchId()+" and l.laboratory_id=lul.laboratory_id and lul.user_id="+getUser().getUser_id()+" and lul.action_off_id is null " + 
							    "order by l.name",infoList);
		return SUCCESS;
	}
	/*
	 * Select laboratory record
	 */
	public UploadInfo uploadInfo;
	
	/**
	 * Switches the user's current laboratory. The service call runs first, so if it throws, the
	 * session keeps its previous laboratory. If the level lookup fails after the put, the new
	 * laboratory is stored while UserLevel keeps its old value. Any exception message is returned
	 * as the upload code.
	 */
	public String selectLaboratory() {
		uploadInfo = new UploadInfo();
		try {
			structureService.selectLaboratory(getResearchId() ,getUser().getUser_id(), laboratory_id);
			getLongSession().put("UserLaboratory", laboratory_id);
			// The level lookup runs after the UserLaboratory put and reads the laboratory through
			// getUserLaboratory().
			LabUserLevel labUserLevel = structureService.find("from LabUserLevel where laboratory_id="+getUserLaboratory()+" and user_id="+getUser().getUser_id()+" and action_off_id is null");
			getLongSession().put("UserLevel", labUserLevel.getLevel_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/*
	 * Place Order
	 */
	public String placeOrder() {
		// Parameters named with the value_add_ prefix are grouped by Base.makeParameterNameValues
		// into a TreeMap, so the service receives the groups in sorted key order.
		uploadInfo = new UploadInfo();
		Map<String,Map<String,String>> values = new TreeMap<String,Map<String,String>>();
		makeParameterNameValues(values,"value_add_");
		
		try {
			// Put All Values
			structureService.placeOrder(values, getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;		
	}
	/*
	 * Complete Order
	 */
	public String completeOrder() {
		// Same parameter collection as placeOrder; only the service call differs.
		uploadInfo = new UploadInfo();
		Map<String,Map<String,String>> values = new TreeMap<String,Map<String,String>>();
		makeParameterNameValues(values,"value_add_");
		
		try {
			// Put All Values
			structureService.completeOrder(values, getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;		
	}
	/*
	 * Items from catalog
	 */
	public String itemsFromCatolog() {
		// The map built from value_add_ parameters goes to the service together with the division,
		// the laboratory and the user.
		uploadInfo = new UploadInfo();
		Map<String,Map<String,String>> values = new TreeMap<String,Map<String,String>>();
		makeParameterNameValues(values,"value_add_");
		try {
			// Put All Values
			structureService.itemsFromCatolog(values, getResearchId(),getUserLaboratory(),getUser().getUser_id());			
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	/*
	 * Orders from catalog
	 */
	public String ordersFromCatolog() {
		// Same flow as itemsFromCatolog, handing the rows to the order-creating service call
		// instead.
		uploadInfo = new UploadInfo();
		Map<String,Map<String,String>> values = new TreeMap<String,Map<String,String>>();
		makeParameterNameValues(values,"value_add_");
		try {
			// Put All Values
			structureService.ordersFromCatolog(values, getResearchId(), getUserLaboratory(), getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	/*
	 * Amount History
	 */
	public String startdate = "";
	/**
	 * Date range bounds as yyyy-MM-dd text. Most queries convert them with to_timestamp, and
	 * allOrders compares them directly with o.completed. An empty value means that side of the
	 * range is open.
	 */
	public String enddate = "";
	/**
	 * User filter. Several queries append it to the SQL as a number, and others bind it to a
	 * placeholder.
	 */
	public Long completedby; 
	/**
	 * Usage history for the item given by id. Grid rows come from JDBC and summary statistics from
	 * a Hibernate SQL query, both with the same optional date and user filters.
	 */
	public String amountHistory() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		StringBuilder str = new StringBuilder();
		// One of three date clauses is chosen, depending on which bounds are set. The same if/else
		// chain is repeated when binding, so the placeholder count always matches.
		if (!startdate.equals("") && !enddate.equals(""))
			str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if (!startdate.equals(""))
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if (!enddate.equals(""))
			str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		try {
			PreparedStatement statement = 
				((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
						"select h.hamount_id,h.taken,h.stock,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname as completedby " +
						"from INV_HAmount h,USE_Action an,USE_User u " +
						"where h.item_id="+sqlNumber(id)+" and h.action_id=an.action_id and an.user_id=u.user_id " + (completedby != null ? " and an.user_id ="+completedby : "") + " "+
						str+" "+
						"order by "+orderBy());
			// JDBC positions start at 1 here.
			int stt = 1;
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(stt++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		//
		// Calculating Statistics
		//
		
		org.hibernate.SQLQuery query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select count(h.hamount_id) as hcount,sum(h.taken) as total_items,avg(h.taken) as average_items,min(h.taken) as minimum_items,max(h.taken) as maximum_items," +
					"(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days " +
					"from INV_HAmount h, USE_Action an " +
					"where h.item_id="+sqlNumber(id)+" and h.action_id=an.action_id " + (completedby != null ? " and an.user_id ="+completedby : "") + " "+
					str);
		
		// Hibernate SQLQuery positional parameters start at 0, unlike the 1-based JDBC statement
		// above, so the same values are bound from index 0.
		int stt = 0;
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
			
		// Each result row becomes a map keyed by the SQL aliases (hcount, total_items and so on),
		// which the loop reads by name.
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		long records = 0L;
		Statistics statistics = new Statistics();
		gridRows.setStatistics(statistics);
		@SuppressWarnings({"unchecked" })
		List<HashMap> values = (List<HashMap>) query.list();
		for (HashMap tmp : values) {
			// An aggregate without GROUP BY returns one row, so the loop runs once. With zero
			// records the sums and averages are null, so the statistics are skipped and keep their
			// defaults.
			records = ((BigInteger) tmp.get("hcount")).longValue();
			if (records != 0L) {
				statistics.setTotal_amount(((BigDecimal) tmp.get("total_items")).longValue());
				// The average is rounded half up to a whole number, so 2.5 becomes 3.
				statistics.setAverage_items(((BigDecimal) tmp.get("average_items")).setScale(0,RoundingMode.HALF_UP));
				statistics.setMinimum_items(((BigInteger) tmp.get("minimum_items")).longValue());
				statistics.setMaximum_items(((BigInteger) tmp.get("maximum_items")).longValue());
				// Days are the span between the first and last usage in seconds divided by 86400,
				// rounded up and at least 1. A 36-hour span gives 1.5, which becomes 2, and a
				// single entry gives 0, which becomes 1.
				statistics.setDays(new BigDecimal(((Number) tmp.get("days")).doubleValue()).setScale(0,RoundingMode.UP).max(BigDecimal.ONE));
				BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
				// Items per day are the total divided by days, rounded half up: 25 taken over 2
				// days gives 12.5, which becomes 13. The minimum of 1 above keeps this division
				// away from zero.
				statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
			}
		}
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	/*
	 * All orders
	 */
	public Long category;
	public String description;
	public String catalog;
	public String vendor;
	public String barcode;
	public String location;
	/**
	 * PO number text filter, matched with LIKE and wildcards on both sides.
	 */
	public String ponumber;
	/**
	 * Selects the operator for the price filter through comparisonOperator: 1 gives ">", 2 gives
	 * "<", and any other value gives "=".
	 */
	public int orderCompPrice;
	/**
	 * Price bound parsed with Long.valueOf, so a value such as "12.50" throws
	 * NumberFormatException. An empty string turns the filter off.
	 */
	public String orderPrice = "";
	/**
	 * Selects the operator for the ordered amount filter in the same way as orderCompPrice.
	 */
	public int orderCompItems;
	/**
	 * Amount bound, also parsed as Long; empty means no amount filter.
	 */
	public String orderItems = "";
	
	/**
	 * Orders page; empty dates default to 3 days back and 1 day ahead.
	 */
	public String orders() {
		defaultDates(3,1);
		return SUCCESS;
	}
	/**
	 * Maps a client code to one of three operator literals, so only those literals reach the SQL
	 * text.
	 */
	public String comparisonOperator(int value) {		
		return (value == 1 ? ">" : (value == 2 ? "<" : "="));
	}
	
	/**
	 * Binds the allOrders filter values to a Hibernate SQLQuery from index 0. It must mirror the
	 * clause order in allOrders; both the totals query and the graph query use it because they
	 * share the same clause text.
	 */
	private void ordersParameters(org.hibernate.SQLQuery query) {			
		int stt = 0;
		if (category != null)
			query.setParameter(stt++, category);
		if (description != null) {
			query.setParameter(stt++, "%"+description+"%");
		}
		if (catalog != null) {
			query.setParameter(stt++, "%"+catalog+"%");
		}
		if (vendor != null) {
			query.setParameter(stt++, "%"+vendor+"%");
		}
		if (barcode != null) {
			query.setParameter(stt++, "%"+barcode+"%");
		}
		if (location != null) {
			query.setParameter(stt++, "%"+location+"%");
		}
		if (ponumber != null) {
			query.setParameter(stt++, "%"+ponumber+"%");
		}
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
		if (!orderPrice.equals(""))
			query.setParameter(stt++,Long.valueOf(orderPrice));
		if (!orderItems.equals(""))
			query.setParameter(stt++,Long.valueOf(orderItems));
		if (completedby != null)
			query.setParameter(stt++, completedby);
	}
	public String allOrders() {		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// Row offset for the limit clause; page 2 with rows 25 starts at 25.
		long from = (page-1)*rows;
		StringBuilder str = new StringBuilder();
		if (category != null)
			str.append(" and c.category_id = ?");
		if (description != null) {
			str.append(" and i.description like ?");
		}
		if (catalog != null) {
			str.append(" and i.catalog like ?");
		}
		if (vendor != null) {
			str.append(" and v.name like ?");
		}
		if (barcode != null) {
			str.append(" and i.barcode like ?");
		}
		if (location != null) {
			str.append(" and i.location like ?");
		}
		if (ponumber != null) {
			str.append(" and o.ponumber like ?");
		}
		if (!startdate.equals("") && !enddate.equals(""))
			str.append(" and o.completed between ? and ?");
		else if (!startdate.equals(""))
			str.append(" and o.completed >= ?");
		else if (!enddate.equals(""))
			str.append(" and o.completed <= ?");
		if (!orderPrice.equals("")) {
			str.append(" and o.price "+comparisonOperator(orderCompPrice)+" ?");
		}
		if (!orderItems.equals("")) {
			str.append(" and o.amount "+comparisonOperator(orderCompItems)+" ?");
		}
		if (completedby != null)
			str.append(" and u2.user_id = ?");
		
		try {
			// an2 and u2 are inner-joined through o.action_off_id, so only orders that have an off
			// action appear. This query pages with limit and offset, unlike most grids here.
			PreparedStatement statement = 
				((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
						"select i.item_id as item_id,c.name as name,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode," +
						structureService.noteDocuments("o.order_id", 2, "o.order_id", 2) +
						"i.location as location," +
						"o.order_id as order_id,o.ponumber as ponumber," +
						"to_char(o.price,'9,999,999.99') as price," +
						"o.amount as amount,o.orderdate as orderdate,o.completed as completed, " + 
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as ordered,u1.screenname as orderedby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as completedate," +
						"coalesce(u2.screenname,'') as completedby " +	
						"from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 " +
						"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and o.item_id=i.item_id and i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
				    	str+" " +
						"order by "+orderBy()+" " +
						"limit "+rows+" offset "+from);
			// JDBC binds from position 1. Price and amount are bound as longs to line up with the
			// numeric comparisons.
			int stt = 1;
			if (category != null)
				statement.setLong(stt++, category);
			if (description != null) {
				statement.setString(stt++,"%"+description+"%");
			}
			if (catalog != null) {
				statement.setString(stt++,"%"+catalog+"%");
			}
			if (vendor != null) {
				statement.setString(stt++,"%"+vendor+"%");
			}
			if (barcode != null) {
				statement.setString(stt++,"%"+barcode+"%");
			}
			if (location != null) {
				statement.setString(stt++,"%"+location+"%");
			}
			if (ponumber != null) {
				statement.setString(stt++,"%"+ponumber+"%");
			}
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(stt++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			if (!orderPrice.equals(""))
				statement.setLong(stt++,Long.valueOf(orderPrice));
			if (!orderItems.equals(""))
				statement.setLong(stt++,Long.valueOf(orderItems));
			if (completedby != null)
				statement.setLong(stt++,completedby);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// Totals over all matching orders, not only the current page, with the same joins and
		// filters as the grid.
		org.hibernate.SQLQuery query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "+
					"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and o.item_id=i.item_id and i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
			    	str);
		ordersParameters(query);
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		long records = 0L;
		Statistics statistics = new Statistics();
		gridRows.setStatistics(statistics);
		@SuppressWarnings({"unchecked" })
		List<HashMap> values = (List<HashMap>) query.list();
		for (HashMap tmp : values) {
			// One aggregate row; records takes the order count, and totals are set only when it is
			// non-zero, because sums are null otherwise.
			records = ((BigInteger) tmp.get("id")).longValue();
			if (records != 0L) {
				statistics.setTotal_price((BigDecimal) tmp.get("price"));
				statistics.setTotal_amount(((BigDecimal) tmp.get("amount")).longValue());
				// setAverage_price is called only after the total price and total amount have been
				// set on the same object.
				statistics.setAverage_price();
			}
		}

		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		// Graph data: price and amount summed per completion date, ordered by date, with the same
		// filters bound again through ordersParameters.
		query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select sum(o.price) as price,sum(o.amount) as amount,o.completed as completed from INV_Category c, INV_Item i, INV_Order o, INV_Vendor v, USE_Action an1,USE_User u1, USE_Action an2,USE_User u2 "+
					"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and o.item_id=i.item_id and i.vendor_id=v.vendor_id and o.action_id=an1.action_id and an1.user_id=u1.user_id and o.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
			    	str + " group by o.completed order by o.completed");
		ordersParameters(query);
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		
		List<Graph> graphs = new ArrayList<Graph>();
		gridRows.setGraph(graphs);
		@SuppressWarnings({"unchecked" })
		List<HashMap> graphValues = (List<HashMap>) query.list();
		for (HashMap tmp : graphValues) {
			Graph graph = new Graph();
			BigDecimal total_price=	(BigDecimal) tmp.get("price");
			BigDecimal total_amount=	(BigDecimal) tmp.get("amount");
			// A date group whose price sum is null is skipped. Otherwise v1 is the unit price:
			// 250.00 over amount 4 gives 62.50. A group whose amount sums to zero makes divide
			// throw ArithmeticException.
			if (total_price == null)
				continue;
			graph.setV1(total_price.divide(total_amount,2,RoundingMode.HALF_UP).toString());
			graph.setX((String) tmp.get("completed"));
			graphs.add(graph);
		}
		// name carries the chart title for the response.
		name = "Orders";
		return SUCCESS;
	}
	
	
	/*
	 * Order History 
	 */
	public String orderHistory() {
		// Order history of the item given by id, including open orders, because the completion
		// action and user are left-joined. The date filter applies to the order's creation action
		// an1.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		StringBuilder str = new StringBuilder();
		if (!startdate.equals("") && !enddate.equals(""))
			str.append(" and an1.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if (!startdate.equals(""))
			str.append(" and an1.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if (!enddate.equals(""))
			str.append(" and an1.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		try {
			PreparedStatement statement = 
				((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(			
						"select o.order_id,o.ponumber,to_char(o.price,'9,999,999.99'),o.amount,o.orderdate,o.completed, " + 
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as ordered,u1.screenname as orderedby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as completed," +
						"coalesce(u2.screenname,'') as completedby " +	
						"from INV_Order o left join USE_Action an2 on o.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, " +
						"USE_Action an1,USE_User u1 " +
						"where o.item_id="+sqlNumber(id)+" and o.action_id=an1.action_id and an1.user_id=u1.user_id " +
				    	str+" " +
						"order by "+orderBy());
			int stt = 1;
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(stt++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// The totals query joins only orders and their creation actions, which is enough for the
		// an1 date clause in str.
		org.hibernate.SQLQuery query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select count(o.order_id) as id,sum(o.price) as price,sum(o.amount) as amount from INV_Order o,USE_Action an1 "+
					"where o.item_id="+sqlNumber(id)+" and o.action_id=an1.action_id "+
			    	str);
		
		// Hibernate parameters here start at 0, unlike the JDBC binds above, which started at 1.
		int stt = 0;
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		long records = 0L;
		Statistics statistics = new Statistics();
		gridRows.setStatistics(statistics);
		@SuppressWarnings({"unchecked" })
		List<HashMap> values = (List<HashMap>) query.list();
		for (HashMap tmp : values) {
			records = ((BigInteger) tmp.get("id")).longValue();
			if (records != 0L) {
				statistics.setTotal_price((BigDecimal) tmp.get("price"));
				statistics.setTotal_amount(((BigDecimal) tmp.get("amount")).longValue());
				statistics.setAverage_price();
			}
		}

		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;
	}
	/*
	 * Get Current Laboratory
	 */
	public String currentLaboratory() {
		try {
			// Any failure, including no laboratory being found, leaves name empty.
			Laboratory laboratory = structureService.find("from Laboratory where laboratory_id="+getUserLaboratory());
			name = laboratory.getName();
		} catch (Exception e) {
			name = "";
		}
		return SUCCESS;
	}
	/*
	 * Set Supplies Inventory Link
	 */
	public String setSuppliesLink() {
		try {
			// id is parsed as Long; on failure the exception message is returned in name instead
			// of a laboratory name.
			structureService.setSuppliesLink(getUserLaboratory(), Long.valueOf(id), getUser().getUser_id());
		} catch (Exception e) {
			name = e.getMessage();
		}
		return SUCCESS;
	}
	/*
	 * Remove Supplies Inventory Link
	 */
	public String removeSuppliesLink() {
		try {
			// Removes the supplies link of the current laboratory; errors are reported in name as
			// in setSuppliesLink.
			structureService.removeSuppliesLink(getUserLaboratory(), getUser().getUser_id());
		} catch (Exception e) {
			name = e.getMessage();
		}
		return SUCCESS;
	}
	/*
	 * Editing Laboratory record
	 * 
	 * operator = add - Add, edit - Update, del - Delete
	 */
	public String oper, id;
	/**
	 * row_id returns the id of the added or changed record to the grid; it stays 0 when no branch
	 * runs or an add fails.
	 */
	public Long laboratory_id, row_id = 0L;
	/**
	 * Handles grid edits: "add" creates a laboratory in the current division, "edit" updates name
	 * and description, and "del" suppresses it. Any other oper does nothing. Exceptions, including
	 * one from a null oper or a non-numeric id, leave only their message in message.
	 */
	public String editLab() {
		try {
			if (oper.equals("add")) {
				Laboratory laboratory = new Laboratory();
				laboratory.setName(name);
				laboratory.setDescription(description);
				laboratory.setDivision_id(getResearchId());
				row_id = structureService.addLaboratory(laboratory, getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Laboratory laboratory = structureService.getEntityManager().find(Laboratory.class, Long.valueOf(id));
				// The history snapshot is taken before the setters so it holds the old values
				// passed to editLaboratory.
				HLaboratory hlaboratory = new HLaboratory(laboratory); 
				laboratory.setName(name);
				laboratory.setDescription(description);
				structureService.editLaboratory(laboratory,hlaboratory,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Laboratory laboratory = structureService.getEntityManager().find(Laboratory.class, Long.valueOf(id));
				// Deleting only suppresses a laboratory that is not already suppressed. row_id is
				// set either way, so repeated deletes do not fail.
				if (laboratory.getAction_off_id() ==null)
					structureService.suppressLaboratory(laboratory,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}
	/*
	 * Editing Vendor record
	 * 
	 * operator = add - Add, edit - Update, del - Delete
	 */
	public String name,amount,units,price;
	/**
	 * Vendor filled from request parameters. "add" saves it directly, and "edit" copies its values
	 * onto the stored vendor through populate.
	 */
	public Vendor v = new Vendor();
	public String editVendor() {
		try {
			if (oper.equals("add")) {
				v.setDivision_id(getResearchId());
				row_id = structureService.addVendor(v, getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Vendor vendor = structureService.getEntityManager().find(Vendor.class, Long.valueOf(id));
				HVendor hvendor = new HVendor(vendor); 
				// populate runs after the HVendor snapshot, so the history keeps the values before
				// the edit.
				vendor.populate(v);
				structureService.editVendor(vendor,hvendor,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Vendor vendor = structureService.getEntityManager().find(Vendor.class, Long.valueOf(id));
				if (vendor.getAction_off_id() ==null)
					structureService.supressVendor(vendor, getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}
	/*
	 * Editing Category record
	 * 
	 * operator = add - Add, edit - Update, del - Delete
	 */
	public Long category_type;
	/**
	 * Same add/edit/del pattern as editLab. A new category belongs to the current laboratory, and
	 * an edit can change its name, description and type.
	 */
	public String editCategory() {
		try {
			if (oper.equals("add")) {
				Category category = new Category();
				category.setName(name);
				category.setDescription(description);
				category.setCategory_type_id(category_type);
				category.setLaboratory_id(getUserLaboratory());
				row_id = structureService.addCategory(category, getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Category category = structureService.getEntityManager().find(Category.class, Long.valueOf(id));
				// The snapshot of the old category is taken before any setter runs.
				HCategory hcategory = new HCategory(category); 
				category.setName(name);
				category.setDescription(description);
				category.setCategory_type_id(category_type);
				structureService.editCategory(category,hcategory,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Category category = structureService.getEntityManager().find(Category.class, Long.valueOf(id));
				if (category.getAction_off_id() ==null)
					structureService.supressCategory(category,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}	
	/*
	 * Editing Item record
	 * 
	 * operator = add - Add, edit - Update, del - Delete
	 */	
	public Long category_id;
	/**
	 * Expiration as yyyy-MM-dd text; empty makes editItem call the no-argument setExpiration
	 * instead.
	 */
	public String expiration;
	/**
	 * Threshold as text; empty leaves the item's threshold unchanged.
	 */
	public String threshold;
	/**
	 * Billing code as a whole number; null, empty or 0 leaves the item's billing unchanged.
	 */
	public String billing;
	/**
	 * Same add/edit/del pattern for items; add and edit copy the same fields. vendor is parsed as
	 * a vendor id, so a missing or non-numeric value throws NumberFormatException, which is caught
	 * into message. On edit, an empty amount or threshold keeps the stored value rather than
	 * clearing it.
	 */
	public String editItem() {	
		try {
			if (oper.equals("add")) {
				Item item = new Item();
				item.setCategory_id(category_id);
				item.setDescription(description);
				item.setCatalog(catalog);
				item.setVendor_id(Long.valueOf(vendor));
				item.setBarcode(barcode);
				item.setLocation(location);
				if (!amount.equals(""))
					item.setAmount(Long.valueOf(amount));
				item.setUnits(units);
				if (!threshold.equals(""))
					item.setThreshold(Long.valueOf(threshold));
				if (!expiration.equals(""))
					item.setExpiration(expiration);
				else
					item.setExpiration();
				if (billing != null && !billing.equals("")) {
					// A non-numeric billing value throws here and aborts the whole add, with the
					// parse message stored in message.
					Long value = Long.valueOf(billing);
					if (!value.equals(0L))
						item.setBilling(value);
				}
				row_id = structureService.addItem(item, getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Item item = structureService.getEntityManager().find(Item.class, Long.valueOf(id));
				// The history copy is made before any field changes so editItem receives the
				// previous state.
				HItem hitem = new HItem(item); 
				item.setCategory_id(category_id);
				item.setDescription(description);
				item.setCatalog(catalog);
				item.setVendor_id(Long.valueOf(vendor));
				item.setBarcode(barcode);
				item.setLocation(location);
				if (!amount.equals(""))
					item.setAmount(Long.valueOf(amount));
				item.setUnits(units);
				if (!threshold.equals(""))
					item.setThreshold(Long.valueOf(threshold));
				if (!expiration.equals(""))
					item.setExpiration(expiration);
				else
					item.setExpiration();
				if (billing != null && !billing.equals("")) {
					Long value = Long.valueOf(billing);
					if (!value.equals(0L))
						item.setBilling(value);
				}				
				structureService.editItem(item,hitem,getUser().getUser_id()); 
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Item item = structureService.getEntityManager().find(Item.class, Long.valueOf(id));
				// Only items not yet suppressed are suppressed; row_id is still returned.
				if (item.getAction_off_id() ==null)
					structureService.supressItem(item, getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}	
	 /**
	  * Autocomplete results returned by searchvalue.
	  */
	 public List<Search> search;
	 /**
	  * Text typed by the user, matched anywhere inside a barcode.
	  */
	 public String term;

	 /*
	  * Search Barcodes
	  */
	 public String searchvalue() {
		 // Up to 40 barcodes of the current laboratory containing term, sorted by barcode.
		 // Suppressed items are not excluded. Each result uses the item id as id and the barcode
		 // as both label and value.
		 search = new ArrayList<Search>();
		 ResultSet rs = 
			structureService.query(
					"select i.item_id as id, i.barcode as value from INV_Category c,INV_Item i where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.barcode like ? " +
					"order by i.barcode limit 40","%"+term+"%");
		 // A null result set from the query helper returns an empty list rather than failing.
		 if (rs == null) return SUCCESS;
		 try {
			 while (rs.next()) {
				 Search s = new Search();
				 s.setId(rs.getString("id"));
				 s.setLabel(rs.getString("value"));
				 s.setValue(rs.getString("value"));
				 search.add(s);
			 }		
		} catch (Exception e) {
			e.printStackTrace();
		}			
		return SUCCESS;
	 }
	 /*
	  * Show one Item record
	  */
	 public String showItem() {
		 infoList = new ArrayList<GridInfo>();
		// One item of the current laboratory by id, with the same billing-code formatting as
		// items(). A non-numeric id becomes null and returns no row.
		structureService.gridInfo("select i.item_id as item_id, c.name as name, i.description as description, i.catalog as catalog, v.name as vendor, i.barcode as barcode, i.amount as amount, i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration, i.location as location, " +
								 "to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate," +
								 "case when al48.structure_id is null then '' else al48.structure_id/100 || '.' || to_char(al48.structure_id%100,'FM00') end as billing " + 
								 "from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id left join USE_ActionLog al48 on al48.parent_id=i.item_id and al48.actiontype_id=48 and al48.action_off_id is null," +
								 "INV_Vendor v " +
								 "where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and i.item_id="+sqlNumber(id)+" and " +
								 "i.vendor_id=v.vendor_id",infoList);
		return SUCCESS;
	 }
	 /*
	  * Show one Inventory record
	  */
	 public String showInventory() {
		infoList = new ArrayList<GridInfo>();
		try {
			// id here is the parent of an active type 20 action-log row, whose structure_id is the
			// item to show. id is parsed with Long.valueOf, and any failure, including a missing
			// log row, leaves infoList empty.
			Long structure_id = structureService.getValue("select structure_id from USE_ActionLog a where a.parent_id="+Long.valueOf(id) +" and a.actiontype_id=20 and a.action_off_id is null").longValue();
			structureService.gridInfo("select i.item_id as item_id,c.name as name,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.amount as amount,i.units as units,i.threshold as threshold, to_char(i.expiration,'YYYY-MM-DD') as expiration,i.location as location," +
							 	"to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate " + 
								"from INV_Category c,INV_Item i left join USE_Action an on i.udate=an.action_id,INV_Vendor v " + 
								"where c.laboratory_id="+getUserLaboratory()+" and c.category_id=i.category_id and " +
								"i.item_id="+structure_id+" and " +
								"i.vendor_id=v.vendor_id",infoList);
		} catch (Exception e) {			
		}
		return SUCCESS;
	 }
	 /**
	  * Entity list filled by category() for form selects.
	  */
	 public List<Category> categories;
	 
	 /*
	  * Category list
	  */
	 public String category() {
		 // Categories of the current laboratory by name, including suppressed ones, since the
		 // query has no action_off_id condition.
		 categories = structureService.get("from com.talnoro.inventory.model.Category where laboratory_id="+getUserLaboratory()+" order by name");
		 return SUCCESS;
	 }
	 /*
	  * Category list for linking
	  */
	 public String linkCategory() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// Active categories of the current laboratory with their active item counts, for linking
		// dialogs.
		structureService.gridInfo("select c.category_id,c.name,"+
						"(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items " +
						"from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null " +
					    "order by c.name",infoList);
		 long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null").longValue();
		 gridRows.setPage(page);
		 gridRows.setTotal(pageCount(records, rows));
		 gridRows.setRows(infoList);				
		 gridRows.setRecords(records);
		 return SUCCESS;
	 }
	 /*
	  * Category type list for linking
	  */
	 public String linkCategoryType() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// category_type is a Long concatenated into the SQL; when it is null the text becomes
		// "=null", and no categories match.
		structureService.gridInfo("select c.category_id,c.name,"+
						"(select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items " +
						"from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.category_type_id="+category_type+" and c.action_off_id is null " +
					    "order by c.name",infoList);
		 long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.category_type_id="+category_type+" and c.action_off_id is null").longValue();
		 gridRows.setPage(page);
		 gridRows.setTotal(pageCount(records, rows));
		 gridRows.setRows(infoList);				
		 gridRows.setRecords(records);
		 return SUCCESS;
	 }
	 /*
	  * Item list for linking
	  */
	 public String linkItem() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// Active items of category_id with vendor names. As above, a null category_id yields no
		// rows.
		structureService.gridInfo("select i.item_id,i.description,i.catalog,v.name as vendor,i.barcode,i.amount,i.units,i.location " +
						"from INV_Item i,INV_Vendor v where i.category_id="+category_id+" and i.action_off_id is null and i.vendor_id=v.vendor_id " +
					    "order by i.description",infoList);
		 long records = structureService.getValue("select count(i.item_id) from INV_Item i where i.category_id="+category_id+" and i.action_off_id is null").longValue();
		 gridRows.setPage(page);
		 gridRows.setTotal(pageCount(records, rows));
		 gridRows.setRows(infoList);				
		 gridRows.setRecords(records);
		 return SUCCESS;
	 }
	 /**
	  * JPA Query overload: positions start at 1. It binds the itemStatistics filters in the order
	  * their clauses are appended there.
	  */
	 private void itemsParameters(Query query) {			
			int stt = 1;
			if (category != null)
				query.setParameter(stt++, category);
			if (description != null) {
				query.setParameter(stt++, "%"+description+"%");
			}
			if (catalog != null) {
				query.setParameter(stt++, "%"+catalog+"%");
			}
			if (vendor != null) {
				query.setParameter(stt++, "%"+vendor+"%");
			}
			if (barcode != null) {
				query.setParameter(stt++, "%"+barcode+"%");
			}
			if (location != null) {
				query.setParameter(stt++, "%"+location+"%");
			}
			if (ponumber != null) {
				query.setParameter(stt++, "%"+ponumber+"%");
			}
			if (!startdate.equals("") && !enddate.equals("")) {
				query.setParameter(stt++, startdate);
				query.setParameter(stt++, enddate);
			} else if (!startdate.equals("")) {
				query.setParameter(stt++, startdate);
			} else if (!enddate.equals("")) {
				query.setParameter(stt++, enddate);
			}
			if (completedby != null)
				query.setParameter(stt++, completedby);
		}

	 /**
	  * Hibernate SQLQuery overload with the same values and order, but starting at position 0.
	  * Which overload runs depends on the declared type of the query passed in.
	  */
	 private void itemsParameters(org.hibernate.SQLQuery query) {			
			int stt = 0;
			if (category != null)
				query.setParameter(stt++, category);
			if (description != null) {
				query.setParameter(stt++, "%"+description+"%");
			}
			if (catalog != null) {
				query.setParameter(stt++, "%"+catalog+"%");
			}
			if (vendor != null) {
				query.setParameter(stt++, "%"+vendor+"%");
			}
			if (barcode != null) {
				query.setParameter(stt++, "%"+barcode+"%");
			}
			if (location != null) {
				query.setParameter(stt++, "%"+location+"%");
			}
			if (ponumber != null) {
				query.setParameter(stt++, "%"+ponumber+"%");
			}
			if (!startdate.equals("") && !enddate.equals("")) {
				query.setParameter(stt++, startdate);
				query.setParameter(stt++, enddate);
			} else if (!startdate.equals("")) {
				query.setParameter(stt++, startdate);
			} else if (!enddate.equals("")) {
				query.setParameter(stt++, enddate);
			}
			if (completedby != null)
				query.setParameter(stt++, completedby);
		}
	/*
	 * Statistics
	 */
	 public String statistics() {
		 // Statistics page; empty dates default to 3 days back and 1 day ahead.
		 defaultDates(3,1);
		 return SUCCESS;
	 }
	/**
	 * Active users linked to the current laboratory, listed so the client can pick users for
	 * per-user statistic series.
	 */
	public String userParameters() {		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null " +
								"order by "+orderBy(),infoList);
		long records = structureService.getValue("select count(us.user_id) from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;		
	}
	/**
	 * Active vendors of the division, listed for choosing vendor series.
	 */
	public String vendorParameters() {		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select v.vendor_id as id,v.name,v.site,v.address1,v.address2,v.address3,v.zipcode,v.contact,v.mail,v.phone,v.fax " +
							"from INV_Vendor v where v.division_id="+getResearchId()+" and v.action_off_id is null " +
							"order by "+orderBy(),infoList);
		long records = structureService.getValue("select count(v.vendor_id) from INV_Vendor v where v.division_id="+getResearchId()+" and v.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		return SUCCESS;		
	}
	/**
	 * Active categories of the laboratory with active item counts, listed for choosing category
	 * series.
	 */
	public String categoryParameters() {		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select c.category_id as id,c.name,c.description, (select count(*) from INV_Item i where i.category_id=c.category_id and i.action_off_id is null) as items " +
										"from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null " +
										"order by "+orderBy(),infoList);
		long records = structureService.getValue("select count(c.category_id) from INV_Category c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);	
		return SUCCESS;		
	}
	
	
	/**
	 * Comma-separated user ids for per-user series. User, vendor and category selections are
	 * checked in that order in every helper below, so only the first non-null one is used.
	 */
	public String userParameters;
	public String vendorParameters;
	public String categoryParameters;
	
	/**
	 * True when any series selection is present, which switches itemStatistics to multi-series
	 * graphing.
	 */
	private boolean hasStatisticParameters() {
		if (userParameters!= null)
			return true;
		if (vendorParameters!= null)
			return true;		
		if (categoryParameters!= null)
			return true;
		return false;
	}
	
	/**
	 * Adds the series name as a third select column, read as tmp[2] when the graph rows are built.
	 */
	private String selectStatisticNames() {
		StringBuilder str = new StringBuilder("");
		if (userParameters!= null)
			str.append(",u.screenname");
		else if (vendorParameters!= null)
			str.append(",v.name");
		else if (categoryParameters!= null)
			str.append(",c.name");
		return str.toString();
	}
	
	/**
	 * Adds the matching id to the GROUP BY, so each selected record forms its own group per date.
	 */
	private String selectStatisticParameters() {
		StringBuilder str = new StringBuilder("");
		if (userParameters!= null)
			str.append(",u.user_id");
		else if (vendorParameters!= null)
			str.append(",v.vendor_id");
		else if (categoryParameters!= null)
			str.append(",c.category_id");
		return str.toString();
	}
		
	/**
	 * Restricts rows to the selected ids. The list goes through sqlNumberList and adds no
	 * placeholders, so parameter binding is unaffected.
	 */
	private String statisticParameters() {
		StringBuilder str = new StringBuilder("");
		if (userParameters!= null)
			str.append(" and u.user_id in ("+sqlNumberList(userParameters)+") ");
		else if (vendorParameters!= null)
			str.append(" and v.vendor_id in ("+sqlNumberList(vendorParameters)+") ");
		else if (categoryParameters!= null)
			str.append(" and c.category_id in ("+sqlNumberList(categoryParameters)+") ");
		return str.toString();
	}
	
	/**
	 * Usage records for the current laboratory with filters, one page of rows, overall statistics
	 * and a per-day graph. The graph has one series, or one series per selected user, vendor or
	 * category.
	 */
	public String itemStatistics() {	
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		long from = (page-1L)*rows;
		StringBuilder str = new StringBuilder();
		if (category != null)
			str.append(" and c.category_id = ?");
		if (description != null) {
			str.append(" and i.description like ?");
		}
		if (catalog != null) {
			str.append(" and i.catalog like ?");
		}
		if (vendor != null) {
			str.append(" and v.name like ?");
		}
		if (barcode != null) {
			str.append(" and i.barcode like ?");
		}
		if (location != null) {
			str.append(" and i.location like ?");
		}
		if (ponumber != null) {
			// No order table is joined here, so a PO number matches through a subquery over orders
			// of the same item.
			str.append(" and i.item_id in (select o.item_id from INV_Order o where o.ponumber like ?)");
		}
		if (!startdate.equals("") && !enddate.equals(""))
			str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if (!startdate.equals(""))
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if (!enddate.equals(""))
			str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		if (completedby != null)
			str.append(" and u.user_id = ?");
		
		try {
			PreparedStatement statement = 
				((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
						"select h.hamount_id as hamount_id,c.name as category,i.description as description,i.catalog as catalog,v.name as vendor,i.barcode as barcode,i.location as location, " +
						"h.taken as taken,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,u.screenname as completedby " + 
						"from INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u " +
						"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "  +
				    	str+" " +
				    	statisticParameters() +
						"order by "+orderBy()+" " +
						"limit "+rows+" offset "+from);
			int stt = 1;
			if (category != null)
				statement.setLong(stt++, category);
			if (description != null) {
				statement.setString(stt++,"%"+description+"%");
			}
			if (catalog != null) {
				statement.setString(stt++,"%"+catalog+"%");
			}
			if (vendor != null) {
				statement.setString(stt++,"%"+vendor+"%");
			}
			if (barcode != null) {
				statement.setString(stt++,"%"+barcode+"%");
			}
			if (location != null) {
				statement.setString(stt++,"%"+location+"%");
			}
			if (ponumber != null) {
				statement.setString(stt++,"%"+ponumber+"%");
			}
			if (!startdate.equals("") && !enddate.equals("")) {
				statement.setString(stt++, startdate);
				statement.setString(stt++, enddate);
			} else if (!startdate.equals("")) {
				statement.setString(stt++, startdate);
			} else if (!enddate.equals("")) {
				statement.setString(stt++, enddate);
			}
			if (completedby != null)
				statement.setLong(stt++,completedby);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		org.hibernate.SQLQuery query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select count(h.hamount_id) as hcount,sum(h.taken) as total_items,avg(h.taken) as average_items,min(h.taken) as minimum_items,max(h.taken) as maximum_items," +
					"(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days " +
					"from INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u "+
					"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "  +
			    	str+" " +
			    	statisticParameters());
		// query is a Hibernate SQLQuery, so the 0-based overload of itemsParameters is chosen.
		itemsParameters(query);
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		long records = 0L;
		Statistics statistics = new Statistics();
		gridRows.setStatistics(statistics);
		@SuppressWarnings({"unchecked" })
		List<HashMap> values = (List<HashMap>) query.list();
		for (HashMap tmp : values) {
			records = ((BigInteger) tmp.get("hcount")).longValue();
			if (records != 0L) {
				statistics.setTotal_amount(((BigDecimal) tmp.get("total_items")).longValue());
				statistics.setAverage_items(((BigDecimal) tmp.get("average_items")).setScale(0,RoundingMode.HALF_UP));
				statistics.setMinimum_items(((BigInteger) tmp.get("minimum_items")).longValue());
				statistics.setMaximum_items(((BigInteger) tmp.get("maximum_items")).longValue());
				statistics.setDays(new BigDecimal(((Number) tmp.get("days")).doubleValue()).setScale(0,RoundingMode.UP).max(BigDecimal.ONE));
				BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
				statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
			}
		}

		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		// Select columns are [0] daily sum taken, [1] day as text and, when series are chosen, [2]
		// the series name. The loops below read them by these positions.
		String graphSql = "select sum(h.taken),to_char(an.actiondate,'YYYY-MM-DD') as actiondate " + selectStatisticNames() + " "+
		"from INV_Category c, INV_Item i, INV_Vendor v, INV_HAmount h, USE_Action an,USE_User u "+
		"where c.laboratory_id="+getUserLaboratory()+" and i.category_id=c.category_id and i.vendor_id=v.vendor_id and i.item_id=h.item_id and h.action_id=an.action_id and an.user_id=u.user_id "  +
    	str+" " +
    	statisticParameters() +
    	"group by "+"to_char(an.actiondate,'YYYY-MM-DD')"+" "+selectStatisticParameters()+" "+
    	"order by actiondate";
		
		// A JPA native query, so the 1-based overload of itemsParameters binds it.
		Query query2 = structureService.getEntityManager().createNativeQuery(graphSql);
		itemsParameters(query2);
		
		List<Graph> graphs = new ArrayList<Graph>();
		List <String> ykeys = new ArrayList<String>();
		List <String> labels = new ArrayList<String>();
		List <String> lineColors = new ArrayList<String>();
		gridRows.setGraph(graphs);
		gridRows.setYkeys(ykeys);
		gridRows.setLabels(labels);
		gridRows.setLineColors(lineColors);
		// Calculation by date / dynamic columns
		if (hasStatisticParameters()) {
			
			// map goes from day to (series name to sum) and keeps the day order of the SQL.
			// mapping gives each series name an index in first-seen order. Rows
			// (d1,alpha,5),(d1,beta,3),(d2,alpha,2) give alpha 0 and beta 1, points d1{alpha 5,
			// beta 3} and d2{alpha 2}, ykeys v0,v1, labels alpha,beta and colours GraphsColors[0]
			// and [1], so there must not be more series than colours.
			Map<String,Map<String,String>> map = new LinkedHashMap<String,Map<String,String>>();
			Map<String,Integer> mapping = new LinkedHashMap<String,Integer>();
			int position = 0;
			
			@SuppressWarnings({"unchecked" })
			List<Object[]> graphValues = (List<Object[]>) query2.getResultList();
			for (Object[] tmp : graphValues) {
				String count = ((BigDecimal) tmp[0]).toString();
				String date = (String) tmp[1];
				// The series name serves as the key; two groups with the same name on one day
				// write to the same entry.
				String id = (String) tmp[2];
				if (mapping.get(id) == null) {
					mapping.put(id, position++);
				}					
				Map<String,String> y = map.get(date);
				if (y == null) {
					// A TreeMap orders each day's series by name before they are handed to the
					// point.
					y = new TreeMap<String,String>();
					map.put(date, y);
				}
				y.put(id, count);
			}
			// One graph point per date
			for (Entry<String, Map<String, String>> top : map.entrySet()) {
				Graph graph = new Graph();
				graph.setX(top.getKey());
				Map<String,String> y = top.getValue();
				for (Entry<String, String> entry : y.entrySet()) {
					// Graph.mapping receives the name-to-index table with each series value for
					// this point.
					graph.mapping(mapping, entry);
				}
				graphs.add(graph);
			}
			// Loading ykeys / labels / lineColors
			for (Entry<String, Integer> entry : mapping.entrySet()) {
				// For labels
				labels.add(entry.getKey());
				// For ykeys
				ykeys.add("v"+entry.getValue());
				// For lineColor
				lineColors.add(Constants.GraphsColors[entry.getValue()]);
			}
		// Simple calculation by one parameter
		} else {
			@SuppressWarnings({"unchecked" })
			List<Object[]> graphValues = (List<Object[]>) query2.getResultList();
			// Single series: each row is one day, with the day as x and the sum as v1.
			for (Object[] tmp : graphValues) {
				Graph graph = new Graph();
				graph.setX((String) tmp[1]);
				graph.setV1(((BigDecimal) tmp[0]).toString());
				graphs.add(graph);
			}
			// The one series is keyed "v1", labelled "Used Items", and drawn in a fixed colour.
			ykeys.add("v1");
			labels.add("Used Items");
			lineColors.add("#1870AD");
		}
		
		name = "Statistics";
		
		return SUCCESS;
	}
	/**
	 * Statistics only, with no rows, for the item given by id over the optional date range. id is
	 * parsed with Long.valueOf outside any try, so a non-numeric id throws out of the action.
	 */
	public String itemOrderStatistics() {	
		gridRows = new GridRows();
		Statistics statistics = new Statistics();
		gridRows.setStatistics(statistics);

		StringBuilder str = new StringBuilder();
		if (!startdate.equals("") && !enddate.equals(""))
			str.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else if (!startdate.equals(""))
			str.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else if (!enddate.equals(""))
			str.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		org.hibernate.SQLQuery query = 
			((HibernateEntityManager) structureService.getEntityManager()).getSession().createSQLQuery(	
					"select count(h.hamount_id) as hcount,sum(h.taken) as total_items,avg(h.taken) as average_items,min(h.taken) as minimum_items,max(h.taken) as maximum_items," +
					"(EXTRACT(EPOCH FROM max(an.actiondate))-EXTRACT(EPOCH FROM min(an.actiondate)))/86400 as days " +
					"from INV_HAmount h, USE_Action an "+
					"where h.item_id="+Long.valueOf(id)+" and h.action_id=an.action_id "  +
			    	str);
		// Hibernate parameters start at 0.
		int stt = 0;
		if (!startdate.equals("") && !enddate.equals("")) {
			query.setParameter(stt++, startdate);
			query.setParameter(stt++, enddate);
		} else if (!startdate.equals("")) {
			query.setParameter(stt++, startdate);
		} else if (!enddate.equals("")) {
			query.setParameter(stt++, enddate);
		}
		query.setResultTransformer(org.hibernate.Criteria.ALIAS_TO_ENTITY_MAP);
		@SuppressWarnings({"unchecked" })
		List<HashMap> values = (List<HashMap>) query.list();
		for (HashMap tmp : values) {
			// Statistics are set only when usage exists. With zero records the defaults from new
			// Statistics() are returned.
			Long	records = ((BigInteger) tmp.get("hcount")).longValue();
			if (records != 0L) {
				statistics.setTotal_amount(((BigDecimal) tmp.get("total_items")).longValue());
				statistics.setAverage_items(((BigDecimal) tmp.get("average_items")).setScale(0,RoundingMode.HALF_UP));
				statistics.setMinimum_items(((BigInteger) tmp.get("minimum_items")).longValue());
				statistics.setMaximum_items(((BigInteger) tmp.get("maximum_items")).longValue());
				statistics.setDays(new BigDecimal(((Number) tmp.get("days")).doubleValue()).setScale(0,RoundingMode.UP).max(BigDecimal.ONE));
				BigDecimal total_amount = new BigDecimal(statistics.getTotal_amount());
				statistics.setItems_day(total_amount.divide(statistics.getDays(),0,RoundingMode.HALF_UP));
			}
		}
		return SUCCESS;
	}
	
	
	/**
	 * Target structure and task ids for itemAnnotation; annotation uses structure_id to select
	 * values.
	 */
	public Long structure_id, task_id;	
	
	/**
	 * Collects value_add_ name/value pairs through makeValuesMap and hands them with uploadInfo to
	 * the service, which may set the code itself. On an exception, an existing code is kept and
	 * the exception message is used only when the code is still empty.
	 */
	public String itemAnnotation() {
		uploadInfo = new UploadInfo();
		try {
			List<NameValue> values = new ArrayList<NameValue>();
			makeValuesMap(values,"value_add_");
			structureService.itemAnnotation(structure_id, task_id, values, getUser().getUser_id(), uploadInfo);
		} catch (Exception e) {
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String annotation() {
		infoList = new ArrayList<GridInfo>();
		// Returns the active column values of structure_id whose column style belongs to the
		// parent in the structure's active type 40 action-log row.
		structureService.gridInfo(
				"select cv.columnstyle_id,cv.name,cv.value,cv.units from USE_ActionLog al,USE_ColumnValue cv,USE_ColumnStyle cs where al.structure_id="+structure_id +" and al.actiontype_id=40 and al.action_off_id is null and " +
				"cv.structure_id="+structure_id +" and cv.action_off_id is null and " +
				"cv.columnstyle_id=cs.columnstyle_id and " +
				"cs.structure_id=al.parent_id and cs.action_off_id is null"
				,infoList);		
		return SUCCESS;
	}
	
	/**
	 * When non-null, load restricts the grid to this single item id.
	 */
	public Long open_id;
	/*
	 * Get all locations history for item_id
	 */
	public String locationsHistory() {
		// The 40 newest location changes of item id, newest first by history id, each with the
		// user and time of the change.
		infoList = new ArrayList<GridInfo>();
		
	structureService.gridInfo(					
			"select h.location,us.screenname,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') from INV_HLocation h,USE_Action an,USE_User us where h.item_id="+Long.valueOf(id)+" and h.action_id=an.action_id and an.user_id=us.user_id "  +
				"order by h.hlocation_id desc limit 40"
				,infoList);		
		return SUCCESS;
	}
	/*
	 * Update location for Item
	 */
	public String updateLocation() {
		uploadInfo = new UploadInfo();
		// A missing or empty location returns at once, with no error code and no update.
		if (location == null || location.equals("")) {
			return SUCCESS;
		}
		// Util.setStringLength is applied with Constants.BASIC_VARCHAR_LENGTH before the value is
		// passed to the service.
		location = Util.setStringLength(location, Constants.BASIC_VARCHAR_LENGTH);
		try {
			// id is parsed inside the try, so a bad id ends up as the upload code instead of an
			// uncaught exception.
			Item item = structureService.getEntityManager().find(Item.class, Long.valueOf(id));
			structureService.updateLocation(item,location,getUser());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	public List<CategoryType> categoryTypes;
	/**
	 * Stays 0 when inventory() finds no linked experiment.
	 */
	public Long exprimentId = 0L;
	public String exprimentName;
	/**
	 * Data-access service used by every action. It must be injected through setStructureService
	 * before any action runs.
	 */
	private StructureInterface structureService; 
	public StructureInterface getStructureService() {
		return structureService;
	}
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
}
