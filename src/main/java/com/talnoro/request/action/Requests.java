/*
 * A web action class: each public method reads the inputs placed in its public fields, runs SQL
 * through the injected structureService, and puts its result in output fields such as gridRows,
 * infoList, uploadInfo, gattchart, ids or counts. It covers three areas: custom types (grouping
 * records per laboratory and type_id), work requests (creating, reassigning, completing and
 * listing them), and two views of how requests relate, a Gantt chart and a lineage tree. The page
 * methods (activeRequests, archivedRequests, ganttchartRequests and others) only record the visit
 * and fill default dates. The matching load methods build the grid rows. structureService must be
 * set before any action method runs. workTree fills graphs, which requestLineage and
 * requestRelation then read, so they must run in that order.
 */
package com.talnoro.request.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.processes.mapping.ProcessCounts;
import com.talnoro.pts.model.User;
import com.talnoro.request.mapping.WorkRelation;
import com.talnoro.request.model.Work;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.GanttChart;
import com.talnoro.use.mapping.GanttValues;
import com.talnoro.use.mapping.Graph;
import com.talnoro.use.mapping.Ids;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.CustomType;
import com.talnoro.use.model.history.HCustomType;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.persistence.Query;

import org.apache.commons.lang3.StringEscapeUtils;
import org.hibernate.ejb.HibernateEntityManager;

public class Requests extends Base implements Action
{
	/**
	 * Default entry point; it does no work and only reports success.
	 */
	public String execute()
	{
		return SUCCESS;
	}
	// Sort column and direction are placed into ORDER BY unbound, so a column with other than plain identifier characters falls back to column 1
	private String orderBy()
	{
		// An empty or null sidx and one that fails the pattern end up the same way, as column "1".
		// For example "ct.name" passes, while "name;x" becomes "".
		String column = sidx == null || !sidx.matches("[\\w.,\\s]*") ? "" : sidx;
		if (column.trim().length() == 0) column = "1";
		// Any sord other than a case-insensitive "desc", including null, sorts ascending.
		String direction = "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
		return column + " " + direction;
	}
	/**
	 * Page size. Only loadArchivedRequests turns rows and page into SQL limit/offset; the other
	 * grid loaders run their SQL with no limit and use rows only for the page total.
	 */
	public long	rows = 1000000L;
	
	
	/**
	 * One-based page number: page 1 gives offset (1-1)*rows = 0 in loadArchivedRequests.
	 */
	public long	page = 1L;
	public String sidx = "";
	public String sord = "asc";
	public UploadInfo	uploadInfo;
	/**
	 * After an add, edit or del, holds the id of the affected custom type so the caller can
	 * address that row.
	 */
	public Long	row_id = 0L;
	public String	oper;
	public String	id;
	public String	name;
	public String	description;

