/*
 * Backs an XWork action whose methods serve the pages and jqGrid requests for laboratory
 * processes. They cover defining processes, their ordered tasks and each task's typed columns,
 * then starting runs, claiming and completing task runs, terminating runs, browsing active and
 * archived runs, and comparing recorded values as tables, exports and graphs. Request parameters
 * arrive in the public fields; each method reads the ones it needs, hands its writes to the
 * injected StructureInterface, and leaves its result in gridRows, infoList, uploadInfo, jqGrid or
 * counts for the view. Most listings build native SQL scoped to the user's laboratory or a given
 * parent id, let gridInfo fill infoList with one cell list per row in select-list order, and pair
 * it with a count query whose where clauses have to stay in step with the listing. Edit methods
 * branch on oper, copy the entity into a history object before changing it, and on deletion call a
 * suppress method only while action_off_id is still null.
 */
package com.talnoro.processes.action;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.jqGrid.ColModel;
import com.talnoro.jqGrid.Grid;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.jqGrid.JqGrid;
import com.talnoro.jqGrid.JsonReader;
import com.talnoro.jqGrid.Select;
import com.talnoro.jqGrid.TableRow;
import com.talnoro.jqGrid.TableRows;
import com.talnoro.processes.mapping.ProcessCounts;
import com.talnoro.processes.model.Process;
import com.talnoro.processes.model.ProcessRun;
import com.talnoro.processes.model.Task;
import com.talnoro.processes.model.TaskRun;
import com.talnoro.processes.model.history.HProcess;
import com.talnoro.processes.model.history.HTask;
import com.talnoro.request.model.Work;
import com.talnoro.study.model.Animal;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ActionLog;
import com.talnoro.use.model.ColumnStyle;
import com.talnoro.use.model.ColumnStyleDefaults;
import com.talnoro.use.model.ColumnValue;
import com.talnoro.use.model.history.HColumnStyle;
import com.opensymphony.xwork2.Action;

import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

public class Processes extends Base implements Action {
	public String execute() {
		return SUCCESS;
	}

	/**
	 * Page entry point that records the servlet path through lastVisited for the user's division
	 * and user id, then renders; startProcess and favoriteProcesses do the same with no other
	 * work.
	 */
	public String yourTasks() {
		structureService.lastVisited(getServletPath(),
				getResearch().getDivision_id(), getUser().getUser_id());
		return SUCCESS;
	}

	public String startProcess() {
		structureService.lastVisited(getServletPath(),
				getResearch().getDivision_id(), getUser().getUser_id());
		return SUCCESS;
	}

	// sidx and sord come from the request, so only plain column lists and asc/desc reach the SQL
	private String orderBy() {
		// A blank sidx fails the pattern, which needs at least one character, and sorts by the
		// first select column. For example, sidx p.name with sord DESC gives order by p.name desc,
		// while sidx a-b falls back to order by 1 asc.
		String column = sidx != null && sidx.trim().matches("[\\w.,\\s]+") ? sidx : "1";
		// Any sord other than desc (case ignored), including null, sorts ascending.
		String direction = "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
		return "order by " + column + " " + direction;
	}

	/**
	 * Lists every process of the user's laboratory, suppressed ones included, with its active task
	 * count, who created it and, if any, who suppressed it. The left joins on action_off_id keep
	 * unsuppressed processes, whose suppressed columns stay empty.
	 */
	public String loadProcesses() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		// The fragment from noteDocuments is spliced straight before the created column, so it has
		// to end in a comma or be empty for the select list to parse.
		structureService
				.gridInfo(
						"select p.process_id,p.name,p.description,case when p.parallel=0 then 'No' else 'Yes' end as parallel,"
								+ "(select count(t.task_id) from USE_Task t where t.process_id=p.process_id and t.action_off_id is null) as tasks,"
								+ structureService.noteDocuments(
										"p.process_id",
										7,
										"p.process_id",
										7)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as suppressed,"
								+ "coalesce"
								+ "(u2.screenname,'') as suppressedby "
								+ "from USE_Process p left join USE_Action an2 on p.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "
								+ "USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and p.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ orderBy(), infoList);

		// Counts with the same laboratory filter and no suppression filter, so records matches the
		// listing; the listing itself has no limit, so every row is returned whatever page says.
		long records = structureService
				.getValue("select count(p.process_id) from USE_Process p where p.laboratory_id="
						+ getUserLaboratory()).longValue();
		// page echoes the request, total comes from pageCount on records and rows, and records is
		// the full count the grid pager shows.
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Handles the grid edit form. oper add creates a process in the user's laboratory, edit
	 * updates name, description and parallel of process id, and del suppresses it. Any other oper
	 * changes nothing and leaves row_id at 0.
	 */
	public String editProcess() {
		try {
			// A null oper throws here. The catch stores the exception's message in message and
			// SUCCESS is still returned, as for every failure in this method.
			if (oper.equals("add")) {
				Process process = new Process();
				process.setName(name);
				process.setDescription(description);
				process.setParallel(parallel);
				process.setLaboratory_id(getUserLaboratory());
				row_id = structureService.addProcess(process, getUser()
						.getUser_id());
			} else if (oper.equals("edit")) {
				Process process = structureService
						.getEntityManager()
						.find(Process.class, Long.valueOf(id));

				// The history copy is taken before the setters run, so it holds the values being
				// replaced; moving it below the setters would make it hold the new values.
				HProcess hprocess = new HProcess(process);
				process.setName(name);
				process.setDescription(description);
				process.setParallel(parallel);
				structureService.editProcess(process, hprocess, getUser()
						.getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Process process = structureService
						.getEntityManager()
						.find(Process.class, Long.valueOf(id));
				// Deleting an already suppressed process does nothing, yet row_id is still set so
				// the grid gets its id back.
				if (process.getAction_off_id() == null) {
					structureService.suppressProcess(process, getUser()
							.getUser_id());
				}
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}
	
	/**
	 * Returns columnstyle id, name, value and units of the active values stored under structure_id
	 * whose active column style belongs to task_id. A null id is written as null in the SQL, and a
	 * comparison with null matches no row.
	 */
	public String columnValues() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select cv.columnstyle_id,cv.name,cv.value,cv.units from USE_ColumnValue cv,USE_ColumnStyle cs where cv.structure_id="
								+ structure_id + " and cv.columnstyle_id=cs.columnstyle_id and cs.structure_id="
								+ task_id
								+ " and cv.action_off_id is null and cs.action_off_id is null", infoList);
		return SUCCESS;
	}

	/**
	 * Loads the Work named by structure_id and shows its column values only when it is not
	 * confidential or accessWork grants the user access; otherwise the grid gets an empty list. A
	 * structure_id with no Work makes find return null and the isConfidential call throw.
	 */
	public String currentColumnValues() {
		Work work = structureService.getEntityManager().find(Work.class,
				structure_id);
		if (work.isConfidential() == false
				|| structureService.accessWork(work.getWork_id(), getUser()
						.getUser_id()) == true)
			return columnValues();
		else {
			infoList = new ArrayList<GridInfo>();
			return SUCCESS;
		}
	}

	/**
	 * Loads the active defaults of one column style, sorted by value, into the public
	 * columnStyleDefaults field. editColumn reads that field right after calling this, so the call
	 * has to come first.
	 */
	private void columnStyleDefaults(Long id) {
		String query = "from ColumnStyleDefaults where columnstyle_id=" + id
				+ " and action_off_id is null order by value";
		columnStyleDefaults = structureService
				.get(query);
	}

	public String columnStyleDefaults() {
		columnStyleDefaults(columnstyle_id);
		return SUCCESS;
	}

	/**
	 * Reads columnstyle id and value pairs from the V_Values view for structure_id, in pos_x
	 * order.
	 */
	public String rowContent() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select columnstyle_id,value from V_Values where structure_id="
								+ structure_id + " "
								+ "order by pos_x", infoList);
		return SUCCESS;
	}