	public String customTypes()
	{
		// HQL list of the laboratory's custom types of the requested type_id, leaving out
		// suppressed ones (action_off_id set).
		customTypes = structureService.get("from CustomType where laboratory_id=" + getUserLaboratory() + " and type_id=" + type_id + " and action_off_id is null");
		return SUCCESS;
	}
	/**
	 * Grid of the laboratory's custom types of type_id, suppressed ones included. The left joins
	 * to an2/u2 keep unsuppressed rows, with empty suppressed columns and suppressedby coalesced
	 * to ''. The tasks column counts only active USE_Task rows. The count query applies the same
	 * laboratory and type filter without the action and user joins.
	 */
	public String loadCustomTypes()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select ct.customtype_id,ct.task_id,ct.name,ct.description," +
				"(select count(t.task_id) from USE_Task t where t.customtype_id=ct.customtype_id and t.action_off_id is null) as tasks," +
				structureService.noteDocuments("ct.customtype_id",dn_type,"ct.customtype_id",dn_type) +
				"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
				"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as suppressed," + "coalesce" + "(u2.screenname,'') as suppressedby " +
				"from USE_CustomType ct left join USE_Action an2 on ct.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, " +
				"USE_Action an1,USE_User u1 " +
				"where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id + " and ct.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"order by " + orderBy(),
				infoList);
		long records = structureService.getValue("select count(ct.customtype_id) from USE_CustomType ct where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	/**
	 * Dispatches on oper ("add", "edit", "del"). Any failure is caught and its text put in
	 * message, and the method still returns SUCCESS. That includes a null oper, a non-numeric id,
	 * or a thrown service call.
	 */
	public String editCustomType()
	{
		try
		{
			if (oper.equals("add"))
			{
				CustomType ct = new CustomType();
				ct.setName(name);
				ct.setDescription(description);
				ct.setType_id(type_id);
				ct.setLaboratory_id(getUserLaboratory());
				int pos = 1;
				
				// The new pos_x is one more than the highest pos_x of this type_id across all
				// laboratories. If there is no row, the cast yields null and unboxing into int
				// throws. A non-Integer result throws a ClassCastException. In both cases the
				// empty catch leaves pos at 1, so for example max 4 gives 5 but an empty table
				// gives 1.
				try
				{
					pos = (Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_CustomType where type_id=" + type_id).getSingleResult();
					pos++;
				}
				catch (Exception e)
				{
					
				}
				
				ct.setPos_x(pos);
				row_id = structureService.addCustomType(ct, getUser().getUser_id());
			}
			else if (oper.equals("edit"))
			{
				CustomType ct = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
				// The history object is built from ct while ct still holds the stored name and
				// description, before the setters below change them.
				HCustomType hct = new HCustomType(ct);
				ct.setName(name);
				ct.setDescription(description);
				structureService.editCustomType(ct, hct, getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
			else if (oper.equals("del"))
			{
				CustomType ct = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
				
				// A custom type already suppressed is left alone, so a repeated del changes
				// nothing but still reports the id.
				if (ct.getAction_off_id() == null)
					structureService.suppressCustomType(ct, getUser().getUser_id());
				
				row_id = Long.valueOf(id);
			}
		}
		catch (Exception e)
		{
			message = e.getMessage();
		}
		
		return SUCCESS;
	}
	/**
	 * Same grid as loadCustomTypes, except that the tasks column counts the active USE_ColumnStyle
	 * rows whose structure_id is the custom type's task_id.
	 */
	public String loadCustomTypesTask()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select ct.customtype_id,ct.task_id,ct.name,ct.description," +
				"(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=ct.task_id and c.action_off_id is null) as tasks," +
				structureService.noteDocuments("ct.customtype_id",dn_type,"ct.customtype_id",dn_type) +
				"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
				"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as suppressed," + "coalesce" + "(u2.screenname,'') as suppressedby " +
				"from USE_CustomType ct left join USE_Action an2 on ct.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, " +
				"USE_Action an1,USE_User u1 " +
				"where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id + " and ct.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"order by " + orderBy(),
				infoList);
		long records = structureService.getValue("select count(ct.customtype_id) from USE_CustomType ct where ct.laboratory_id=" + getUserLaboratory() + " and ct.type_id=" + type_id).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	/**
	 * Same flow as editCustomType, including the pos_x rule. The only difference is that add goes
	 * through addCustomTypeTask.
	 */
	public String editCustomTypeTask()
	{
		try
		{
			if (oper.equals("add"))
			{
				CustomType ct = new CustomType();
				ct.setName(name);
				ct.setDescription(description);
				ct.setType_id(type_id);
				ct.setLaboratory_id(getUserLaboratory());
				int pos = 1;
				
				try
				{
					pos = (Integer) structureService.getEntityManager().createNativeQuery("select max(pos_x) from USE_CustomType where type_id=" + type_id).getSingleResult();
					pos++;
				}
				catch (Exception e)
				{
					
				}
				
				ct.setPos_x(pos);
				row_id = structureService.addCustomTypeTask(ct, getUser().getUser_id());
			}
			else if (oper.equals("edit"))
			{
				CustomType ct = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
				HCustomType hct = new HCustomType(ct);
				ct.setName(name);
				ct.setDescription(description);
				structureService.editCustomType(ct, hct, getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
			else if (oper.equals("del"))
			{
				CustomType ct = structureService.getEntityManager().find(CustomType.class, Long.valueOf(id));
				
				if (ct.getAction_off_id() == null)
					structureService.suppressCustomType(ct, getUser().getUser_id());
				
				row_id = Long.valueOf(id);
			}
		}
		catch (Exception e)
		{
			message = e.getMessage();
		}
		
		return SUCCESS;
	}
	/**
	 * Active custom types of type_id from every laboratory, each with its laboratory name. The
	 * order is fixed to laboratory then name, so sidx and sord are ignored.
	 */
	public String allCustomTypes()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select ct.customtype_id,l.name,ct.name,ct.description " +
				"from USE_CustomType ct,INV_Laboratory l " +
				"where ct.type_id=" + type_id + " and ct.action_off_id is null and ct.laboratory_id=l.laboratory_id " +
				"order by l.name,ct.name",
			infoList);
		long records = structureService.getValue("select count(ct.customtype_id) from USE_CustomType ct,INV_Laboratory l where ct.type_id=" + type_id + " and ct.action_off_id is null and ct.laboratory_id=l.laboratory_id").longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	/**
	 * Copies the custom type customtype_id into a new one, which takes name, description and
	 * type_id from this call and the caller's laboratory. Errors are reported through uploadInfo's
	 * code rather than message.
	 */
	public String copyCustomType()
	{
		uploadInfo = new UploadInfo();
		
		try
		{
			CustomType ct = structureService.getEntityManager().find(CustomType.class, customtype_id);
			CustomType nct = new CustomType();
			nct.setName(name);
			nct.setDescription(description);
			nct.setType_id(type_id);
			nct.setLaboratory_id(getUserLaboratory());
			structureService.copyCustomType(ct, nct, getUser().getUser_id());
		}
		catch (Exception e)
		{
			uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	/**
	 * Same as copyCustomType but delegates to copyCustomTypeTask.
	 */
	public String copyCustomTypeTask()
	{
		uploadInfo = new UploadInfo();
		
		try
		{
			CustomType ct = structureService.getEntityManager().find(CustomType.class, customtype_id);
			CustomType nct = new CustomType();
			nct.setName(name);
			nct.setDescription(description);
			nct.setType_id(type_id);
			nct.setLaboratory_id(getUserLaboratory());
			structureService.copyCustomTypeTask(ct, nct, getUser().getUser_id());
		}
		catch (Exception e)
		{
			uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	public ProcessCounts	counts;
	/**
	 * assignee counts the caller's active assignments on the laboratory's active works; group
	 * counts all active works in the laboratory, assigned or not.
	 */
	public String requestCounts()
	{
		counts = new ProcessCounts();
		int assignee = structureService.getValue("select count(ae.assignee_id) from WF_Assignee ae,WF_Work wr where ae.user_id=" + getUser().getUser_id() + " and ae.action_off_id is null and ae.work_id=wr.work_id and wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null").intValue();
		
		int group = structureService.getValue("select count(wr.work_id) from WF_Work wr where wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null").intValue();
		counts.setAssignee(assignee);
		counts.setGroup(group);
		
		return SUCCESS;
	}
	public String request = "";
	public String requestTime = "";
	public String expiration = "";
	public String activeRequests()
	{
		// Records this page as the user's last visit before the defaults are filled.
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		
		if (request.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			// Formatting "now" as "yyyy-MM-dd HH:mm" and splitting at the single space gives the
			// date part for request and the time part for requestTime. newRequest later joins them
			// again with a space.
			String[] str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime()).split(" ");
			request = str[0];
			requestTime = str[1];
		}
		
		if (expiration.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			// The default due date is tomorrow, date only.
			cal.add(Calendar.DAY_OF_MONTH,1);
			expiration = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		return SUCCESS;
	}
	/**
	 * Active works of the laboratory with creator and current assignee. The inner join on
	 * WF_Assignee shows a work once per active assignee, and not at all without one. The record
	 * count counts works only, so it can differ from the row count.
	 */
	public String loadStartRequests()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo(
			"select wr.work_id,wr.parent_id,tk.task_id,wr.name,wr.description,wr.requestDate,wr.priority,to_char(wr.expiration,'YYYY-MM-DD') as expiration," +
				"ct.name as type,tk.name as task,case when wr.confidential=false then 'No' else 'Yes' end as confidential," +
				structureService.noteDocuments("wr.work_id",21,"wr.work_id",21) +
				"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
				"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as assigned,u2.screenname as assignee " +
				"from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
				"USE_Action an1,USE_User u1,WF_Assignee ae,USE_Action an2,USE_User u2 " +
				"where wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"and wr.work_id=ae.work_id and ae.action_off_id is null and ae.action_id=an2.action_id and ae.user_id=u2.user_id " +
				"order by " + orderBy(),
				infoList);
		
		long records = structureService.getValue("select count(wr.work_id) from WF_Work wr where wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	public String response = "";
	public String responseTime = "";
	/**
	 * Records the visit, then defaults response/responseTime to now the same way activeRequests
	 * defaults the request fields.
	 */
	public String yourRequests()
	{
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		
		if (response.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			String[] str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime()).split(" ");
			response = str[0];
			responseTime = str[1];
		}
		
		return SUCCESS;
	}
	/**
	 * Like loadStartRequests but limited to works on which the caller holds an active assignment.
	 * Here the count query applies the same assignee filter.
	 */
	public String loadYourRequests()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select wr.work_id,wr.parent_id,tk.task_id,wr.name,wr.description,wr.requestDate,wr.priority,to_char(wr.expiration,'YYYY-MM-DD') as expiration," +
				"ct.name as type,tk.name as task,case when wr.confidential=false then 'No' else 'Yes' end as confidential," +
				structureService.noteDocuments("wr.work_id",21,"wr.work_id",21) +
				"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
				"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as assigned,u2.screenname as assignee " +
				"from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
				"USE_Action an1,USE_User u1,WF_Assignee ae,USE_Action an2,USE_User u2 " +
				"where wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null " +
				"and wr.work_id=ae.work_id and ae.user_id=" + getUser().getUser_id() + " and ae.action_off_id is null and ae.action_id=an2.action_id and ae.user_id=u2.user_id " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"order by " + orderBy(),
				infoList);
		
		long records = structureService.getValue("select count(wr.work_id) from WF_Work wr,WF_Assignee ae where wr.laboratory_id=" + getUserLaboratory() + " and wr.action_off_id is null and wr.work_id=ae.work_id and ae.user_id=" + getUser().getUser_id() + " and ae.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	public Long type_id;
	public Long customtype_id;
	/**
	 * Drop-down data: a first row with id "0" and the text "Select Group" is put in the list, then
	 * the custom types of type_id in the laboratory are passed through gridInfo with it.
	 */
	public String customType()
	{
		infoList = new ArrayList<GridInfo>();
		GridInfo gridInfo = new GridInfo();
		gridInfo.setCell(new ArrayList<String>());
		gridInfo.getCell().add("0");
		gridInfo.getCell().add("Select Group");
		infoList.add(gridInfo);
		
		structureService.gridInfo(
			"select customtype_id,name " + "from USE_CustomType " + "where type_id=" + type_id + " and action_off_id is null and laboratory_id=" + getUserLaboratory(),
			infoList);
			
		return SUCCESS;
	}
	/**
	 * Same list as customType, but each option's id is the custom type's task_id instead of its
	 * customtype_id.
	 */
	public String customTypeByTask()
	{
		infoList = new ArrayList<GridInfo>();
		GridInfo gridInfo = new GridInfo();
		gridInfo.setCell(new ArrayList<String>());
		gridInfo.getCell().add("0");
		gridInfo.getCell().add("Select Group");
		infoList.add(gridInfo);
		
		structureService.gridInfo(
			"select task_id,name " + "from USE_CustomType " + "where type_id=" + type_id + " and action_off_id is null and laboratory_id=" + getUserLaboratory(),
			infoList);
			
		return SUCCESS;
	}
	public Long structure_id;
	public Ids	ids;
	/**
	 * Finds the active action-log entries of actiontype 40 on structure_id and reads the custom
	 * type and task of the parent task. Each row overwrites ids, so the last row wins, and the
	 * query has no order by. With no row, ids stays a fresh empty Ids.
	 */
	public String customTypeTask()
	{
		infoList = new ArrayList<GridInfo>();
		
		ids = new Ids();
		
		structureService.gridInfo(
			"select ts.customtype_id,ts.task_id " + 
			"from USE_ActionLog al,USE_Task ts " + 
			"where al.structure_id=" + structure_id + " " +
			"and actiontype_id=40" +
			" and al.action_off_id is null and al.parent_id=ts.task_id" ,
			infoList);
			
		for(GridInfo gridInfo : infoList)
		{
			List<String> str = gridInfo.getCell();
			ids.setId1(Long.valueOf(str.get(0)));
			ids.setId2(Long.valueOf(str.get(1)));
		}
		
		return SUCCESS;
	}
	public String requestTask()
	{
		infoList = new ArrayList<GridInfo>();
		
		// Active tasks of the custom type customtype_id.
		structureService.gridInfo(
			"select task_id,name " + "from USE_Task " + "where action_off_id is null and customtype_id=" + customtype_id,
			infoList);
		
		return SUCCESS;
	}
	public String requestPriority()
	{
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select priority_id,name " + "from WF_Priority ",
			infoList);
		
		return SUCCESS;
	}
	public Long task_id;
	public Long parent_id;
	public Long priority;
	public Long assignee_id;
	/**
	 * Builds a Work from this call's fields and hands it to newRequest with the chosen assignee. A
	 * parent is set only when parent_id is above 0. A null parent_id or other failure is caught
	 * and its text returned in uploadInfo's code.
	 */
	public String newRequest()
	{
		uploadInfo = new UploadInfo();
		
		try
		{
			Work work = new Work();
			
			if (parent_id > 0L)
				work.setParent_id(parent_id);
			
			work.setName(name);
			work.setDescription(description);
			work.setTask_id(task_id);
			// Rejoins the date and time split by activeRequests, giving "yyyy-MM-dd HH:mm".
			work.setRequestDate(request + " " + requestTime);
			work.setPriority(priority);
			work.setExpiration(expiration);
			work.setLaboratory_id(getUserLaboratory());
			structureService.newRequest(work,assignee_id, getUser().getUser_id());

		}
		catch (Exception e)
		{
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}

		return SUCCESS;
	}
	public Long work_id;
	public String comment;
	public Integer confidential;
	/**
	 * Moves the work to assignee_id. description is passed along with the change, and errors come
	 * back in uploadInfo's code.
	 */
	public String changeAssignee()
	{
		uploadInfo = new UploadInfo();
		
		try
		{
			structureService.changeAssignee(work_id, description, assignee_id, getUser().getUser_id());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	/**
	 * Loads the work, sets its response text, confidentiality and response date, and completes it
	 * together with the values gathered under the "value_add_" prefix. uploadInfo is handed to the
	 * service, so the catch keeps any code it already set and uses the exception text only when
	 * the code is still "".
	 */
	public String completeRequest()
	{
		uploadInfo = new UploadInfo();
		
		try
		{
			List<NameValue> values = new ArrayList<NameValue>();
			makeValuesMap(values,"value_add_");
			Work work = structureService.getEntityManager().find(Work.class, work_id);
			work.setResponse(comment);
			// Only 1 marks the work confidential; a null confidential throws here and is reported
			// through the catch.
			work.setConfidential(confidential == 1);
			work.setResponseDate(response + " " + responseTime);
			structureService.completeRequest(work, values, getUser().getUser_id(),uploadInfo);
		}
		catch (Exception e)
		{
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage());	
		}
		
		return SUCCESS;
	}
	public String	startdate1 = "";
	public String	enddate1 = "";
	public String	startdate2 = "";
	public String	enddate2 = "";
	public Long createdby;
	public Long completedby;
	public String type;
	public String tasks;
	/**
	 * Page defaults: request and expiration as in activeRequests; both filter ranges (request date
	 * and response date) default to three days ago through tomorrow.
	 */
	public String archivedRequests()
	{
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		
		if (request.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			String[] str = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime()).split(" ");
			request = str[0];
			requestTime = str[1];
		}
		
		if (expiration.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,1);
			expiration = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if (startdate1.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,-3);
			startdate1 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if (enddate1.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,1);
			enddate1 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if (startdate2.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,-3);
			startdate2 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if (enddate2.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,1);
			enddate2 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		return SUCCESS;
	}
	public String	startdate = "";
	public String	enddate = "";
	
	/**
	 * Page defaults: the window runs from 90 days ago to tomorrow. Every user, sorted by screen
	 * name, is offered as a report choice, and reportuser defaults to the caller.
	 */
	public String ganttchartRequests()
	{
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		
		if (startdate.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,-90);
			startdate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		if (enddate.equals(""))
		{
			Calendar	cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,1);
			enddate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		
		reportusers = new ArrayList<NameValue>();
		List<User> users = structureService.get("from User order by screenname");
			
		for (User user : users)
		{
			NameValue nv = new NameValue();
			nv.setId(user.getUser_id());
			nv.setValue(user.getScreenname());
			reportusers.add(nv);
		}

		if (reportuser == null)
			reportuser = getUser().getUser_id();

		return SUCCESS;
	}
	public Long reportuser;
	public String project;
	public String searchProject()
	{
		search = new ArrayList<Search>();
		// Autocomplete: top-level works (parent_id null) of the laboratory whose lower-cased name
		// contains the lower-cased term, at most 40. The term is bound as a parameter, and a null
		// term throws before the query.
		ResultSet	rs = structureService.query("select wr.work_id as id,wr.name as value from WF_Work wr where wr.laboratory_id=" + getUserLaboratory() +" and lower(wr.name) like ? and wr.parent_id is null order by wr.name limit 40",
			"%" + term.toLowerCase() + "%");
		
		if (rs == null)
			return SUCCESS;
		
		try
		{
			while (rs.next())
			{
				Search s = new Search();
				s.setId(rs.getString("id"));
				s.setLabel(rs.getString("value"));
				s.setValue(rs.getString("value"));
				search.add(s);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return SUCCESS;
	}
	public List<Graph>	graphs;
	public List<GanttChart>	gattchart;
	
	/**
	 * Adds one Gantt row for a single work. ganttchartRequestsOpen gives top-level works their own
	 * name as parent and children "". So a top-level row shows its name as the row name with an
	 * empty desc, and a child row has an empty name and shows its own name as desc.
	 */
	private void addGanttChartCellRelation(WorkRelation relation,Long to,String color) throws Exception
	{
		GanttChart ganttChart = new GanttChart();
		ganttChart.setName(relation.getParent());
		
		if (relation.getParent().equals(""))
			ganttChart.setDesc(relation.getName());
		else
			ganttChart.setDesc("");
		
		ganttChart.setValues(new ArrayList<GanttValues>());
		
		GanttValues ganttValues = new GanttValues();
		// requestDate must parse as "yyyy-MM-dd HH:mm"; date-only values were padded with " 10:00"
		// when the rows were read.
		ganttValues.setFrom(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(relation.getRequestDate()).getTime());
		ganttValues.setTo(to);
		ganttValues.setLabel(relation.getType());
		
		// the tooltip is HTML: the stored texts go into it escaped
		String desc = "Request Date " + StringEscapeUtils.escapeHtml4(relation.getRequestDate()) + "<br/>" +
			"Started " + StringEscapeUtils.escapeHtml4(relation.getCreatedby()) + "<br/>" +
			(relation.getResponseDate() == null ? "" : "Response Date " + StringEscapeUtils.escapeHtml4(relation.getResponseDate()) + "<br/>") +
			(relation.getAssignee() == null ? "" : "Assignee " + StringEscapeUtils.escapeHtml4(relation.getAssignee()) + "<br/>") +
			StringEscapeUtils.escapeHtml4(relation.getName()) + "<br/>" +
			(relation.getDescription().equals("") ? "" : StringEscapeUtils.escapeHtml4(relation.getDescription()) + "<br/>") +
			(relation.getType() == null ? "" : StringEscapeUtils.escapeHtml4(relation.getType()) + "<br/>") +
			(relation.getTask() == null ? "" : StringEscapeUtils.escapeHtml4(relation.getTask()) + "<br/>") +
			"Priority " + StringEscapeUtils.escapeHtml4(relation.getPriority()) + "<br/>" +
			(relation.getExpiration() == null ? "" : "Due Date " + relation.getExpiration() + "<br/>") +
			(relation.getResponse() == null ? "" : "Response " + StringEscapeUtils.escapeHtml4(relation.getResponse()) + "<br/>");
			
		ganttValues.setDesc(desc);
		ganttValues.setCustomClass(color);
		// Tags the bar with work id and state, for example work 57 still open gives "57_0" and
		// completed gives "57_1".
		ganttValues.setDataObj(relation.getWork_id() + "_" + (relation.getResponseDate() == null ? 0 : 1));
		ganttChart.getValues().add(ganttValues);

		gattchart.add(ganttChart);
	}
	/**
	 * Picks the bar's end and colour, then walks the children depth-first, so each parent row
	 * comes before its subtree. An open work runs to now and is orange. It is red once its due
	 * date, parsed as that day's midnight, is before now, which is already true during the due day
	 * itself. A completed work ends at its response date and is green.
	 */
	private void ganttChartWorkRelation(WorkRelation relation) throws Exception
	{
		Long to;
		String color;
		
		if (relation.getResponseDate() == null)
		{
			to = new java.util.Date().getTime();
			color = "ganttOrange";
			
			if (relation.getExpiration() != null)
			{
				Long expiration = new SimpleDateFormat("yyyy-MM-dd").parse(relation.getExpiration()).getTime();
	
				if (expiration < new java.util.Date().getTime())
					color = "ganttRed";
			}
		}
		else
		{
			to = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(relation.getResponseDate()).getTime();
			color = "ganttGreen";
		}
		
		addGanttChartCellRelation(relation,to,color);
		
		if (relation.getChildren() != null)
		{
			// Children sit in a TreeMap keyed by "requestDate work_id", so they come out in text
			// order of request date, then work id as text.
			for(Entry<String,WorkRelation> entry : relation.getChildren().entrySet())
			{
				WorkRelation workRelation = entry.getValue();
				this.ganttChartWorkRelation(workRelation);
			}
		}
	}
	/**
	 * Reads the laboratory's works with their current assignees, both open and suppressed, in the
	 * chosen date window. It links children to parents and draws every matching top-level work
	 * with its subtree. Errors go to message with SUCCESS returned.
	 */
	public String ganttchartRequestsOpen()
	{
		gattchart = new ArrayList<GanttChart>();
		
		try
		{
			StringBuilder	str = new StringBuilder();
			
			// Each date placeholder added here is bound below in the same order: start first, then
			// end.
			if (!startdate.equals("") && !enddate.equals(""))
				str.append("and wr.requestDate between ? and ?");
			else if (!startdate.equals(""))
				str.append(" and wr.requestDate >= ?");
			else if (!enddate.equals(""))
				str.append(" and wr.requestDate <= ?");
				
			// reportuser must be non-null here; ganttchartRequests fills it. A value of 0 or below
			// drops the assignee filter and shows all assignees.
			if (reportuser > 0L)
				str.append(" and ae.user_id=" + reportuser + " ");
			
			PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(
			"select wr.work_id,wr.parent_id,wr.name,wr.description,wr.requestDate,wr.responseDate,wr.response,pr.name as priority,to_char(wr.expiration,'YYYY-MM-DD') as expiration," + 
				"ct.name as type ,tk.name as task," +
				"u1.screenname as createdby,u2.screenname as assignee " +
				"from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
				"USE_Action an1,USE_User u1,WF_Priority pr,WF_Assignee ae,USE_Action an2,USE_User u2 " +
				"where wr.laboratory_id=" + getUserLaboratory() + " " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"and pr.priority_id=wr.priority " +
				"and wr.work_id=ae.work_id and ae.action_off_id is null " +
				"and ae.action_id=an2.action_id and ae.user_id=u2.user_id " +
				str + " " +
				"order by wr.work_id"
			);
			
			int stt=1;
				
			if (!startdate.equals(""))
				statement.setString(stt++,startdate);
			
			if (!enddate.equals(""))
				statement.setString(stt++,enddate);
				
			ResultSet rs = statement.executeQuery();
			
			if (rs == null)
				return SUCCESS;
	
			Map<Long,WorkRelation>	relation = new HashMap<Long,WorkRelation>();
			
			// Rows come in work_id order, so a child's parent is found only if its id is lower
			// than the child's. getLong turns a SQL null parent_id into 0, which marks a top-level
			// work.
			while (rs.next())
			{
				Long work_id = rs.getLong("work_id");
				Long parent_id = rs.getLong("parent_id");			
				String requestDate = rs.getString("requestDate");
				
				// A date-only value of 10 characters is padded to " 10:00" so the "yyyy-MM-dd
				// HH:mm" parsing later succeeds.
				if (requestDate.length() == 10)
					requestDate += " 10:00";
				
				WorkRelation workRelation = new WorkRelation();
				workRelation.setWork_id(work_id);
				workRelation.setParent_id(parent_id);
				workRelation.setName(rs.getString("name"));
				workRelation.setDescription(rs.getString("description"));
				workRelation.setRequestDate(requestDate);
				String responseDate = rs.getString("responseDate");
				
				if ((responseDate != null) && (responseDate.length() == 10))
					responseDate += " 10:00";
				
				workRelation.setResponseDate(responseDate);
				workRelation.setResponse(rs.getString("response"));
				workRelation.setCreatedby(rs.getString("createdby"));
				workRelation.setAssignee(rs.getString("assignee"));
				workRelation.setPriority(rs.getString("priority"));
				workRelation.setExpiration(rs.getString("expiration"));
				workRelation.setType(rs.getString("type"));
				workRelation.setTask(rs.getString("task"));
				
				if (parent_id == 0L)
					workRelation.setParent(workRelation.getName());
				else
				{
					WorkRelation parent = relation.get(parent_id);
	
					// A child whose parent was not read first is reported on the console and kept
					// in the map. Since its parent_id is not 0, it is never drawn.
					if (parent == null)
						System.out.println("WorkRelation error1: " + parent_id);
					else
					{
						if (parent.getChildren() == null)
							parent.setChildren(new TreeMap<String,WorkRelation>());
						
						parent.getChildren().put(requestDate + " " + work_id,workRelation);
						workRelation.setParent(parent.getName());
						// The second setParent wins, so every attached child has the empty parent
						// that addGanttChartCellRelation uses to lay out a child row.
						workRelation.setParent("");
					}
				}
				
				relation.put(work_id,workRelation);
			}
			
			rs.close();
			statement.close();
	
			// The map is a HashMap, so top-level works are drawn in no set order. The project
			// filter is a case-insensitive substring test on the name, and a null project draws
			// all of them.
			for(Entry<Long,WorkRelation> entry : relation.entrySet())
			{
				WorkRelation workRelation = entry.getValue();
				
				if (workRelation.getParent_id() == 0L)
				{
					if (project == null || workRelation.getName().toLowerCase().contains(project.toLowerCase()))
						this.ganttChartWorkRelation(workRelation);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			message = e.getMessage();
		}

		return SUCCESS;
	}
	public String gparent_id;
	public String gwork_id;
	/**
	 * Grid of archived works, those whose action_off_id points to an action, with the user in that
	 * action shown as completedby. Each optional filter adds one or two placeholders in a fixed
	 * order. Both the page query and the count query bind them in that same order, so any new
	 * filter must be added in all three places alike.
	 */
	public String loadArchivedRequests()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// Offset for the SQL limit: page 3 with rows 20 gives from = 40.
		long from = (page - 1) * rows;
		// Only a non-null result of checkLongValue is used as a work or parent filter.
		gwork_id = checkLongValue(gwork_id);
		gparent_id = checkLongValue(gparent_id);
		
		StringBuilder	str = new StringBuilder();
		
		if (type != null)
			str.append(" and ct.name like ?");
		
		if (tasks != null)
			str.append(" and tk.name like ?");
		
		if (name != null)
			str.append(" and wr.name like ?");
		
		if (!startdate1.equals("") && !enddate1.equals(""))
			str.append(" and wr.requestDate between ? and ?");
		else if (!startdate1.equals(""))
			str.append(" and wr.requestDate >= ?");
		else if (!enddate1.equals(""))
			str.append(" and wr.requestDate <= ?");

		if (priority != null)
			str.append(" and wr.priority = ?");
		
		// The confidential filter binds a boolean: 1 gives true, any other number false.
		if (confidential != null)
			str.append(" and wr.confidential = ?");

		if (!startdate2.equals("") && !enddate2.equals(""))
			str.append(" and wr.responseDate between ? and ?");
		else if (!startdate2.equals(""))
			str.append(" and wr.responseDate >= ?");
		else if (!enddate2.equals(""))
			str.append(" and wr.responseDate <= ?");

		if (createdby != null)
			str.append(" and u1.user_id = ?");
		
		if (completedby != null)
			str.append(" and u2.user_id = ?");

		try
		{
			PreparedStatement statement = ((HibernateEntityManager) structureService.getEntityManager())
				.getSession()
				.connection()
				.prepareStatement(
					"select wr.work_id,wr.parent_id,tk.task_id,wr.name,wr.description,wr.requestDate,wr.priority,to_char(wr.expiration,'YYYY-MM-DD') as expiration," +
						"ct.name as type,tk.name as tasks,case when wr.confidential=false then 'No' else 'Yes' end as confidential,wr.response,wr.responseDate," +
						structureService.noteDocuments("wr.work_id",21,"wr.work_id",21) +
						"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
						"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as completed,u2.screenname as completedby " +
						"from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
						"USE_Action an1,USE_User u1,USE_Action an2,USE_User u2 " +
						"where wr.laboratory_id=" + getUserLaboratory() + " " +
						(gwork_id == null ? "" : " and wr.work_id=" + (Long.valueOf(gwork_id)) + " ") +
						(gparent_id == null ? "" : " and wr.parent_id=" + (Long.valueOf(gparent_id)) + " ") +
						"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
						"and wr.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
						str + " " +
						"order by " + orderBy() + " " +
						"limit " + rows + " offset " + from
				);
			
			int stt=1;
			
			if (type != null)
				statement.setString(stt++,"%" + type + "%");
			
			if (tasks != null)
				statement.setString(stt++,"%" + tasks + "%");
			
			if (name != null)
				statement.setString(stt++,"%" + name + "%");
			
			if (!startdate1.equals("") && !enddate1.equals(""))
			{
				statement.setString(stt++,startdate1);
				statement.setString(stt++,enddate1);
			}
			else if (!startdate1.equals(""))
				statement.setString(stt++,startdate1);
			else if (!enddate1.equals(""))
				statement.setString(stt++,enddate1);
			
			if (priority != null)
				statement.setLong(stt++,priority);
			
			if (confidential != null)
				statement.setBoolean(stt++,confidential == 1);
			
			if (!startdate2.equals("") && !enddate2.equals(""))
			{
				statement.setString(stt++,startdate2);
				statement.setString(stt++,enddate2);
			}
			else if (!startdate2.equals(""))
				statement.setString(stt++,startdate2);
			else if (!enddate2.equals(""))
				statement.setString(stt++,enddate2);
			
			if (createdby != null)
				statement.setLong(stt++,createdby);
			
			if (completedby != null)
				statement.setLong(stt++,completedby);
	
			structureService.gridInfo(statement, infoList);
			statement.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			message = e.getMessage();
			// A failing page query returns ERROR at once and the count is skipped.
			return ERROR;
		}
		
		Query query = structureService.getEntityManager().createNativeQuery(
			"select count(wr.work_id) from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
				"USE_Action an1,USE_User u1,USE_Action an2,USE_User u2 " +
				"where wr.laboratory_id=" + getUserLaboratory() + " " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"and wr.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
				(gwork_id == null ? "" : " and wr.work_id=? ") +
				(gparent_id == null ? "" : " and wr.parent_id=? ") +
				str
		);

		int stt=1;
		
		if (gwork_id != null)
			query.setParameter(stt++,Long.valueOf(gwork_id));
		
		if (gparent_id != null)
			query.setParameter(stt++,Long.valueOf(gparent_id));
		
		if (type != null)
			query.setParameter(stt++,"%" + type + "%");
			
		if (tasks != null)
			query.setParameter(stt++,"%" + tasks + "%");
		
		if (name != null)
			query.setParameter(stt++,"%" + name + "%");
		
		if (!startdate1.equals("") && !enddate1.equals(""))
		{
			query.setParameter(stt++,startdate1);
			query.setParameter(stt++,enddate1);
		}
		else if (!startdate1.equals(""))
			query.setParameter(stt++,startdate1);
		else if (!enddate1.equals(""))
			query.setParameter(stt++,enddate1);
		
		if (priority != null)
			query.setParameter(stt++,priority);
		
		if (confidential != null)
			query.setParameter(stt++,confidential == 1);
		
		if (!startdate2.equals("") && !enddate2.equals(""))
		{
			query.setParameter(stt++,startdate2);
			query.setParameter(stt++,enddate2);
		}
		else if (!startdate2.equals(""))
			query.setParameter(stt++,startdate2);
		else if (!enddate2.equals(""))
			query.setParameter(stt++,enddate2);
		
		if (createdby != null)
			query.setParameter(stt++,createdby);
		
		if (completedby != null)
			query.setParameter(stt++,completedby);
		
		// The cast expects the native count to come back as a BigInteger.
		long records = ((BigInteger) query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	/**
	 * Calls the stored procedure for work_id and appends each row's structure_id, parent_id and
	 * name to graphs. graphs must already exist; rows read before an error are kept.
	 */
	private void workTree(String procedure)
	{
		ResultSet rs = structureService.procedure(procedure,work_id);

		if (rs == null)
			return;

		try
		{
			while (rs.next())
			{
				Graph graph = new Graph();
				graph.setStructure_id(rs.getLong("structure_id"));
				graph.setParent_id(rs.getLong("parent_id"));
				graph.setName(rs.getString("name"));
				graphs.add(graph);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds graphs: first the rows of WorkPathId, then the first of those whose structure_id
	 * equals work_id is removed, then the rows of WorkTreeId are appended.
	 */
	public String workTree()
	{
		graphs = new ArrayList<Graph>();
		
		workTree("WorkPathId");
		
		for(int i=0;i<graphs.size();i++)
		{
			if (graphs.get(i).getStructure_id().equals(work_id))
			{
				graphs.remove(i);
				break;
			}
		}
		
		workTree("WorkTreeId");
		
		return SUCCESS;
	}
	/**
	 * Runs workTree again, resetting graphs, and turns its ids into an IN condition. For example
	 * ids 4, 9 and 12 give " wr.work_id in (4,9,12) ".
	 */
	private String requestLineage()
	{
		workTree();
		StringBuilder	str = new StringBuilder();
		
		for(Graph graph : graphs)
		{
			if (str.length() != 0)
				str.append(",");
			
			str.append(graph.getStructure_id());
		}

		return " wr.work_id in (" + str + ") ";
	}
	/**
	 * Lists the linked works of work_id. requestLineage runs twice here, once per query, so both
	 * procedures run twice and graphs holds the second result when requestRelation reads it. Rows
	 * need a suppressing action through the inner join on an2; the count query does not, so it
	 * counts every lineage work in the laboratory.
	 */
	public String linkedRequests()
	{
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		
		structureService.gridInfo(
			"select wr.work_id,wr.parent_id,tk.task_id,wr.name,wr.description,wr.requestDate,wr.priority,to_char(wr.expiration,'YYYY-MM-DD') as expiration," +
				"ct.name as type,tk.name as tasks,case when wr.confidential=false then 'No' else 'Yes' end as confidential,wr.response,wr.responseDate," +
				structureService.noteDocuments("wr.work_id",21,"wr.work_id",21) +
				"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')" + " as created,u1.screenname as createdby," +
				"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')" + " as completed,u2.screenname as completedby " +
				"from WF_Work wr left join USE_Task tk on wr.task_id=tk.task_id left join USE_CustomType ct on tk.customtype_id=ct.customtype_id," +
				"USE_Action an1,USE_User u1,USE_Action an2,USE_User u2 " +
				"where " + requestLineage() + " and wr.laboratory_id=" + getUserLaboratory()  + " " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"and wr.action_off_id=an2.action_id and an2.user_id=u2.user_id " +
				"order by " + orderBy(),
				infoList);
		long records = structureService.getValue("select count(wr.work_id) from WF_Work wr where " + requestLineage() + " and wr.laboratory_id=" + getUserLaboratory()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		// Must come after gridRows is created, because the tree is stored in it.
		requestRelation();

		return SUCCESS;
	}
	/**
	 * Appends the children of id to nv, each with a fresh child list that is filled recursively.
	 * There is no visited check, so the parent links must not form a cycle.
	 */
	private void requestRelation(Map<Long, List<NameValue>> map, List<NameValue> nv, Long id)
	{
		List<NameValue> list = map.get(id);
		
		if (list == null)
			return;
		
		for(NameValue nameValue : list)
		{
			nameValue.setNv(new ArrayList<NameValue>());
			nv.add(nameValue);
			requestRelation(map,nameValue.getNv(),nameValue.getName_id());
		}
	}
	private void requestRelation()
	{
		// Groups the graph nodes by parent_id. The tree starts at parent 0 (a SQL null parent read
		// by getLong), so nodes whose chain never reaches 0 are left out.
		Map<Long, List<NameValue>> map = new TreeMap<Long, List<NameValue>>();
		
		for (Graph g : graphs)
		{
			List<NameValue> nv = map.get(g.getParent_id());

			if (nv == null)
			{
				nv = new ArrayList<NameValue>();
				map.put(g.getParent_id(), nv);
			}
			
			NameValue nameValue = new NameValue();
			nameValue.setName_id(g.getStructure_id());
			nameValue.setName(g.getName());
			nv.add(nameValue);
		}
		
		List<NameValue> relation = new ArrayList<NameValue>();
		requestRelation(map, relation, 0L);
		gridRows.setValues(relation);
	}
	/**
	 * Returns the work's details with its creator and current assignee. A confidential work yields
	 * an empty list unless accessWork allows the caller. An id with no work makes find return
	 * null, and the confidentiality check then throws.
	 */
	public String currentWork()
	{
		infoList = new ArrayList<GridInfo>();
		Work	work = structureService.getEntityManager().find(Work.class,Long.valueOf(id));
		
		if (work.isConfidential() && !structureService.accessWork(work.getWork_id(),getUser().getUser_id()))
			return SUCCESS;
		
		structureService.gridInfo(
			"select wr.name,wr.description,wr.requestDate,wr.responseDate,wr.response,wr.task_id,u1.screenname,u2.screenname " +
				"from WF_Work wr,USE_Action an1,USE_User u1,WF_Assignee ae,USE_Action an2,USE_User u2 " +
				"where wr.work_id=" + id + " " +
				"and wr.action_id=an1.action_id and an1.user_id=u1.user_id " +
				"and wr.work_id=ae.work_id and ae.action_off_id is null and ae.action_id=an2.action_id and ae.user_id=u2.user_id",
				infoList);
		
		return SUCCESS;
	}
	public List<CustomType>	customTypes;
	/**
	 * Document type passed to noteDocuments in the custom-type grids; the work grids pass 21
	 * instead.
	 */
	public int	dn_type;
	/**
	 * Injected through the setter; every action method depends on it.
	 */
	private StructureInterface	structureService;

	public StructureInterface getStructureService()
	{
		return structureService;
	}

	public void setStructureService(StructureInterface structureService)
	{
		this.structureService = structureService;
	}
	public List<NameValue>	reportusers;
	public List<Search>	search;
	public String	term;
	public GridRows gridRows;
	public List<GridInfo>	infoList;
}