	/**
	 * Fetches every stored name, value and units of the process run structure_id within the user's
	 * laboratory, with task name, completion and user columns. Rows are ordered by task run and
	 * then column position, together with the ids needed to edit them.
	 */
	public String runContent() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select processrun_id,taskrun_id,columnstyle_id,name,value,units,task_name,completed,screenname from V_NameValues where laboratory_id="
								+ getUserLaboratory()
								+ " and processrun_id="
								+ structure_id
								+ " "
								+ "order by laboratory_id,processrun_id,taskrun_id,pos_x",
						infoList);
		return SUCCESS;
	}
	
	/**
	 * Returns the same rows as runContent without the id columns, plus an export name in name
	 * built from the run's linked animal and the run name; for example, animal M12 and run Week 4
	 * give M12 Week 4.
	 */
	public String exportProcess() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select name,value,units,task_name,completed,screenname from V_NameValues where laboratory_id="
								+ getUserLaboratory()
								+ " and processrun_id="
								+ structure_id
								+ " "
								+ "order by laboratory_id,processrun_id,taskrun_id,pos_x",
						infoList);
		try {
			// The animal is the one on an active action-log row of type 44 whose structure_id is
			// the run and whose parent_id is the animal, the same link the run listings left join
			// to HGP_Animal.
			Animal animal = structureService.find("select a from ProcessRun r,ActionLog al,Animal a where r.processrun_id="+structure_id+" and al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null and "+
				"al.parent_id=a.animal_id");
			name = animal.getName()+" ";
		} catch (Exception e)
		{
			// When the lookup throws or yields no animal (getName then fails on null), the prefix
			// is empty and the name is just the run name.
			name = "";
		}
		ProcessRun processRun = structureService.getEntityManager().find(ProcessRun.class, structure_id);
		// This lookup is outside the try, so a structure_id with no ProcessRun makes the action
		// throw.
		name = name + processRun.getName();
		return SUCCESS;
	}

	/**
	 * Lists the tasks of process_id or, when process_id is null, of customtype_id, suppressed ones
	 * included. Tasks come in pos_x order with their active column count and create and suppress
	 * details.
	 */
	public String loadTasks() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select t.task_id,t.name,t.description, "
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns, "
								+ structureService.noteDocuments("t.task_id",
										8, "t.task_id", 8)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as suppressed,"
								+ "coalesce"
								+ "(u2.screenname,'') as suppressedby "
								+ "from USE_Task t left join USE_Action an2 on t.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "
								+ "USE_Action an1,USE_User u1 "
								+ "where "
								+ (process_id!=null?"t.process_id="+process_id:"t.customtype_id="+customtype_id)
								+ " and t.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by t.pos_x",
						infoList);

		// The count uses the same process-or-custom-type choice, so records matches the listed
		// tasks.
		long records = structureService
				.getValue("select count(t.task_id) from USE_Task t where "
						+ (process_id!=null?"t.process_id="+process_id:"t.customtype_id="+customtype_id)).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Same add, edit and del branches as editProcess, for tasks; edit only changes name and
	 * description, never the owner or position.
	 */
	public String editTask() {
		try {
			if (oper.equals("add")) {
				Task task = new Task();
				task.setName(name);
				task.setDescription(description);
				// Both owner ids are copied as given. The scope that decides positions and
				// listings is process_id when it is non-null, else customtype_id.
				task.setProcess_id(process_id);
				task.setCustomtype_id(customtype_id);

				// New tasks go after the last one in their scope, so positions 1 to 4 give 5. With
				// no task yet, max returns null, the unboxing throws, and the empty catch keeps
				// pos at 1.
				int pos = 1;
				try {
					pos = ((Integer) structureService
							.getEntityManager()
							.createNativeQuery(
							"select max(pos_x) from USE_Task where "
							+ (process_id!=null?"process_id="+process_id:"customtype_id="+customtype_id)
							)
							.getSingleResult()).intValue() + 1;
				} catch (Exception e) {
				}
				task.setPos_x(pos);
				row_id = structureService.addTask(task, getUser().getUser_id());
			} else if (oper.equals("edit")) {
				Task task = structureService
						.getEntityManager()
						.find(Task.class, Long.valueOf(id));
				HTask htask = new HTask(task);
				task.setName(name);
				task.setDescription(description);
				structureService.editTask(task, htask, getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				Task task = structureService
						.getEntityManager()
						.find(Task.class, Long.valueOf(id));
				if (task.getAction_off_id() == null) {
					structureService.suppressTask(task, getUser().getUser_id());
				}
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}

	/**
	 * Hands the id list from the sort request to sortTasks.
	 */
	public String sortTasks() {
		structureService.sortTasks(sort);
		return SUCCESS;
	}

	/**
	 * Lists the columns of task structure_id, suppressed ones included, in pos_x order. Each row
	 * has type, view, script, required flag, units and create and suppress details; the count also
	 * includes suppressed columns.
	 */
	public String loadColumns() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// interface is Y when at least one active action-log row of type 20 has the column as
		// parent_id, the shape of the rows linkItemParameter builds.
		structureService
				.gridInfo(
						"select c.columnstyle_id,c.name,c.description,ct.columntype_id,ct.name as columntype,"
								+ "case when (select count(structure_id) from USE_ActionLog a where a.parent_id=c.columnstyle_id and a.actiontype_id=20 and a.action_off_id is null)>0 then 'Y' else '' end as interface,"
								+ "cv.name as columnview,c.script,"
								+ "case when c.required=false then 'No' else 'Yes' end as required,c.units,"
								+ structureService.noteDocuments(
										"c.columnstyle_id",
										9,
										"c.columnstyle_id",
										9)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as suppressed,"
								+ "coalesce"
								+ "(u2.screenname,'') as suppressedby "
								+ "from USE_ColumnStyle c left join USE_Action an2 on c.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"
								+ "USE_ColumnType ct,USE_ColumnView cv,"
								+ "USE_Action an1,USE_User u1 "
								+ "where c.structure_id="
								+ structure_id
								+ " and "
								+ "ct.columntype_id=c.columntype_id and cv.columnview_id=c.columnview_id and "
								+ "c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by c.pos_x", infoList);

		long records = structureService
				.getValue("select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id="
						+ structure_id).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * For example, type 8 with view 3 gives 1, type 8 with view 5 gives 5, and type 2 with view 3
	 * gives 3.
	 */
	private long allowedColumnview(long columntype, long columnview) {
		// column types 7-10 only keep views 1, 2 and 5; any other view falls back to 1
		if ((columntype == 7 || columntype == 8 || columntype == 9 || columntype == 10)
				&& (columnview != 1 && columnview != 2 && columnview != 5))
			return 1;
		else
			return columnview;
	}

	/**
	 * Add, edit and del for task columns: structure_id is the owning task on add, and id is the
	 * column on edit and del. required must be non-null because equals is called on it, and only
	 * Yes sets the flag.
	 */
	public String editColumn() {
		try {
			if (oper.equals("add")) {
				List<NameValue> valuesAdd = new ArrayList<NameValue>();
				// Gathers the submitted default values whose parameter names start with
				// value_add_; on edit a second list is gathered under value_edt_, and both lists
				// go to the service.
				makeValues(valuesAdd, "value_add_");

				ColumnStyle column = new ColumnStyle();
				column.setName(name);
				column.setDescription(description);
				column.setColumntype_id(columntype);
				// The view is normalised by allowedColumnview before it is stored, on edit as well
				// as on add.
				column.setColumnview_id(allowedColumnview(columntype, columnview));
				column.setScript(script);
				column.setUnits(units);
				column.setRequired(required.equals("Yes"));
				column.setStructure_id(structure_id);

				// Position is one past the highest pos_x under the task, suppressed columns
				// included. It is 1 when the task has no columns, because the null max makes the
				// cast-and-unbox throw into the empty catch.
				int pos = 1;
				try {
					pos = ((Integer) structureService
							.getEntityManager()
							.createNativeQuery(
									"select max(pos_x) from USE_ColumnStyle where structure_id="
											+ structure_id).getSingleResult())
							.intValue() + 1;
				} catch (Exception e) {
				}
				column.setPos_x(pos);
				row_id = structureService.addColumn(column, valuesAdd, getUser()
						.getUser_id());
			} else if (oper.equals("edit")) {
				List<NameValue> valuesAdd = new ArrayList<NameValue>();
				makeValues(valuesAdd, "value_add_");
				List<NameValue> valuesEdit = new ArrayList<NameValue>();
				makeValues(valuesEdit, "value_edt_");

				ColumnStyle column = structureService
						.getEntityManager()
						.find(ColumnStyle.class, Long.valueOf(id));

				// Snapshot taken before the setters, as in editProcess, so the history keeps the
				// old values.
				HColumnStyle hcolumn = new HColumnStyle(column);
				column.setName(name);
				column.setDescription(description);
				column.setColumntype_id(columntype);
				column.setColumnview_id(allowedColumnview(columntype, columnview));
				column.setScript(script);
				column.setUnits(units);
				column.setRequired(required.equals("Yes"));

				// Fills columnStyleDefaults with the column's current active defaults so
				// editColumn receives them together with the added and edited value lists.
				columnStyleDefaults(Long.valueOf(id));
				structureService.editColumn(column, hcolumn,
						columnStyleDefaults, valuesAdd, valuesEdit, getUser()
								.getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")) {
				ColumnStyle column = structureService
						.getEntityManager()
						.find(ColumnStyle.class, Long.valueOf(id));
				if (column.getAction_off_id() == null) {
					structureService.suppressColumn(column, getUser()
							.getUser_id());
				}
				row_id = Long.valueOf(id);
			}
		} catch (Exception e) {
			message = e.getMessage();
		}
		return SUCCESS;
	}

	public String sortColumns() {
		structureService.sortColumns(sort);
		return SUCCESS;
	}

	/**
	 * Links an item to a column style through an action-log row of type 20, with the item as
	 * structure_id and the column style as parent_id. A failure is printed and its message
	 * returned as uploadInfo's code.
	 */
	public String linkItemParameter() {
		uploadInfo = new UploadInfo();
		ActionLog actionLog = new ActionLog();
		actionLog.setActiontype_id(Long.valueOf(20));
		actionLog.setStructure_id(item_id);
		actionLog.setParent_id(columnstyle_id);
		try {
			structureService.linkItemParameter(actionLog, getUser().getUser_id());
		} catch (Exception e) {
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	// open tasks of active runs claimed by the current user
	public String loadYourTasks() {
		// The claim is matched through claim_id to an action whose user_id is the current user,
		// and both the run and the task run must lack action_off_id. The animal left joins only
		// add display columns and are left out of the count; processCounts repeats this same
		// count.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select c.taskrun_id,a.animal_id,a.name as animalID,c.task_id,r.name,p.name,case when p.parallel=0 then 'No' else 'Yes' end as parallel,t.name,"
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns,"
								+ structureService.noteDocuments("c.taskrun_id",
										11, "c.taskrun_id",
										11)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as claimed "
								+ "from USE_Process p,"
								+ "USE_ProcessRun r "
								+ " left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null "
								+ " left join HGP_Animal a on a.animal_id=al.parent_id,"
								+ "USE_Task t,USE_TaskRun c,USE_Action an2,USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and r.process_id=p.process_id and "
								+ "r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id and "
								+ "c.task_id=t.task_id and c.action_off_id is null and c.claim_id=an2.action_id and an2.user_id="
								+ getUser().getUser_id()
								+ " and c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by r.name,t.pos_x", infoList);

		long records = structureService
				.getValue("select count(c.taskrun_id) from USE_Process p,USE_ProcessRun r,USE_Task t,USE_TaskRun c,USE_Action an2 where p.laboratory_id="
						+ getUserLaboratory()
						+ " and r.process_id=p.process_id and r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id and "
						+ "c.task_id=t.task_id and c.action_off_id is null and c.claim_id=an2.action_id and an2.user_id="
						+ getUser().getUser_id()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Same shape as loadYourTasks but for task runs nobody has claimed (claim_id null) in the
	 * laboratory's unsuppressed runs; the count and processCounts use the same where clauses.
	 */
	public String loadActiveTasks() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select c.taskrun_id,a.animal_id,a.name as animalID,c.task_id,r.name,p.name,case when p.parallel=0 then 'No' else 'Yes' end as parallel,t.name,"
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns,"
								+ structureService.noteDocuments("c.taskrun_id",
										11, "c.taskrun_id",
										11)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby "
								+ "from USE_Process p,"
								+ "USE_ProcessRun r"
								+ " left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null "
								+ " left join HGP_Animal a on a.animal_id=al.parent_id,"
								+ "USE_Task t,"
								+ "USE_TaskRun c left join USE_Action an2 on c.claim_id=an2.action_id, "
								+ "USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and r.process_id=p.process_id and r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id and "
								+ "c.task_id=t.task_id and c.claim_id is null and c.action_off_id is null and c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by r.name,t.pos_x", infoList);

		long records = structureService.getValue(
				"select count(c.taskrun_id) from USE_Process p,"
						+ "USE_ProcessRun r,USE_Task t,USE_TaskRun c where p.laboratory_id="
						+ getUserLaboratory()
						+ " and r.process_id=p.process_id and r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id and "
						+ "c.task_id=t.task_id and c.claim_id is null and c.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Lists unsuppressed runs of the laboratory's processes with the linked animal, the process's
	 * active task count, and running, the number of the run's task runs without action_off_id.
	 * Sorting comes from orderBy.
	 */
	public String loadActiveProcesses() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select r.processrun_id,a.animal_id,a.name as animalID,r.name,p.process_id,p.name,case when p.parallel=0 then 'No' else 'Yes' end as parallel,"
								+ "(select count(t.task_id) from USE_Task t where t.process_id=p.process_id and t.action_off_id is null) as tasks,"
								+ "(select count(t.taskrun_id) from USE_TaskRun t where t.processrun_id=r.processrun_id and t.action_off_id is null) as running,"
								+ structureService.noteDocuments("r.processrun_id",
										10, "r.processrun_id",
										10)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby "
								+ "from USE_Process p,"
								+ "USE_ProcessRun r"
								+ " left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null "
								+ " left join HGP_Animal a on a.animal_id=al.parent_id,"
								+ "USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and r.process_id=p.process_id and r.action_off_id is null and r.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ orderBy(), infoList);

		long records = structureService.getValue(
				"select count(r.processrun_id) from USE_Process p,"
						+ "USE_ProcessRun r where p.laboratory_id="
						+ getUserLaboratory()
						+ " and r.process_id=p.process_id and r.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Forwards the run, description and assignee_id to changeProcessAssignee; errors are printed
	 * and reported through uploadInfo's code.
	 */
	public String changeProcessAssignee() {
		uploadInfo = new UploadInfo();
		try {
			structureService.changeProcessAssignee(processrun_id, description, assignee_id, getUser().getUser_id());
		} catch (Exception e) {
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Lists every task run of processrun_id, open or not, with who claimed it and who closed it.
	 * The closing action is the one referenced by action_off_id and is shown as completed; the
	 * left joins leave those columns empty while a task run is open.
	 */
	public String loadAllTasks() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select c.taskrun_id,t.task_id,t.name,"
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns,"
								+ structureService.noteDocuments("c.taskrun_id",
										11, "c.taskrun_id",
										11)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as claimed,"
								+ "coalesce"
								+ "(u2.screenname,'') as claimedby, "
								+ "to_char(an3.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as completed,"
								+ "coalesce"
								+ "(u3.screenname,'') as completedby "
								+ "from USE_ProcessRun r,USE_Task t,"
								+ "USE_TaskRun c left join USE_Action an2 on c.claim_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id "
								+ "left join USE_Action an3 on c.action_off_id=an3.action_id left join USE_User u3 on an3.user_id=u3.user_id,"
								+ "USE_Action an1,USE_User u1 "
								+ "where r.processrun_id="
								+ processrun_id
								+ " and t.process_id=r.process_id and c.processrun_id=r.processrun_id and c.task_id=t.task_id and c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by r.name,t.pos_x", infoList);

		long records = structureService
				.getValue("select count(c.taskrun_id) from USE_ProcessRun r,USE_Task t,USE_TaskRun c where r.processrun_id="
						+ processrun_id
						+ " and t.process_id=r.process_id and c.processrun_id=r.processrun_id and c.task_id=t.task_id")
				.longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Returns id, name and description of the single task structure_id.
	 */
	public String loadTaskDescription() {
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo(
								"select t.task_id,t.name,t.description from USE_Task t where t.task_id=" + structure_id,
								infoList);

		return SUCCESS;
	}

	/**
	 * Lists the laboratory's unsuppressed processes with their active task count and how many of
	 * their runs are still unsuppressed, sorted through orderBy.
	 */
	public String loadStartProcess() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select p.process_id,p.name,p.description,case when p.parallel=0 then 'No' else 'Yes' end as parallel,"
								+ "(select count(t.task_id) from USE_Task t where t.process_id=p.process_id and t.action_off_id is null) as tasks,"
								+ "(select count(r.processrun_id) from USE_ProcessRun r where r.process_id=p.process_id and r.action_off_id is null) as running,"
								+ structureService.noteDocuments(
										"p.process_id",
										7,
										"p.process_id",
										7)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby "
								+ "from USE_Process p"
								+ ",USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and p.action_off_id is null and p.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ orderBy(), infoList);

		long records = structureService.getValue(
				"select count(p.process_id) from USE_Process p"
						+ " where p.laboratory_id="
						+ getUserLaboratory()
						+ " and p.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	// processes scheduled for the given structure
	public String loadProtocols() {
		// Each row pairs a laboratory process with one active USE_ProcessScheduler row for
		// structure_id. It carries the scheduler id, start and end dates as YYYY-MM-DD, start_age,
		// continue_every and start_time, sorted by process name.
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select p.process_id,p.name,p.description,ps.processScheduler_id,to_char(ps.start_date,'YYYY-MM-DD'),ps.start_age,ps.continue_every,"
								+ "to_char(ps.end_date,'YYYY-MM-DD'),ps.start_time "
								+ "from USE_Process p,USE_ProcessScheduler ps "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and p.process_id=ps.process_id "
								+ " and ps.structure_id="
								+ structure_id
								+ " and ps.action_off_id is null "
								+ " order by p.name",
						infoList);

		return SUCCESS;
	}

	/**
	 * Passes processScheduler_id to disconnectProtocol. The field is a primitive, so an absent
	 * parameter arrives as 0.
	 */
	public String disconnectProtocol() {
		uploadInfo = new UploadInfo();
		try {
			structureService.disconnectProtocol(
					processScheduler_id, getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Shared body of processesInExperiment and processesNotInExperiment. fromClause supplies the
	 * from list and the opening where conditions, and it must end with and followed by a space,
	 * because the join to the creating action follows directly.
	 */
	public void processesExperiment(String fromClause) {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select p.process_id,p.name,p.description,case when p.parallel=0 then 'No' else 'Yes' end as parallel,"
								+ "(select count(t.task_id) from USE_Task t where t.process_id=p.process_id and t.action_off_id is null) as tasks,"
								+ "(select count(r.processrun_id) from USE_ProcessRun r where r.process_id=p.process_id and r.action_off_id is null) as running,"
								+ structureService.noteDocuments(
										"p.process_id",
										7,
										"p.process_id",
										7)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby "
								+ fromClause
								+ "p.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ orderBy(), infoList);

		// There is no separate count query: records is the number of rows fetched, which is the
		// full total because the listing has no limit.
		long records = infoList.size();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

	}

	/**
	 * Selects processes linked to experiment_id through an active action-log row of type 43, with
	 * the process as structure_id and the experiment as parent_id.
	 */
	public String processesInExperiment() {
		processesExperiment(
				"from USE_Process p,USE_ActionLog al,USE_Action an1,USE_User u1 "
						+ "where p.laboratory_id="
						+ getUserLaboratory()
						+ " and p.action_off_id is null and "
						+ "al.structure_id=p.process_id and al.parent_id="
						+ experiment_id
						+ " and al.actiontype_id=43 and al.action_off_id is null and ");
		return SUCCESS;
	}

	/**
	 * The complement: active laboratory processes that have no such type 43 row for experiment_id.
	 */
	public String processesNotInExperiment() {
		processesExperiment("from USE_Process p,USE_Action an1,USE_User u1 "
				+ "where p.laboratory_id=" + getUserLaboratory()
				+ " and p.action_off_id is null and " + "p.process_id not in "
				+ "(select al.structure_id from USE_ActionLog al "
				+ "where al.parent_id=" + experiment_id
				+ " and al.actiontype_id=43 and al.action_off_id is null) and ");
		return SUCCESS;
	}

	public String newProcess() {
		// start the process
		uploadInfo = new UploadInfo();
		// The new run takes name, description (as comment), process_id and assignment_id from the
		// request; structure_id and processScheduler_id go to the service separately.
		ProcessRun execution = new ProcessRun();
		execution.setName(name);
		execution.setComment(description);
		execution.setProcess_id(process_id);
		execution.setAssignment_id(assignment_id);

		try {
			Process process = structureService
					.getEntityManager().find(Process.class, process_id);
			List<Task> tasks = null;
			String taskQuery = "from Task where process_id=" + process_id
					+ " and action_off_id is null order by pos_x";
			// A parallel process (parallel equal to 1) hands all its active tasks to newProcess.
			// Any other value hands over the list getFirst returns for the same pos_x-ordered
			// query.
			if (process.getParallel() == 1)
				tasks = structureService.get(taskQuery);
			else
				tasks = structureService.getFirst(taskQuery);
			// With no tasks, no run is started and the user is asked to add tasks. A missing
			// process throws on getParallel, and its message is reported instead.
			if (tasks.size() > 0) {
				structureService.newProcess(execution, tasks, structure_id, processScheduler_id, getUser()
						.getUser_id());
			} else
				uploadInfo.setCode("Please add Tasks to Process");
		} catch (Exception e) {
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * id is a comma-separated list of task run ids, so 12,15 claims two. The ids are claimed one
	 * by one, and the first failure stops the loop, so later ids are not attempted.
	 */
	public String claimTask() {
		uploadInfo = new UploadInfo();
		try {
			String ids[] = id.split(",");
			for (String taskrun_id : ids) {
				TaskRun taskRun = structureService
						.getEntityManager()
						.find(TaskRun.class, Long.valueOf(taskrun_id));
				structureService.claimTask(taskRun, getUser().getUser_id());
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Collects the entered values named value_add_ plus column id through makeValuesMap and passes
	 * them with taskrun_id to completeTask, which also receives uploadInfo.
	 */
	@SuppressWarnings("unchecked")
	public String completeTask() {
		uploadInfo = new UploadInfo();
		try {
			List<NameValue> values = new ArrayList<NameValue>();
			makeValuesMap(values, "value_add_");

			TaskRun taskRun = structureService
					.getEntityManager()
					.find(TaskRun.class, taskrun_id);
			structureService.completeTask(taskRun, values, getUser().getUser_id(), uploadInfo);
		} catch (Exception e) {
			// A code already placed in uploadInfo before the exception is kept, so the exception
			// message is reported only when no code was set.
			if (uploadInfo.getCode().equals("") == true)
				uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Stores description as the run's termination text, then calls completeProcess.
	 * loadArchivedProcess later shows termination as Yes for runs whose termination is non-null.
	 */
	public String terminateProcess() {
		uploadInfo = new UploadInfo();
		try {
			ProcessRun execution = structureService
					.getEntityManager()
					.find(ProcessRun.class, processrun_id);

			execution.setTermination(description);
			structureService.completeProcess(execution, getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Like loadTasks, but only the active tasks of process_id and without suppression columns.
	 */
	public String loadStartTasks() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select t.task_id,t.name,t.description, "
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns, "
								+ structureService.noteDocuments("t.task_id",
										8, "t.task_id", 8)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby "
								+ "from USE_Task t, USE_Action an1,USE_User u1 "
								+ "where t.process_id=" + process_id + " and t.action_off_id is null "
								+ "and t.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by t.pos_x", infoList);

		long records = structureService.getValue(
				"select count(t.task_id) from USE_Task t where t.process_id=" + process_id
								+ " and t.action_off_id is null").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Pairs every active column with its active task in process_id, ordered by task position and
	 * then column position; the count uses the same filters.
	 */
	public String loadTaskColumns() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo(
								"select c.columnstyle_id,t.pos_x,t.name,c.name,c.description from USE_Task t,USE_ColumnStyle c where t.process_id=" + process_id
								+ " and t.action_off_id is null and c.structure_id=t.task_id and c.action_off_id is null "
								+ "order by t.pos_x,c.pos_x",
						infoList);

		long records = structureService
				.getValue("select count(c.columnstyle_id) from USE_ColumnStyle c,USE_Task t where t.process_id="
						+ process_id
						+ " and t.action_off_id is null and t.task_id=c.structure_id and c.action_off_id is null")
				.longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Lists active columns of process_id's active tasks whose columntype_id is in the given comma
	 * list, which is inserted as is into the in clause.
	 */
	private void loadTaskColumnsGraph(String columnTypes) {
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select c.columnstyle_id,t.name,c.name,c.columntype_id,c.description from USE_ColumnStyle c,USE_Task t where t.process_id="
								+ process_id
								+ " and t.action_off_id is null and t.task_id=c.structure_id and "
								+ "c.columntype_id in ("
								+ columnTypes
								+ ") and c.action_off_id is null "
								+ "order by t.pos_x,c.pos_x", infoList);
	}

	/**
	 * The vertical list covers types 2 and 4, which compareResults sorts as int; the horizontal
	 * list adds type 3, which compareResults sorts as date.
	 */
	public String loadTaskColumnsGraphVertical() {
		loadTaskColumnsGraph("2,4");
		return SUCCESS;
	}

	public String loadTaskColumnsGraphHorizontal() {
		loadTaskColumnsGraph("2,3,4");
		return SUCCESS;
	}

	/**
	 * Lists the active columns of task structure_id with type and view names; unlike loadColumns,
	 * the sort comes from the request through orderBy.
	 */
	public String loadStartColumns() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo(
								"select c.columnstyle_id,c.name,c.description,ct.name as columntype,cv.name as columnview,c.script,case when c.required=false then 'No' else 'Yes' end as required,to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as created,u1.screenname as createdby from USE_ColumnStyle c,USE_ColumnType ct,USE_ColumnView cv,USE_Action an1,USE_User u1 where c.structure_id="
								+ structure_id
								+ " and c.action_off_id is null and "
								+ "ct.columntype_id=c.columntype_id and cv.columnview_id=c.columnview_id and "
								+ "c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ orderBy(), infoList);

		long records = structureService
				.getValue("select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id="
						+ structure_id + " and c.action_off_id is null")
				.longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Returns the raw definitions of the task's active columns (ids, script, required flag, units)
	 * in pos_x order, with no grid paging fields.
	 */
	@SuppressWarnings("unchecked")
	public String allColumns() {
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select c.columnstyle_id,c.name,c.description,c.columntype_id,c.columnview_id,c.script,c.required,c.units from USE_ColumnStyle c where c.structure_id="
								+ structure_id + " and c.action_off_id is null "
								+ "order by pos_x", infoList);

		return SUCCESS;
	}

	/**
	 * Spans every laboratory: active processes with their laboratory name, sorted by laboratory
	 * name and then process name.
	 */
	public String allProcess() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		structureService
				.gridInfo(
						"select p.process_id,l.name,p.name,p.description from USE_Process p,INV_Laboratory l "
								+ "where p.action_off_id is null and p.laboratory_id=l.laboratory_id "
								+ "order by l.name,p.name", infoList);

		long records = structureService
				.getValue("select count(p.process_id) from USE_Process p,INV_Laboratory l "
						+ "where p.action_off_id is null and p.laboratory_id=l.laboratory_id")
				.longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Copies process_id under the submitted name and description into the user's laboratory,
	 * keeping only the parallel setting of the source; copyProcess receives both the source and
	 * the new process.
	 */
	public String copyProcess() {
		uploadInfo = new UploadInfo();
		try {
			Process process = structureService
					.getEntityManager().find(Process.class, process_id);
			Process copy = new Process();
			copy.setName(name);
			copy.setDescription(description);
			copy.setParallel(process.getParallel());
			copy.setLaboratory_id(getUserLaboratory());
			structureService.copyProcess(process, copy, getUser().getUser_id());
		} catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	/**
	 * Opens the archive page and fills empty date filters so both ranges run from three days ago
	 * to tomorrow. Tomorrow is used because to_timestamp of a bare date means midnight, so an end
	 * bound of today would drop today's actions.
	 */
	public String archivedProcess() {
		structureService.lastVisited(getServletPath(),
				getResearch().getDivision_id(), getUser().getUser_id());
		
		// For example, on day D with empty fields, startdate1 and startdate2 become D-3, and
		// enddate1 and enddate2 become D+1, all formatted yyyy-MM-dd.
		if (startdate1.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -3);
			startdate1 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate1.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			enddate1 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (startdate2.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -3);
			startdate2 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		if (enddate2.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, 1);
			enddate2 = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		}
		return SUCCESS;
	}

	/**
	 * Lists runs with action_off_id set, either of the user's laboratory or, when animal ids are
	 * given, of those animals in any laboratory. The runs are narrowed by the optional filter
	 * fields and paged by limit and offset.
	 */
	public String loadArchivedProcess() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		// Rows to skip: page 3 with rows 50 skips 100, and the defaults (page 1, rows one million)
		// skip none.
		long from = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		// ids is the comma list from makeLongArray for ids, with animal_id appended. For example,
		// 3,7 and animal 9 give 3,7,9, while an empty list and 9 give 9.
		StringBuilder ids = makeLongArray("ids");
		if (animal_id != null)
			ids.append(ids.length() == 0 ? "" : ",").append(animal_id);
		// Placeholders are appended in a fixed order: process, animal name, run name, process
		// name, created dates, completed dates, creator, completer. Both binding blocks below have
		// to follow the same order and the same presence tests, or values land on the wrong
		// placeholder.
		if (process_id != null)
			filter.append(" and p.process_id = ?");
		if (animalID != null)
			filter.append(" and a.name like ?");
		if (name != null)
			filter.append(" and r.name like ?");
		if (pname != null)
			filter.append(" and p.name like ?");
		// Created-date filter on an1, the run's creating action. Both bounds give a between with
		// two placeholders, one bound gives a single comparison, and none adds nothing.
		if (!startdate1.equals("") && !enddate1.equals(""))
			filter.append(" and an1.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!startdate1.equals(""))
			filter.append(" and an1.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!enddate1.equals(""))
			filter.append(" and an1.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		// Same rule for the completion dates, taken from an2, the action referenced by the run's
		// action_off_id.
		if (!startdate2.equals("") && !enddate2.equals(""))
			filter.append(" and an2.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!startdate2.equals(""))
			filter.append(" and an2.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!enddate2.equals(""))
			filter.append(" and an2.actiondate <= to_timestamp(?,'YYYY-MM-DD')");
		// createdby and completedby are user ids, matched against the users of the creating and
		// closing actions.
		if (createdby != null)
			filter.append(" and u1.user_id = ?");
		if (completedby != null)
			filter.append(" and u2.user_id = ?");

		try {
			// With no ids, the animal joins are left joins and the laboratory limits the runs;
			// with ids they become inner joins restricted to those animals, and the laboratory
			// filter is dropped. termination null adds no filter, 0 keeps runs without termination
			// text, and any other value keeps runs with it.
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession().connection()
					.prepareStatement("select r.processrun_id,a.animal_id,a.name as animalID,r.name as name,p.process_id,p.name as pname,(select count(t.taskrun_id) from USE_TaskRun t where t.processrun_id=r.processrun_id) as tasks,"
									+ structureService.noteDocuments("r.processrun_id",10, "r.processrun_id",10)
									+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
									+ " as created,u1.screenname as createdby, "
									+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
									+ " as completed,u2.screenname as completedby, "
									+ "case when r.termination is null then 'No' else 'Yes' end as termination "
									+ "from USE_Process p,"
									+ "USE_ProcessRun r"
									+ (ids.length()==0?" left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null " +
											" left join HGP_Animal a on a.animal_id=al.parent_id,":
												",USE_ActionLog al,HGP_Animal a,") +
									"USE_Action an1,USE_User u1,USE_Action an2,USE_User u2 "
									+ "where "
									+ (ids.length()==0?"p.laboratory_id="+getUserLaboratory()
											:"a.animal_id in ("+ids.toString()+") and al.parent_id=a.animal_id and " +
											"al.actiontype_id=44 and al.action_off_id is null and al.structure_id=r.processrun_id")
									+ " and r.process_id=p.process_id and r.action_off_id is not null and r.action_id=an1.action_id and an1.user_id=u1.user_id and r.action_off_id=an2.action_id and an2.user_id=u2.user_id "
									+ (termination == null ? "" : " and "+(termination == 0 ? "r.termination is null"
											: "r.termination is not null"))
									+ filter
									+ " "
									+ orderBy() + " "
									+ "limit " + rows + " offset " + from);

			// Binding mirrors the filter. For example, process_id 4, animalID 12 and only
			// startdate1 set bind 4, %12% and startdate1 as parameters 1 to 3; like values are
			// wrapped in % for substring matches.
			int stt = 1;
			if (process_id != null)
				statement.setLong(stt++, process_id);
			if (animalID != null)
				statement.setString(stt++, "%" + animalID + "%");
			if (name != null)
				statement.setString(stt++, "%" + name + "%");
			if (pname != null)
				statement.setString(stt++, "%" + pname + "%");
			if (!startdate1.equals("") && !enddate1.equals("")){
			    statement.setString(stt++,startdate1);
			    statement.setString(stt++,enddate1);
			}
			else
			if (!startdate1.equals(""))
			    statement.setString(stt++,startdate1);
			else
			if (!enddate1.equals(""))
			    statement.setString(stt++,enddate1);
			if (!startdate2.equals("") && !enddate2.equals("")){
				statement.setString(stt++,startdate2);
			    statement.setString(stt++,enddate2);
			}
			else
			if (!startdate2.equals(""))
			    statement.setString(stt++,startdate2);
			else
			if (!enddate2.equals(""))
			    statement.setString(stt++,enddate2);
			if (createdby != null)
				statement.setLong(stt++, createdby);
			if (completedby != null)
				statement.setLong(stt++, completedby);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
			message = e.getMessage();
			// A failure while building or running the listing returns ERROR with its message, and
			// the count is skipped.
			return ERROR;
		}

		// The count repeats the listing's from and where text without order, limit and offset, so
		// a change to one has to be made to the other.
		Query query = structureService.getEntityManager()
				.createNativeQuery("select count(r.processrun_id) from USE_Process p,USE_ProcessRun r"
						+ (ids.length()==0?" left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null " +
								" left join HGP_Animal a on a.animal_id=al.parent_id,":
									",USE_ActionLog al,HGP_Animal a,") +
						"USE_Action an1,USE_User u1,USE_Action an2,USE_User u2 "
								+ "where "
								+ (ids.length()==0?"p.laboratory_id="+getUserLaboratory()
										:"a.animal_id in ("+ids.toString()+") and al.parent_id=a.animal_id and " +
										"al.actiontype_id=44 and al.action_off_id is null and al.structure_id=r.processrun_id")
								+ " and r.process_id=p.process_id and r.action_off_id is not null and r.action_id=an1.action_id and an1.user_id=u1.user_id and r.action_off_id=an2.action_id and an2.user_id=u2.user_id "
								+(termination==null?"":" and "+(termination==0?"r.termination is null":"r.termination is not null")) + filter);

		// Binds the same values in the same order as the listing, this time through the JPA
		// query's positional parameters.
		int stt = 1;
		if (process_id != null)
			query.setParameter(stt++, process_id);
		if (animalID != null)
			query.setParameter(stt++, "%" + animalID + "%");
		if (name != null)
			query.setParameter(stt++, "%" + name + "%");
		if (pname != null)
			query.setParameter(stt++, "%" + pname + "%");
		if (!startdate1.equals("") && !enddate1.equals("")){
		    query.setParameter(stt++,startdate1);
		    query.setParameter(stt++,enddate1);
		}
		else
		if (!startdate1.equals(""))
		    query.setParameter(stt++,startdate1);
		else
		if (!enddate1.equals(""))
		    query.setParameter(stt++,enddate1);
		if (!startdate2.equals("") && !enddate2.equals("")){
			query.setParameter(stt++,startdate2);
		    query.setParameter(stt++,enddate2);
		}
		else
		if (!startdate2.equals(""))
		    query.setParameter(stt++,startdate2);
		else
		if (!enddate2.equals(""))
		    query.setParameter(stt++,enddate2);
		if (createdby != null)
			query.setParameter(stt++, createdby);
		if (completedby != null)
			query.setParameter(stt++, completedby);
		// The cast expects the native count to arrive as a BigInteger.
		long records = ((BigInteger) query.getSingleResult()).longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Lists every task run of processrun_id, open or closed, with claim and completion details,
	 * limited to runs of the user's laboratory.
	 */
	public String loadArchivedTasks() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		structureService
				.gridInfo(
						"select c.taskrun_id,c.task_id,t.name,"
								+ "(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=t.task_id and c.action_off_id is null) as columns,"
								+ structureService.noteDocuments("c.taskrun_id",
										11, "c.taskrun_id",
										11)
								+ "to_char(an1.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as created,u1.screenname as createdby,"
								+ "to_char(an2.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as claimed,"
								+ "coalesce"
								+ "(u2.screenname,'') as claimedby, "
								+ "to_char(an3.actiondate,'YYYY-MM-DD HH24:MI')"
								+ " as completed,"
								+ "coalesce"
								+ "(u3.screenname,'') as completedby "
								+ "from USE_Process p,USE_ProcessRun r, "
								+ "USE_TaskRun c "
								+ "left join USE_Action an2 on c.claim_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id "
								+ "left join USE_Action an3 on c.action_off_id=an3.action_id left join USE_User u3 on an3.user_id=u3.user_id,"
								+ "USE_Task t,USE_Action an1,USE_User u1 "
								+ "where p.laboratory_id="
								+ getUserLaboratory()
								+ " and r.process_id=p.process_id and t.process_id=p.process_id and r.processrun_id="
								+ processrun_id
								+ " and c.processrun_id=r.processrun_id and c.task_id=t.task_id and "
								+ "c.action_id=an1.action_id and an1.user_id=u1.user_id "
								+ "order by r.name,t.pos_x", infoList);

		long records = structureService.getValue("select count(c.taskrun_id) from USE_Process p,"
				+ "USE_ProcessRun r,USE_Task t,USE_TaskRun c where p.laboratory_id="
				+ getUserLaboratory()
				+ " and r.process_id=p.process_id and t.process_id=p.process_id and r.processrun_id="
				+ processrun_id
				+ " and c.processrun_id=r.processrun_id and c.task_id=t.task_id").longValue();
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);

		return SUCCESS;
	}

	/**
	 * Holds the two counters processCounts fills for the view.
	 */
	public ProcessCounts counts;

	public String processCounts() {
		counts = new ProcessCounts();
		// assignee repeats the count of loadYourTasks (task runs claimed by the current user), and
		// group repeats that of loadActiveTasks (unclaimed ones). These numbers match the records
		// those grids report only while the queries stay identical.
		int assignee = structureService
				.getValue("select count(c.taskrun_id) from USE_Process p,USE_ProcessRun r,USE_Task t,USE_TaskRun c,USE_Action an2 where p.laboratory_id="
						+ getUserLaboratory()
						+ " and r.process_id=p.process_id and r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id and "
						+ "c.task_id=t.task_id and c.action_off_id is null and c.claim_id=an2.action_id and an2.user_id="
						+ getUser().getUser_id()).intValue();
		int group = structureService
				.getValue("select count(c.taskrun_id) from USE_Process p,USE_ProcessRun r,USE_Task t,USE_TaskRun c where p.laboratory_id="
						+ getUserLaboratory()
						+ " and r.process_id=p.process_id and r.action_off_id is null and t.process_id=p.process_id and c.processrun_id=r.processrun_id "
						+ "and c.task_id=t.task_id and c.claim_id is null and c.action_off_id is null").intValue();
		counts.setAssignee(assignee);
		counts.setGroup(group);

		return SUCCESS;
	}

	public String favoriteProcesses() {
		structureService.lastVisited(getServletPath(),
				getResearch().getDivision_id(), getUser().getUser_id());
		return SUCCESS;
	}

	/**
	 * Shared state filled by prepareResults: the selected columns, values per run and column, and
	 * animal and run names per run. compareResults and exportCompareResults read it, so
	 * prepareResults has to run first in the same request.
	 */
	private List<ColumnStyle> columns = null;
	private Map<Long, Map<Long, ColumnValue>> runValues = null;
	private Map<Long, String> animalNames = null;
	private Map<Long, String> runNames = null;

	private void prepareResults() {
		// processes is the comma list of run ids, and the list read under tasks is used as column
		// style ids; both are inserted into in clauses.
		String processes = makeLongArray("processes").toString();
		String columnstyles = makeLongArray("tasks").toString();
		// Only active columns of active tasks are kept, ordered by task position and then column
		// position; this order fixes the column order of both outputs.
		columns = structureService
		.get("select c from ColumnStyle c,Task t where c.columnstyle_id in ("
				+ columnstyles
				+ ") and c.action_off_id is null and " +
						"c.action_off_id is null and t.task_id=c.structure_id and t.action_off_id is null " +
						"order by t.pos_x,c.pos_x");

		List<GridInfo> infoList = new ArrayList<GridInfo>();
		// One row per active value of a selected column in a task run of a selected run. The cells
		// are 0 run id, 1 column style, 2 name, 3 value, 4 units, 5 animal name from a left join,
		// and 6 run name.
		structureService
				.gridInfo(
						"select r.processrun_id,c.columnstyle_id,c.name,c.value,c.units,a.name,p.name from USE_ColumnValue c,USE_ColumnStyle s,USE_TaskRun r "
								+ "left join USE_ActionLog al on al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null " +
								" left join HGP_Animal a on a.animal_id=al.parent_id,USE_ProcessRun p,USE_Task t "
								+ "where c.columnstyle_id in ("
								+ columnstyles
								+ ") and c.action_off_id is null and s.columnstyle_id=c.columnstyle_id and c.structure_id=r.taskrun_id and "
								+ "r.processrun_id in ("
								+ processes
								+ ") and p.processrun_id=r.processrun_id and t.task_id=r.task_id "
								+ "order by r.processrun_id,t.pos_x,s.pos_x", infoList);

		// LinkedHashMaps keep runs, and each run's values, in query order: run id first, then task
		// and column position.
		runValues = new LinkedHashMap<Long, Map<Long, ColumnValue>>();
		animalNames = new HashMap<Long, String>();
		runNames = new HashMap<Long, String>();
		for (GridInfo gridInfo : infoList) {
			Long processrun_id = Long.valueOf(gridInfo.getCell().get(0));
			Long columnstyle_id = Long.valueOf(gridInfo.getCell().get(1));
			Map<Long, ColumnValue> rows = runValues.get(processrun_id);
			// The first row of a run creates its map and records its animal and run names from
			// that row.
			if (rows == null) {
				rows = new LinkedHashMap<Long, ColumnValue>();
				runValues.put(processrun_id, rows);
				animalNames.put(processrun_id, gridInfo.getCell().get(5));
				runNames.put(processrun_id, gridInfo.getCell().get(6));
				ColumnValue value = new ColumnValue();
				value.setName(gridInfo.getCell().get(2));
				value.setValue(gridInfo.getCell().get(3));
				// Units are copied only when m_units was sent; otherwise they stay unset.
				if (m_units!=null)
					value.setUnits(gridInfo.getCell().get(4));
				rows.put(columnstyle_id, value);
			} else {
				// A second value for the same run and column keeps the first one and only prints a
				// notice to standard output.
				ColumnValue value = rows.get(columnstyle_id);
				if (value == null) {
					value = new ColumnValue();
					value.setName(gridInfo.getCell().get(2));
					value.setValue(gridInfo.getCell().get(3));
					if (m_units!=null)
						value.setUnits(gridInfo.getCell().get(4));
					rows.put(columnstyle_id, value);
				} else
					System.out.println("Double values " + processrun_id
							+ " " + columnstyle_id);
			}
		}
	}

	/**
	 * Builds a local-data jqGrid with one row per run and one column per selected column style,
	 * plus a units column after each when m_units is set. Any exception is printed, and whatever
	 * grid was built is returned with SUCCESS.
	 */
	public String compareResults() {
		jqGrid = new JqGrid();
		try {
			prepareResults();

			Grid grid = new Grid();
			grid.setPager("ptask_run");

			// colNames and colModel must line up one to one: three fixed entries, then one or two
			// per column. For example, two columns with m_units give seven of each.
			List<String> colNames = new ArrayList<String>();
			colNames.add("processrun_id");
			colNames.add("Animal ID");
			colNames.add("Run Name");
			for (ColumnStyle column : columns) {
				colNames.add(column.getName());
				if (m_units!=null)
					colNames.add("units");
			}
			grid.setColNames(colNames);

			List<ColModel> colModel = new ArrayList<ColModel>();

			// The hidden key column carries the run id; the Select names in each row must equal
			// these ColModel names.
			ColModel idModel = new ColModel("processrun_id");
			idModel.setKey(true);
			idModel.setEditable(false);
			idModel.setHidden(true);
			colModel.add(idModel);
			
			ColModel animalModel = new ColModel("animal");
			animalModel.setEditable(false);
			animalModel.setSearch(false);
			colModel.add(animalModel);
			
			ColModel runModel = new ColModel("run");
			runModel.setEditable(false);
			runModel.setSearch(false);
			colModel.add(runModel);

			for (ColumnStyle column : columns) {
				ColModel valueModel = new ColModel("value_add_"
						+ column.getColumnstyle_id());
				valueModel.setEdittype("text");
				valueModel.setSearch(false);
				// Types 2 and 4 sort numerically and type 3 sorts as dates; other types keep the
				// default sort.
				if (column.getColumntype_id().longValue() == 2
						|| column.getColumntype_id().longValue() == 4)
					valueModel.setSorttype("int");
				else
					if (column.getColumntype_id().longValue() == 3)
						valueModel.setSorttype("date");
				colModel.add(valueModel);
				if (m_units!=null) {
					valueModel = new ColModel("units"
							+ "_" + column.getColumnstyle_id());
					valueModel.setEdittype("text");
					valueModel.setSearch(false);
					colModel.add(valueModel);
				}
			}
			grid.setColModel(colModel);

			List<TableRow> rows = new ArrayList<TableRow>();
			// Each run becomes a row of name-value pairs: run id, animal, run name, then value and
			// optional units per column. An empty string stands in where the run has no value for
			// a column.
			for (Entry<Long, Map<Long, ColumnValue>> entry : runValues.entrySet()) {
				TableRow r = new TableRow();
				rows.add(r);
				List<Select> nv = new ArrayList<Select>();

				r.setRow(nv);
				nv.add(new Select("processrun_id", entry.getKey()));
				nv.add(new Select("animal",animalNames.get(entry.getKey())));
				nv.add(new Select("run",runNames.get(entry.getKey())));

				Map<Long, ColumnValue> values = entry.getValue();

				for (ColumnStyle column : columns) {
					ColumnValue value = values.get(column.getColumnstyle_id());
					nv.add(new Select("value_add_"
							+ column.getColumnstyle_id(), value==null?"":value.getValue()));
					if (m_units!=null)
						nv.add(new Select("units"
								+ "_" + column.getColumnstyle_id(), value==null?"":value.getUnits()));
				}
			}
			
			grid.setData(rows);
			// The data is embedded in the grid, so the pager buttons are off and the pager text is
			// blank.
			grid.setDatatype("local");
			grid.setSortname("processrun_id");
			grid.setJsonReader(new JsonReader());
			grid.setHeight("412");
			grid.setWidth(978L);
			grid.setPgtext("");
			grid.setPgbuttons(false);
			jqGrid.setGrid(grid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}

	/**
	 * Builds graph data from task runs with action_off_id set in the listed runs, with one series
	 * per animal. y comes from the verticalAxis column, and x comes from the horizontalAxis
	 * column, or from the task run's action date when horizontalAxis is 0.
	 */
	public String compareResultsGraph() {
		gridRows = new GridRows();
		String processes = makeLongArray("processes").toString();
		
		// Both axis ids go into one in clause; with horizontalAxis 0, x is read from the date cell
		// instead of a value row.
		String columnstyles = verticalAxis + ","
				+ horizontalAxis;
		
		// Optional date range on an, the action referenced by the task run's action_id, using the
		// same one-or-two-placeholder rule as loadArchivedProcess.
		StringBuilder dateFilter = new StringBuilder();
		if (!startdate1.equals("") && !enddate1.equals(""))
			dateFilter.append(" and an.actiondate between to_timestamp(?,'YYYY-MM-DD') and to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!startdate1.equals(""))
			dateFilter.append(" and an.actiondate >= to_timestamp(?,'YYYY-MM-DD')");
		else
		if (!enddate1.equals(""))
			dateFilter.append(" and an.actiondate <= to_timestamp(?,'YYYY-MM-DD')");

		infoList = new ArrayList<GridInfo>();
		String parameters = "";
		// groupParameters picks an extra cell 7 used to colour series by group. 1 reads the value
		// of column selectSpeciesParameter stored on the animal, 2 strain_id, 3 gender and 4
		// some_id; 0 adds nothing and turns grouping off.
		if (groupParameters==1)
			parameters = ",ca.value ";
		else
			if (groupParameters==2)
				parameters = ",a.strain_id ";
			else
				if (groupParameters==3)
					parameters = ",a.gender ";
				else
					if (groupParameters==4)
						parameters = ",a.some_id ";
		try {
			// Rows are sorted by animal and then run, so the loop can spot the end of a run by a
			// change of run id. The cells are 0 run, 1 column, 2 value, 3 units, 4 animal id, 5
			// animal name and 6 date.
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession().connection()
					.prepareStatement("select r.processrun_id, c.columnstyle_id,c.value,c.units, a.animal_id,a.name,to_char(an.actiondate,'YYYY-MM-DD') " +
							parameters +
							"from USE_TaskRun r,USE_ColumnValue c,USE_Action an,USE_ActionLog al,HGP_Animal a " +
							(groupParameters==1?",USE_ColumnValue ca ":"") +
							"where r.processrun_id in ("
											+ processes
											+ ") and r.action_off_id is not null and " +
													"c.structure_id=r.taskrun_id and c.columnstyle_id in ("+columnstyles+") and c.action_off_id is null and " +
													"r.action_id=an.action_id and " +
													"al.structure_id=r.processrun_id and al.actiontype_id=44 and al.action_off_id is null and " +
													"a.animal_id=al.parent_id " +
											(groupParameters==1?" and ca.structure_id=a.animal_id and ca.columnstyle_id="+selectSpeciesParameter+" and ca.action_off_id is null ":"")
											+ dateFilter
											+ " order by a.animal_id,r.processrun_id");
			int stt = 1;
			if (!startdate1.equals("") && !enddate1.equals("")){
			    statement.setString(stt++,startdate1);
			    statement.setString(stt++,enddate1);
			}
			else
			if (!startdate1.equals(""))
			    statement.setString(stt++,startdate1);
			else
			if (!enddate1.equals(""))
			    statement.setString(stt++,enddate1);
			
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// records maps each animal to its x values and, for each x, the y values of its runs;
		// names and mapping give each animal its name and a series position numbered in order of
		// first appearance.
		Map<Long/* animal_id */, Map<String /* date */, List<String/* y */>>> records = new HashMap<Long, Map<String, List<String>>>();
		
		Map<Long/* ID animal */, String> names = new LinkedHashMap<Long, String>();
		
		
		Map<String/* record name */, Integer /* position */> mapping = new LinkedHashMap<String, Integer>();
		// groupColor numbers each distinct group value as it is first seen, so F then M give 0 and
		// 1. recordColor gives each animal name the colour of the group on its latest row.
		Map<String/* group name */, Integer /* color */> groupColor = new LinkedHashMap<String, Integer>();
		Map<String/* record name */, Integer /* color */> recordColor = new LinkedHashMap<String, Integer>();
		int position = 0;
		Map<String /* date */, List<String/* y */>> values = null;
		// processrun_save, verticalValue and horizontalValue carry the pending run across rows,
		// and values points at the current animal's map.
		Long processrun_save = null;
		String verticalValue = null;
		String horizontalValue = null;
		for (GridInfo gridInfo : infoList) {
			
			// animal
			Long animal_id = Long.valueOf(gridInfo.getCell().get(4));
			
			// name of the animal
			String name = gridInfo.getCell().get(5);

			Long processrun_id = Long.valueOf(gridInfo.getCell().get(0));
			if (processrun_save==null)
				processrun_save = processrun_id;
			
			Long columnstyle_id = Long.valueOf(gridInfo.getCell().get(1));
			
			if (groupParameters>0) {
				String group = gridInfo.getCell().get(7);
				Integer color = groupColor.get(group);
				if (color==null) {
					color = groupColor.size();
					groupColor.put(group,color);
				}
				recordColor.put(name,color);
			}

			// A new run id flushes the previous run's x and y into values before values switches
			// to the current animal, so the pair lands with the animal that owned that run. For
			// example, animal A run 1 with y 10 at x d1, followed by run 2, maps d1 to [10] in A's
			// map.
			if (processrun_save.equals(processrun_id) == false) {
				processrun_save = processrun_id;
				List<String> verticals = values.get(horizontalValue);
				if (verticals == null) {
					verticals = new ArrayList<String>();
					values.put(horizontalValue, verticals);
				}
				verticals.add(verticalValue);
			}
			
			// The first row of an animal registers its map, its name and the next series position.
			values = records.get(animal_id);
			if (values == null) {
				values = new HashMap<String, List<String>>();
				records.put(animal_id, values);
				names.put(animal_id, name);
				mapping.put(name, Integer.valueOf(position++));
			}
				
			if (columnstyle_id.equals(verticalAxis))
				verticalValue = gridInfo.getCell().get(2);
			
			// With horizontalAxis 0, every row sets x to the date cell; otherwise only rows of the
			// horizontal column set it.
			if (horizontalAxis == 0) {
				horizontalValue = gridInfo.getCell().get(6);
			} else
				if (columnstyle_id.equals(horizontalAxis))
					horizontalValue = gridInfo.getCell().get(2);
		}
		
		// No rows means no pending run, so the response goes out with none of the graph lists set.
		if (values==null)
			return SUCCESS;
		
		// Repeats the in-loop flush for the last run, which no later row could trigger.
		if (processrun_save.equals(processrun_id) == false) {
			processrun_save = processrun_id;
			List<String> verticals = values.get(horizontalValue);
			if (verticals == null) {
				verticals = new ArrayList<String>();
				values.put(horizontalValue, verticals);
			}
			verticals.add(verticalValue);
		}

		// Regroups by x value. The outer keys come from iterating HashMaps, so their order is not
		// sorted, while each TreeMap orders the animals by name.
		Map<String /* date */, Map<String /* animal */, List<String/* y */>>> map = new LinkedHashMap<String, Map<String, List<String>>>();
		for (Entry<Long/* animal_id */, Map<String, List<String>>> erecord : records
				.entrySet()) {
			// animal
			Map<String, List<String>> dates = erecord.getValue();
			for (Entry<String/* date */, List<String>> edates : dates
					.entrySet()) {
				String date = edates.getKey();

				Map<String/* animal */, List<String>> x = map.get(date);
				if (x == null) {
					x = new TreeMap<String, List<String>>();
					map.put(date, x);
				}
				
				x.put(names.get(erecord.getKey()), edates.getValue());
			}
		}
		
		List<String> ykeys = new ArrayList<String>();
		gridRows.setYkeys(ykeys);
		List<String> labels = new ArrayList<String>();
		gridRows.setLabels(labels);
		List<String> lineColors = new ArrayList<String>();
		gridRows.setLineColors(lineColors);
		
		List<TableRow> rows = new ArrayList<TableRow>();
		for (Entry<String /* date */, Map<String/* animal */, List<String/* y */>>> top : map.entrySet()) {
			List<TableRow> tableRows = new ArrayList<TableRow>();
			Select x = new Select("x", top.getKey());

			Map<String/* animal */, List<String/* y */>> y = top.getValue();
			// animal (color)
			for (Entry<String, List<String>> entry : y.entrySet()) {
				// i counts only the values actually placed, so an animal's n-th non-empty y at
				// this x goes into the n-th row for this x. For example, A at position 0 with
				// [1.2, 1.4] and B at position 1 with [2.0] give rows {x, v0 1.2, v1 2.0} and {x,
				// v0 1.4}.
				int i = 0;
				// run
				for (String s : entry.getValue()) {
					if (top.getKey().equals("")==false && s.equals("")==false)
					// run ~ place run on second level on TableRow
					tableRowList(tableRows, i++, x, new Select("v"
							+ mapping.get(entry.getKey()), s));
				}
			}
			for (TableRow tableRow : tableRows)
				rows.add(tableRow);
		}
		gridRows.setGraph(rows);

		// ykeys v0 up to v(position-1) name the series in the order animals first appeared,
		// matching the vN keys in the rows.
		for (int i = 0; i < position; i++)
			ykeys.add("v"+i);
		// Grouped colours follow mapping order, so each colour lines up with its ykey. The palette
		// index wraps with modulo: with a palette of 8 entries, group 9 reuses entry 1.
		if (groupParameters>0) {
			for (Entry<String, Integer> entry : mapping.entrySet()) {
				int i = recordColor.get(entry.getKey());
				lineColors.add(Constants.GraphsColors[i%Constants.GraphsColors.length]);
			}
		} else
			for (int i = 0; i < position; i++)
				lineColors.add(Constants.GraphsColors[i%Constants.GraphsColors.length]);
		for (Entry<String, Integer> entry : mapping.entrySet())
			labels.add(entry.getKey());
		
		return SUCCESS;
	}
	
	// first level of data (run)
	public void tableRowList(List<TableRow> tableRows,int i,Select x,Select y) {
		// When row i does not exist yet, one new row starting with x is added. This relies on i
		// never exceeding the current size, which the caller's counting ensures because it places
		// values in order from 0.
		if (tableRows.size() <= i) {
			TableRow r = new TableRow();
			
			List<Select> nv = new ArrayList<Select>();
			nv.add(x);
			r.setRow(nv);
			
			tableRows.add(r);
		}

		tableRows.get(i).getRow().add(y);
	}

	/**
	 * Turns the compareResults table into plain rows for export: a header row, then for each run
	 * the animal, run name, and each column's value and optional units, without the run id. name
	 * becomes the export name Results.
	 */
	public String exportCompareResults() {
		infoList = new ArrayList<GridInfo>();
		name = "Results";
		prepareResults();

		GridInfo headerRow = new GridInfo();
		headerRow.setCell(new ArrayList<String>());

		headerRow.getCell().add("Animal ID");
		headerRow.getCell().add("Run Name");
		for (ColumnStyle column : columns) {
			headerRow.getCell().add(column.getName());
			if (m_units!=null)
				headerRow.getCell().add("units");
		}
		infoList.add(headerRow);
		
		for (Entry<Long, Map<Long, ColumnValue>> entry : runValues
				.entrySet()) {
			GridInfo runRow = new GridInfo();
			runRow.setCell(new ArrayList<String>());
			
			runRow.getCell().add(animalNames.get(entry.getKey()));
			runRow.getCell().add(runNames.get(entry.getKey()));

			Map<Long, ColumnValue> values = entry.getValue();

			for (ColumnStyle column : columns) {
				ColumnValue value = values.get(column.getColumnstyle_id());
				runRow.getCell().add(value==null?"":value.getValue());
				if (m_units!=null)
					runRow.getCell().add(value==null?"":value.getUnits());
			}

			infoList.add(runRow);
		}

		return SUCCESS;
	}
	
	/**
	 * Plots curve points of the measurements listed under processes in the request, with one
	 * series per measurement and points grouped into rows by x.
	 */
	public String measurementGraph() {
		gridRows = new GridRows();
		String measurements = makeLongArray("processes").toString();

		infoList = new ArrayList<GridInfo>();
		try {
			PreparedStatement statement = ((HibernateEntityManager) structureService
					.getEntityManager()).getSession().connection()
					.prepareStatement("select cp.measurement_id,mt.name,cp.x, cp.y " +
							"from USE_CurvePoint cp,USE_Measurement mt where cp.measurement_id in (" + measurements + ") " +
							"and mt.measurement_id=cp.measurement_id " +
							"order by cp.x,cp.measurement_id");
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<Long/* measurement_id */, String /* name */> names = new LinkedHashMap<Long, String>();
		Map<Long/* measurement_id */, Integer /* position */> mapping = new LinkedHashMap<Long, Integer>();
		int position = 0;
		Map<Long/* measurement_id */, List<String/* y */>> values = null;
		Map<String /* x */, Map<Long/* measurement_id */, List<String/* y */>>> map = new LinkedHashMap<String, Map<Long, List<String>>>();
		// Positions follow first appearance; since rows come sorted by x and then measurement id,
		// that is the order in which series first show up along x.
		for (GridInfo gridInfo : infoList) {
			Long measurement_id = Long.valueOf(gridInfo.getCell().get(0));
			String name = gridInfo.getCell().get(1);
			String x = gridInfo.getCell().get(2);
			String y = gridInfo.getCell().get(3);
			if (names.get(measurement_id) == null) {
				names.put(measurement_id, name);
			}
			if (mapping.get(measurement_id) == null) {
				mapping.put(measurement_id, Integer.valueOf(position++));
			}
			// Each x gets one map from measurement to its y values at that x.
			values = map.get(x);
			if (values == null) {
				values = new HashMap<Long, List<String>>();
				map.put(x, values);
			}

			List<String> verticals = values.get(measurement_id);
			if (verticals == null) {
				verticals = new ArrayList<String>();
				values.put(measurement_id, verticals);
			}
			verticals.add(y);
		}

		List<String> ykeys = new ArrayList<String>();
		gridRows.setYkeys(ykeys);
		List<String> labels = new ArrayList<String>();
		gridRows.setLabels(labels);
		List<String> lineColors = new ArrayList<String>();
		gridRows.setLineColors(lineColors);
		
		List<TableRow> rows = new ArrayList<TableRow>();
		for (Entry<String /* x */, Map<Long, List<String/* y */>>> top : map.entrySet()) {
			TableRow r = new TableRow();
			List<Select> nv = new ArrayList<Select>();
			r.setRow(nv);
			rows.add(r);

			nv.add(new Select("x", top.getKey()));
			Map<Long/* measurement_id */, List<String/* y */>> y = top.getValue();

			// Every y of a measurement at one x goes into the same row under the same vN key, so
			// two points of v0 at x 5 add two v0 cells. Empty x or y values are skipped, and
			// because inner maps are HashMaps, the series order within a row is not fixed.
			for (Entry<Long, List<String>> entry : y.entrySet()) {
				for (String s : entry.getValue()) {
					if (top.getKey().equals("")==false && s.equals("")==false)
						nv.add(new Select("v" + mapping.get(entry.getKey()), s));
				}
			}
		}
		gridRows.setGraph(rows);

		// ykeys, colours and labels are emitted in position order, with the colour index wrapping
		// around the palette.
		for (Entry<Long, Integer> entry : mapping.entrySet()) {
			ykeys.add("v"+entry.getValue());
			lineColors.add(Constants.GraphsColors[entry.getValue()%Constants.GraphsColors.length]);
			labels.add(names.get(entry.getKey()));
		}

		return SUCCESS;
	}

	// grid variables

	public long rows = 1000000;
	/**
	 * page is 1-based; with rows left at its default of one million, a single page holds every
	 * record.
	 */
	public long page = 1;
	public String sidx = "";
	public String sord = "asc";

	/**
	 * Id of the row the edit methods touched, returned to the grid; it stays 0 when no branch ran.
	 */
	public Long row_id = Long.valueOf(0);
	public String oper;
	/**
	 * Grid row id as text: the edit methods parse it as one Long, and claimTask splits it on
	 * commas.
	 */
	public String id;
	public String name;
	public String pname;
	public String description;
	public int parallel;
	public Long assignment_id;
	public Long columntype;
	public Long columnview;
	public String script;
	public String units;
	public String required;
	/**
	 * Archive filter: null for all runs, 0 for runs without termination text, any other value for
	 * runs with it.
	 */
	public Integer termination;
	public Long process_id;
	public Long processrun_id;
	public Long structure_id;
	public Long item_id;
	public Long columnstyle_id;
	public Long taskrun_id;
	public String defaultValue;
	public String defaultUnits;
	public List<ColumnStyleDefaults> columnStyleDefaults;
	public List<Long> sort;

	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

	public UploadInfo uploadInfo;
	public JqGrid jqGrid;
	public TableRows tableRows;
	public GridRows gridRows;
	
	public List<GridInfo> infoList;
	/**
	 * Date filters as yyyy-MM-dd text, where an empty string means no bound; they must never be
	 * null, since equals is called on them. The first pair filters run creation in the archive and
	 * task-run actions in compareResultsGraph; the second filters run completion.
	 */
	public String startdate1 = "";
	public String enddate1 = "";
	public String startdate2 = "";
	public String enddate2 = "";
	public Long createdby;
	public Long completedby;
	public Long customtype_id;
	public Long task_id;
	/**
	 * Primitive, so a missing experiment id arrives as 0 and is concatenated into the SQL as 0.
	 */
	public long experiment_id;
	public long processScheduler_id;
	public Long animal_id;
	public String animalID;
	public Long assignee_id;
	/**
	 * Only presence matters: any non-null value adds units columns to the comparison outputs.
	 */
	public String m_units;
	/**
	 * Column style ids of the graph axes; a horizontalAxis of 0 selects the task run's date
	 * instead.
	 */
	public Long verticalAxis;
	public Long horizontalAxis;

	/**
	 * Grouping choice for compareResultsGraph, from 0 to 4; selectSpeciesParameter is the column
	 * style read when it is 1.
	 */
	public Long groupParameters = 0L;
	public Long selectSpecies = 0L;
	public Long selectSpeciesParameter = 0L;
}
