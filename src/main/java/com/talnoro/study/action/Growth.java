package com.talnoro.study.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.processes.model.Experiment;
import com.talnoro.processes.model.Measurement;
import com.talnoro.processes.model.ProcessScheduler;
import com.talnoro.processes.model.Task;
import com.talnoro.processes.model.history.HExperiment;
import com.talnoro.processes.model.history.HMeasurement;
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
import com.talnoro.study.model.EventType;
import com.talnoro.study.model.Gene;
import com.talnoro.study.model.Litter;
import com.talnoro.study.model.Marker;
import com.talnoro.study.model.Species;
import com.talnoro.study.model.StateType;
import com.talnoro.study.model.Strain;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Calendar;
import com.talnoro.use.mapping.Graph;
import com.talnoro.use.mapping.NameValue;
import com.talnoro.use.mapping.PedigreeLayout;
import com.talnoro.use.mapping.Search;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.meta.SearchQuery;
import com.talnoro.use.model.meta.SearchValue;
import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import org.hibernate.ejb.HibernateEntityManager;

/**
 * Base supplies the helpers called throughout (getUser, getUserLaboratory, getResearch, pageCount,
 * makeValues, makeValuesMap, makeLongArray, makeLocations, makeNameValuesSelected); the public
 * fields at the end act both as request input and as the output the views read.
 */
public class Growth extends Base implements Action{
	
	public String execute() {
		return SUCCESS;
	}
	
	public String manageSpecies() {
		return SUCCESS;
	}
	
	public String manageCages() {
		return SUCCESS;
	}
	
	public String animalActions() {
		// Stores the servlet path as the user's last visited page within the current research
		// division before the page is shown; animalRecords, animalSearch, animalReports,
		// animalExperiments and animalMarkers make the same call first.
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		return SUCCESS;
	}
	
	public String animalRecords() {
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		// A missing animal_id is replaced by 0 so the view always receives a number instead of
		// null.
		if (animal_id == null) animal_id = 0L;
		return SUCCESS;
	}
	
	public String openAnimalRecord() {
		
		// Produces at most one row for one animal of the user's laboratory; the species, strain,
		// state and state type tables are inner-joined, so an animal without a current state row,
		// or from another laboratory, yields an empty infoList.
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder save = new StringBuilder();
		
		save.append("select a.animal_id,");
		save.append("a.name as name,");
		save.append("a.some_id as some_id,");
		// Only gender 77 is shown as Male; every other stored value, 0 included, is reported as
		// Female.
		save.append("case when a.gender=77 then 'Male' else 'Female' end as gender,");
		save.append("sp.name as species,");
		save.append("sn.name as strain,");
		save.append("sp.task_id as task_id,");
		save.append("to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,");
		save.append("to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,");
		save.append("m.name as mother,");
		save.append("f.name as father,");
		save.append("l.name as litter,");
		save.append("st.name as state,");
		
		save.append("c.name as cage,");
		save.append("c.location as location,");
		save.append("to_char(t.transfer_date,'YYYY-MM-DD') as transfer_date,");
		save.append("m.animal_id,");
		save.append("f.animal_id,");
		save.append("sp.species_id ");
		
		save.append("from HGP_Animal a ");
		save.append("left join HGP_Litter l on l.litter_id=a.litter_id ");
		// Only the open transfer (action_off_id null) is joined, so cage, location and
		// transfer_date describe the animal's current cage and stay null when it has none; the
		// mother and father names come from the V_Animal view through left joins, so an animal
		// without parents still appears.
		save.append("left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null ");
		save.append("left join HGP_Cage c on t.cage_id=c.cage_id ");
		save.append("left join V_Animal m on a.mother_id=m.animal_id ");
		save.append("left join V_Animal f on a.father_id=f.animal_id, ");
		save.append("HGP_Species sp,HGP_Strain sn,HGP_State s,HGP_StateType st ");
		
		save.append("where a.animal_id=").append(animal_id).append(" and a.laboratory_id=").append(getUserLaboratory()).append(" and ");
		// The condition s.action_off_id is null picks the open state row, whose type name is shown
		// as state.
		save.append("a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id and sn.strain_id=a.strain_id ");
				
		structureService.gridInfo(save.toString(), infoList);
		return SUCCESS;
	}
	
	public String animalSearch() {
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		return SUCCESS;
	}
	
	public String animalReports() {
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		if (animal_id == null) animal_id = 0L;
		// Empty report bounds default to a window from seven days before today to one day after
		// it, both as yyyy-MM-dd text; a request made on day 10 of a month gets day 3 as start and
		// day 11 as end.
		if (startdate1.equals("")) {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.add(java.util.Calendar.DATE, -7);
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			startdate1 = dt.format(cal.getTime());
		}
		if (enddate1.equals("")) {
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.add(java.util.Calendar.DATE, +1);
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
			enddate1 = dt.format(cal.getTime());
		}
		return SUCCESS;
	}
	
	public String animalExperiments() {
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		return SUCCESS;
	}
	
	public String searchManager() {
		
		// Lists saved search queries that are not suppressed, belong to the user's laboratory and
		// were created by the current user; unlike the paged listers it neither limits nor counts,
		// so every matching row goes into gridRows at once.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		StringBuilder save = new StringBuilder();
				
		save.append("select sq.searchquery_id,");
		save.append("sq.name,");
		save.append("sq.animal,");
		save.append("sq.some_id,");
		// A stored gender of 0 is shown as an empty cell, matching the listers where 0 means no
		// gender criterion; 77 shows Male and any other value Female.
		save.append("case when sq.gender=0 then '' else case when sq.gender=77 then 'Male' else 'Female' end end as gender,");
		save.append("sq.species_id,");
		save.append("sp.name as species,");
		save.append("sq.strain,");		
		save.append("to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate ");
		
		save.append("from USE_SearchQuery sq,HGP_Species sp,USE_Action an where ");
		save.append("sq.laboratory_id=").append(getUserLaboratory());
		save.append(" and sp.species_id=sq.species_id and ");
		save.append("sq.action_off_id is null and sq.action_id=an.action_id and an.user_id=").append(getUser().getUser_id()).append(" ");
		
		// sidx and sord pass through setSidx and setSord, so only identifier characters and asc or
		// desc reach this ORDER BY.
		save.append("order by ").append(sidx).append(" ").append(sord);
				
		structureService.gridInfo(save.toString(), infoList);
					
		gridRows.setRows(infoList);
		
		return SUCCESS;
	}
	
	public String savedSearchQuery() {
		// Loads the saved query and its SearchValue rows (matched by structure_id to the query
		// id), then clears the query's own id, laboratory and action so the object handed to the
		// page carries only the search criteria.
		searchQuery = structureService.getEntityManager().find(SearchQuery.class, row_id);
		List<SearchValue> searchValues = structureService.get("from SearchValue where structure_id="+row_id);
		searchQuery.setSearchValues(searchValues);
		searchQuery.setSearchquery_id(null);
		searchQuery.setLaboratory_id(null);
		searchQuery.setAction_id(null);
		return SUCCESS;
	}
	
	/** Joins the checked search values of each custom column with tabs. */
	private void checkedValues(List<NameValue> values) {
		
		// makeValues collects the custom columns whose search_add_ flag was sent; the values
		// entered for each arrive as the request parameter value_add_ followed by that column's
		// name_id.
		List<NameValue> search = new ArrayList<NameValue>();

		makeValues(search,"search_add_");
		
		if (search.size() > 0) {	
			Map<?, ?> parameters = ActionContext.getContext().getParameters();
			for (NameValue nameValue : search) {
				String[] inputs = (String[]) parameters.get("value_add_" + nameValue.getName_id());
				StringBuilder save = new StringBuilder();
				// The next flag puts a tab before every value except the first, so inputs "A", "B"
				// and "C" become "A\tB\tC" and a single input stays as it is; each checked column
				// yields exactly one NameValue.
				boolean next = false;
				for (String st:inputs) {
					if (next) save = save.append("\t");
					next = true;
					save = save.append(st);
				}
				NameValue saved = new NameValue();
				saved.setName_id(nameValue.getName_id());
				saved.setValue(save.toString());
				values.add(saved);
			}
		}
		return;
	}
	
	public String saveSearchQuery() {
		
		uploadInfo = new UploadInfo();
		
		SearchQuery searchQuery = new SearchQuery();
		
		// The animal-name criterion goes through Util.setStringLength with the long varchar length
		// before it is stored; the query's own title is searcName, not name.
		name = Util.setStringLength(name,Constants.BASIC_VARCHAR_LONG_LENGTH);
		
		searchQuery.setName(searcName);
		searchQuery.setAnimal(name);
		searchQuery.setSome_id(some_id);
		searchQuery.setGender(gender);
		searchQuery.setStrain(strain);
		searchQuery.setSpecies_id(species);
		searchQuery.setLaboratory_id(getUserLaboratory());

		List<NameValue> values = new ArrayList<NameValue>();
		// Checked custom-column criteria are gathered as tab-joined values, one NameValue per
		// column, and saved together with the query in one service call.
		checkedValues(values);
		
		try {
			structureService.saveSearchQuery(searchQuery,values,getUser(),uploadInfo);		
		}catch (RuntimeException e) {
			if (uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String supressSearchQuery() {
		uploadInfo = new UploadInfo();
		SearchQuery searchQuery = structureService.getEntityManager().find(SearchQuery.class, row_id);
		// An unknown row_id does nothing; a failure during suppression is reported through the
		// uploadInfo code rather than thrown.
		if (searchQuery != null) try {structureService.supressSearchQuery(searchQuery,getUser().getUser_id());}catch (Exception e) {uploadInfo.setCode(e.getMessage());}
		return SUCCESS;
	}
	
	public String animalMarkers() {
		structureService.lastVisited(getServletPath(),getResearch().getDivision_id(),getUser().getUser_id());
		if (animal_id == null) animal_id = 0L;
		return SUCCESS;
	}

	public String animalBreedingPlan() {
		return SUCCESS;
	}
	
	public String importRecords() {
		return SUCCESS;
	}
	
	public String stateTypeMale() {
		// Offers every state type except the one with id 3.
		stateTypes = structureService.get("from StateType where state_type_id != 3");
		return SUCCESS;
	}
	
	public String genderAll() {
		return SUCCESS;
	}
	
	public String eventTypeAll() {
		eventTypeList = structureService.get("from EventType where action_off_id is null order by name");
		return SUCCESS;
	}
	
	public String speciesAll() {
		speciesList = structureService.get("from Species where action_off_id is null");
		return SUCCESS;
	}
	
	public String stateTypeList() {
		stateTypes = structureService.get("from StateType");
		return SUCCESS;
	}
	
	public String animalActionsList() {
		infoList = new ArrayList<GridInfo>();
		// Lists every event type, suppressed ones included, ordered by pos_x and then pos_y.
		structureService.gridInfo("select event_type_id,name,description,action from HGP_EventType order by pos_x,pos_y",infoList);
		return SUCCESS;
	}

	public String species() {
		infoList = new ArrayList<GridInfo>();
		structureService.gridInfo("select species_id,name,task_id from HGP_Species where action_off_id is null order by name",infoList);
		return SUCCESS;
	}
	
	public String speciesList() {
		
		// The grid outputs are recreated on every call, so nothing from an earlier request of this
		// action object leaks into the page.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		// Paging offset: page 3 with rows 20 skips 40 rows and returns rows 41 to 60; with the
		// field defaults, page 1 and rows 1000000, the first million rows come back as one page.
		long offset = (page - 1) * rows;
		
		StringBuilder save = new StringBuilder();
		
		save.append("select s.species_id,");
		save.append("s.task_id,");
		save.append("s.name,");
		save.append("s.breedingAge,");
		save.append("s.estrousCycle,");
		save.append("s.gestation,");
		save.append("s.weaningAge,");
		// Each correlated subquery counts only non-suppressed children of the species (animals,
		// strains, chromosomes), and the columns count uses the custom column styles tied to the
		// species' task_id.
		save.append("(select count(a.animal_id) from HGP_Animal a where a.species_id=s.species_id and a.action_off_id is null) as animals,");
		save.append("(select count(st.strain_id) from HGP_Strain st where st.species_id=s.species_id and st.action_off_id is null) as strains,");
		save.append("(select count(ch.chromosome_id) from HGP_Chromosome ch where ch.species_id=s.species_id and ch.action_off_id is null) as chromosomes,");
		save.append("(select count(c.columnstyle_id) from USE_ColumnStyle c where c.structure_id=s.task_id and c.action_off_id is null) as columns,");
		// The text returned by noteDocuments is spliced between two select columns, so it must be
		// either empty or end with a comma for the statement to stay valid.
		save.append(structureService.noteDocuments("s.species_id", 31, "s.species_id", 31));
		save.append("to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') ");
		save.append("as created,u1.screenname as createdby,");
		save.append("to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') ");
		save.append("as suppressed,");
		save.append("coalesce");
		save.append("(u2.screenname,'') as suppressedby ");

		// Suppression data come through left joins, so active species still appear with a null
		// suppressed date and an empty suppressedby; creation data use inner joins, so a species
		// whose action or user row is absent drops out of the list.
		save.append("from HGP_Species s left join USE_Action an2 on s.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, ");
		save.append("USE_Action an1,USE_User u1 ");
		
		save.append("where ");
		save.append("s.action_id=an1.action_id and an1.user_id=u1.user_id ");
		save.append("order by ").append(sidx).append(" ").append(sord);
		save.append(" limit ").append(rows).append(" offset ").append(offset);
		
		structureService.gridInfo(save.toString(), infoList);
		
		// The count covers every species, active or suppressed, just as the list does, so records
		// and the page total describe the same rows the paging walks through.
		long records = structureService.getValue("select count(species_id) from HGP_Species ").longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String editSpecies() {
		try {
			// oper selects the operation: add stamps the user's laboratory onto the posted species
			// s, edit and del load the stored row by the id text, and any other value changes
			// nothing.
			if (oper.equals("add")) {
				s.setLaboratory_id(getUserLaboratory());
				row_id = structureService.addSpecies(s,getUser().getUser_id());
			} else if (oper.equals("edit")){		
				Species species = structureService.getEntityManager().find(Species.class, Long.valueOf(id));
				// The history copy is built before populate copies the posted values, so hspecies
				// holds the species as it was stored.
				HSpecies hspecies = new HSpecies(species);
				species.populate(s);
				structureService.editSpecies(species,hspecies,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				Species species = structureService.getEntityManager().find(Species.class, Long.valueOf(id));
				// A species that is already suppressed is left alone, so a repeated delete makes
				// no second service call; row_id still reports the id.
				if (species.getAction_off_id() == null) structureService.suppressSpecies(species,getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}
	
	public String strains() {
		
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder save = new StringBuilder();
		
		// Active strains of one species for a selection list, ordered by name, with no paging.
		save.append("select strain_id,name from HGP_Strain where species_id=").append(species_id).append(" and action_off_id is null ");
		save.append("order by name");

		structureService.gridInfo(save.toString(), infoList);
		
		return SUCCESS;
	}
	
	private void strainsList(String activeFilter) {
		
		// activeFilter is either empty or the fixed suppression clause from strainsActiveList; it
		// is spliced into both the list and the count query so both cover the same rows.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		StringBuilder filter = new StringBuilder();

		long offset = (page - 1) * rows;
		
		filter.append(" and st.species_id=").append(species_id);
		
		// Each optional text criterion adds one placeholder; the bindings below must follow
		// exactly this order, and the count query reuses the same filter and order. With only name
		// and genes set, name binds index 1 and genes index 2.
		if (name!=null) filter.append(" and st.name like ?");
		if (mutationTypes!=null) filter.append(" and st.mutationTypes like ?");
		if (alleles!=null) filter.append(" and st.alleles like ?");
		if (genes!=null) filter.append(" and st.genes like ?");
		
		PreparedStatement statement;

		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select st.strain_id,st.name as name,st.mutationTypes,st.alleles,st.genes, (select count(a.animal_id) from HGP_Animal a where a.strain_id=st.strain_id and a.action_off_id is null) as animals," +
						
									structureService.noteDocuments("st.strain_id", 35, "st.strain_id", 35)+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+

									"from HGP_Strain st left join USE_Action an2 on st.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
									"USE_Action an1,USE_User u1 "+
									
									"where "+
									"st.species_id="+species_id+" and "+
									"st.action_id=an1.action_id and an1.user_id=u1.user_id "+
									activeFilter+filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);
			
		int k = 1;
		// Values are wrapped in % so each match is a substring search: name "B6" is bound as
		// "%B6%".
		if (name != null) statement.setString(k++,"%"+name+"%");
		if (mutationTypes != null) statement.setString(k++,"%"+mutationTypes+"%");
		if (alleles != null) statement.setString(k++,"%"+alleles+"%");
		if (genes != null) statement.setString(k++,"%"+genes+"%");
		
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Query query = structureService.getEntityManager().
				createNativeQuery(	"select count(st.strain_id) from HGP_Strain st where st.species_id="+species_id+" "+activeFilter+filter);
		
		int k = 1;
		if (name != null) query.setParameter(k++,"%"+name+"%");
		if (mutationTypes != null) query.setParameter(k++,"%"+mutationTypes+"%");
		if (alleles != null) query.setParameter(k++,"%"+alleles+"%");
		if (genes != null) query.setParameter(k++,"%"+genes+"%");
		
		// The native count is expected as a BigInteger and narrowed to long for the grid totals.
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return;
	}
	
	/**
	 * strainsList shows active and suppressed strains alike; strainsActiveList passes the
	 * action_off_id clause so only active strains appear in the rows and the count.
	 */
	public String strainsList() {
		strainsList("");
		return SUCCESS;
	}
	public String strainsActiveList() {
		strainsList(" and st.action_off_id is null ");
		return SUCCESS;
	}

	public String editStrain() {
		try {
			if (oper.equals("add")) {
				// A new strain takes species_id from the request rather than from the posted
				// strain object.
				st.setSpecies_id(species_id);
				row_id = structureService.addStrain(st,getUser().getUser_id());
			} else if (oper.equals("edit")){
				Strain strain = structureService.getEntityManager().find(Strain.class, Long.valueOf(id));
				HStrain hstrain = new HStrain(strain);
				strain.populate(st);
				structureService.editStrain(strain,hstrain,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				Strain strain = structureService.getEntityManager().find(Strain.class, Long.valueOf(id));
				if (strain.getAction_off_id() == null) structureService.suppressStrain(strain,getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}

	public String chromosomes() {
		
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder save = new StringBuilder();
		
		// Active chromosomes of one species for a selection list, ordered by name, with no paging.
		save.append("select chromosome_id,name from HGP_Chromosome where species_id=").append(species_id).append(" and action_off_id is null ");
		save.append("order by name");

		structureService.gridInfo(save.toString(), infoList);
		
		return SUCCESS;
	}
	
	private void chromosomesList(String activeFilter) {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		StringBuilder filter = new StringBuilder();
		
		long offset = (page - 1) * rows;
		
		// The species restriction goes into the filter as literal text without a placeholder, so
		// name stays the only bound value and always takes index 1 in both queries.
		filter.append(" and ch.species_id=").append(species_id);
		
		if (name!=null) filter.append(" and ch.name like ?");
		
		PreparedStatement statement;
		
		try {
		statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
			prepareStatement(	"select ch.chromosome_id,ch.name as name,(select count(m.marker_id) from HGP_Marker m where m.chromosome_id=ch.chromosome_id and m.action_off_id is null) as markers,"+
					
								structureService.noteDocuments("ch.chromosome_id", 42, "ch.chromosome_id", 42)+
								"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
								"as created,u1.screenname as createdby,"+
								"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
								"as suppressed,"+
								"coalesce"+
								"(u2.screenname,'') as suppressedby "+

								"from HGP_Chromosome ch left join USE_Action an2 on ch.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
								"USE_Action an1,USE_User u1 "+
								
								"where "+
								"ch.species_id="+species_id+" and "+
								"ch.action_id=an1.action_id and an1.user_id=u1.user_id "+
								activeFilter+filter+" "+
								
					"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

		int k = 1;
		if (name != null) statement.setString(k++,"%"+name+"%");
		
		structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(ch.chromosome_id) from HGP_Chromosome ch where ch.species_id="+species_id+" "+activeFilter+filter);
		int k = 1;
		if (name != null) query.setParameter(k++,"%"+name+"%");
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return ;
	}
	
	public String chromosomesList() {
		chromosomesList("");
		return SUCCESS;
	}
	public String chromosomesActiveList() {
		chromosomesList(" and ch.action_off_id is null ");
		return SUCCESS;
	}
	
	public String editChromosome() {
		try {
			if (oper.equals("add")) {
				// A new chromosome takes species_id from the request rather than from the posted
				// chromosome object.
				ch.setSpecies_id(species_id);
				row_id = structureService.addChromosome(ch,getUser().getUser_id());
			} else if (oper.equals("edit")){
				Chromosome chromosome = structureService.getEntityManager().find(Chromosome.class, Long.valueOf(id));
				HChromosome hchromosome = new HChromosome(chromosome);
				chromosome.populate(ch);
				structureService.editChromosome(chromosome,hchromosome,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				Chromosome chromosome = structureService.getEntityManager().find(Chromosome.class, Long.valueOf(id));
				if (chromosome.getAction_off_id() == null) structureService.suppressChromosome(chromosome,getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}
	
	private void geneGlassList(String activeFilter) {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		StringBuilder filter = new StringBuilder();

		long offset = (page - 1) * rows;
		
		// Lists genes with type_id 1 across all species; the two subqueries count their active
		// children with type_id 2 (shown as genes) and type_id 3 (shown as alleles).
		if (name!=null) filter.append(" and gn.name like ?");
		
		PreparedStatement statement;
		
		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select gn.gene_id,gn.name as name,(select count(g.gene_id) from HGP_Gene g where g.parent_id=gn.gene_id and g.type_id=2 and g.action_off_id is null) as genes,(select count(g.gene_id) from HGP_Gene g where g.parent_id=gn.gene_id and g.type_id=3 and g.action_off_id is null) as alleles,"+
						
									structureService.noteDocuments("gn.gene_id", 44, "gn.gene_id", 44)+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+
	
									"from HGP_Gene gn left join USE_Action an2 on gn.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"+
									"USE_Action an1,USE_User u1 "+
									
									"where "+
									"gn.type_id=1 and "+
									"gn.action_id=an1.action_id and an1.user_id=u1.user_id "+
									activeFilter+filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

			int k = 1;
			// name is the only placeholder here, so when present it always binds index 1, both in
			// this statement and in the count query.
			if (name != null) statement.setString(k++,"%"+name+"%");
			
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(gn.gene_id) from HGP_Gene gn where gn.type_id=1 "+activeFilter+filter);
		
		int k = 1;
		if (name != null) query.setParameter(k++,"%"+name+"%");
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return;
	}
	
	public String geneGlassList() {
		geneGlassList("");
		return SUCCESS;
	}
	public String geneGlassActiveList() {
		geneGlassList(" and gn.action_off_id is null ");
		return SUCCESS;
	}

	public String editGene() {
		try {
			if (oper.equals("add")) {
				// For add, gtype_id 1 takes the chromosome from the request and places the new
				// gene under gclass; any other value places it under the gene ggene and copies
				// that gene's chromosome.
				if (gtype_id != null) {
					if (gtype_id.equals(1L)) {
						gn.setChromosome_id(chromosome_id);
						gn.setParent_id(gclass);
					} else {
						// An unknown ggene makes find return null and the getter throw, which ends
						// as the text in message.
						Gene gene = structureService.getEntityManager().find(Gene.class, ggene);
						gn.setChromosome_id(gene.getChromosome_id());
						gn.setParent_id(ggene);
					}
				} else {
					gn.setChromosome_id(chromosome_id);
					if (gclass != null) gn.setParent_id(gclass);
				}
				gn.setType_id(type_id);
				row_id = structureService.addGene(gn,getUser().getUser_id());
			} else if (oper.equals("edit")){
				Gene gene = structureService.getEntityManager().find(Gene.class, Long.valueOf(id));
				HGene hgene = new HGene(gene);
				gene.populate(gn);
				structureService.editGene(gene,hgene,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				Gene gene = structureService.getEntityManager().find(Gene.class, Long.valueOf(id));
				if (gene.getAction_off_id() == null) structureService.suppressGene(gene,getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}
	
	private void genesList(String activeFilter) {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		StringBuilder filter = new StringBuilder();
		
		long offset = (page - 1) * rows;
		
		if (name!=null) filter.append(" and gn.name like ?");
		// chromosome_id and gclass default to 0, and only positive ids add a filter, so the
		// listers show all rows unless an id is sent.
		if (chromosome_id > 0) filter.append(" and ch.chromosome_id = ?");
		if (gclass > 0) filter.append(" and gc.gene_id = ?");
		
		PreparedStatement statement;
		
		try {
			// Lists type_id 2 genes on chromosomes of the species whose parent is a type_id 1
			// gene, showing the chromosome name, the parent name as gclass and the count of active
			// type_id 3 children as alleles.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select gn.gene_id,gn.name as name,ch.name as chromosome_id,gc.name as gclass,(select count(g.gene_id) from HGP_Gene g where g.parent_id=gn.gene_id and g.type_id=3 and g.action_off_id is null) as alleles,"+
						
									structureService.noteDocuments("gn.gene_id", 45, "gn.gene_id", 45)+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+
	
									"from HGP_Chromosome ch,HGP_Gene gn left join USE_Action an2 on gn.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"+
									"HGP_Gene gc,USE_Action an1,USE_User u1 "+
									
									"where "+
									"ch.species_id="+species_id+" and gn.chromosome_id=ch.chromosome_id and "+
									"gn.type_id=2 and gn.parent_id=gc.gene_id and gc.type_id=1 and "+
									"gn.action_id=an1.action_id and an1.user_id=u1.user_id "+
									activeFilter+filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (name != null) statement.setString(k++,"%"+name+"%");
				if (chromosome_id > 0) statement.setLong(k++,chromosome_id);
				if (gclass > 0) statement.setLong(k++,gclass);
				
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(gn.gene_id) from HGP_Chromosome ch,HGP_Gene gn,HGP_Gene gc "+
						"where ch.species_id="+species_id+" and gn.chromosome_id=ch.chromosome_id and "+
						"gn.type_id=2 and gn.parent_id=gc.gene_id and gc.type_id=1 "+activeFilter+filter);
		int k = 1;
		if (name != null) query.setParameter(k++,"%"+name+"%");
		if (chromosome_id > 0) query.setParameter(k++,chromosome_id);
		if (gclass > 0) query.setParameter(k++,gclass);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return;
	}
	
	public String genesList() {
		genesList("");
		return SUCCESS;
	}
	public String genesActiveList() {
		genesList(" and gn.action_off_id is null ");
		return SUCCESS;
	}
	
	public String alleles() {
		
		infoList = new ArrayList<GridInfo>();
		
		StringBuilder save = new StringBuilder();
		
		save.append("select gn.gene_id,gn.name,gc.gene_id,gc.name,gc.type_id from HGP_Gene gn,HGP_Gene gc where ");
		// With gene_id given only that one gene is selected, provided it has type_id 3 and is
		// active; otherwise every active type_id 3 gene on chromosome_id is listed. Parents must
		// have type_id 1 or 2, and each row carries the parent's id, name and type_id.
		save.append(gene_id==null?"gn.chromosome_id="+chromosome_id:"gn.gene_id="+gene_id).append(" and gn.type_id=3 and gn.action_off_id is null and ");
		save.append("gn.parent_id=gc.gene_id and (gc.type_id=1 or gc.type_id=2) ");
		save.append("order by gn.name");

		structureService.gridInfo(save.toString(), infoList);
		
		return SUCCESS;
	}
	
	private void allelesList(String activeFilter) {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		StringBuilder filter = new StringBuilder();
		
		long offset = (page - 1) * rows;
		
		if (name!=null) filter.append(" and gn.name like ?");
		if (chromosome_id > 0) filter.append(" and ch.chromosome_id = ?");
		if (gclass > 0) filter.append(" and gc.gene_id = ?");
		// gclass and ggene both filter the same parent column gc.gene_id, so when both are set
		// rows appear only if the two ids are equal.
		if (ggene > 0) filter.append(" and gc.gene_id = ?");
		
		PreparedStatement statement;
		
		try {
			// The parent's type decides the display: a type_id 1 parent fills gclass and sets
			// gtype_id to the text 'false', a type_id 2 parent fills ggene and sets 'true', and
			// the other column stays empty.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select gn.gene_id,gn.name as name,ch.name as chromosome_id,case when gc.type_id=1 then gc.name else '' end as gclass,case when gc.type_id=1 then 'false' else 'true' end as gtype_id,case when gc.type_id=2 then gc.name else '' end as ggene,(select count(m.marker_id) from HGP_Marker m where m.allele_id=gn.gene_id and m.action_off_id is null) as markers,"+
						
									structureService.noteDocuments("gn.gene_id", 46, "gn.gene_id", 46)+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+
	
									"from HGP_Chromosome ch,HGP_Gene gn left join USE_Action an2 on gn.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"+
									"HGP_Gene gc,USE_Action an1,USE_User u1 "+
									
									"where "+
									"ch.species_id="+species_id+" and gn.chromosome_id=ch.chromosome_id and "+
									"gn.type_id=3 and gn.parent_id=gc.gene_id and (gc.type_id=1 or gc.type_id=2) and "+
									"gn.action_id=an1.action_id and an1.user_id=u1.user_id "+
									activeFilter+filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

			int k = 1;
			if (name != null) statement.setString(k++,"%"+name+"%");
			if (chromosome_id > 0) statement.setLong(k++,chromosome_id);
			if (gclass > 0) statement.setLong(k++,gclass);
			if (ggene > 0) statement.setLong(k++,ggene);
			
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(gn.gene_id) from HGP_Chromosome ch,HGP_Gene gn,HGP_Gene gc "+
						"where ch.species_id="+species_id+" and gn.chromosome_id=ch.chromosome_id and "+
						"gn.type_id=3 and gn.parent_id=gc.gene_id and (gc.type_id=1 or gc.type_id=2) "+activeFilter+filter);
		int k = 1;
		if (name != null) query.setParameter(k++,"%"+name+"%");
		if (chromosome_id > 0) query.setParameter(k++,chromosome_id);
		if (gclass > 0) query.setParameter(k++,gclass);
		if (ggene > 0) query.setParameter(k++,ggene);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return;
	}
	
	public String allelesList() {
		allelesList("");
		return SUCCESS;
	}
	public String allelesActiveList() {
		allelesList(" and gn.action_off_id is null ");
		return SUCCESS;
	}
	
	public String chromosomeList() {
		// Active chromosomes of the species as entities, ordered by name.
		chromosomes = structureService.get("from Chromosome where species_id="+species_id+" and action_off_id is null order by name");
		return SUCCESS;
	}
	public String geneClassList() {
		geneList = structureService.get("from Gene where chromosome_id=0 and type_id=1 and action_off_id is null order by name");
		return SUCCESS;
	}
	public String geneClassGenesList() {
		// Lists active type_id 2 genes on any chromosome of the species; the join through
		// Chromosome is what restricts them to the species.
		geneList = structureService.get("select g from Chromosome c,Gene g where c.species_id="+species_id+" and g.chromosome_id=c.chromosome_id and g.type_id=2 and g.action_off_id is null "
				+ "order by g.name"
				);
		return SUCCESS;
	}

	public String addRecordMarker() {
		
		uploadInfo = new UploadInfo();
		
		try {
			// Markers added here always get type_id 1; the animal, chromosome, name and allele
			// gene come straight from the request.
			Marker marker = new Marker();
			marker.setAnimal_id(animal_id);
			marker.setChromosome_id(chromosome_id);
			marker.setName(name);
			marker.setAllele_id(allele_id);
			// allele 1 marks the marker true, and any other number marks it false.
			marker.setAllele(allele==1);
			marker.setType_id(1L);
			marker.setStart(start);
			// stop is derived from the sequence length: start 100 with content "ACGT" gives stop
			// 104, so stop minus start is the length the marker listings show.
			marker.setStop(start+content.length());
			// The sequence text is stored as Cp1252 bytes; the listing queries read it back as
			// text with encode(content,'escape').
			marker.setContent(content.getBytes("Cp1252"));
			structureService.addMarker(marker,getUser().getUser_id());
		} catch(Exception ex) {
			// A code already set by the service wins over the exception message.
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String editMarker() {
		try {
			// add does nothing, since markers are created by addRecordMarker; del passes the raw
			// id text to suppressMarkers and reports row_id 0.
			if (oper.equals("add")) {
				
			} else if (oper.equals("edit")){
				Marker marker = structureService.getEntityManager().find(Marker.class, Long.valueOf(id));
				HMarker hmarker = new HMarker(marker);
				marker.populate(mr);
				structureService.editMarker(marker,hmarker,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				structureService.suppressMarkers(id,getUser().getUser_id());
				row_id = 0L;
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}
	
	/**
	 * Shared by markerList, exportMarkers and compareMarkers: appends the optional criteria to the
	 * caller's filter, puts the caller's select list in front of a fixed FROM and WHERE, and runs
	 * the paged query into the given list. The filter stays filled afterwards, and markerList's
	 * count query relies on that, so this helper must run before the count is built.
	 */
	private void markerList(List<GridInfo> infoList,StringBuilder filter,String sql,String animals) {

		long offset = (page - 1) * rows;
		
		if (animal!=null) filter.append(" and am.name like ?");
		if (name!=null) filter.append(" and mr.name like ?");
		if (chromosome!=null) filter.append(" and ch.name like ?");
		// gcname and gname both match the parent gene gc but also pin its type_id to 1 or 2, so
		// sending both returns no rows, since one parent cannot have both types.
		if (gcname!=null) filter.append(" and gc.type_id=1 and gc.name like ?");
		if (gname!=null) filter.append(" and gc.type_id=2 and gc.name like ?");
		if (agene!=null) filter.append(" and ga.name like ?");
		
		// start and stop select markers overlapping the range: with start 100 and stop 200,
		// markers spanning 150 to 250 or 50 to 120 both qualify; with only one bound, only that
		// side is checked.
		if (start!=null && stop!=null) {
			filter.append(" and mr.stop >= ?");
			filter.append(" and mr.start <= ?");
		} else if (start!=null) {
			filter.append(" and mr.stop >= ?");
		} else if (stop!=null) {
			filter.append(" and mr.start <= ?");
		}
		
		PreparedStatement statement;
		
		try {
			// archive 2 shows every marker, 0 only active ones and any other value only suppressed
			// ones; position "F" keeps markers with allele false and any other non-null value
			// keeps allele true; animal_id limits the rows to one animal and a non-empty animals
			// list to the listed ones.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	sql+	

									"from HGP_Marker mr left join USE_Action an2 on mr.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id,"+
									"HGP_Animal am,HGP_Chromosome ch,HGP_Gene ga,HGP_Gene gc,USE_Action an1,USE_User u1 "+
									
									"where "+
									(animal_id==null?"":"mr.animal_id="+animal_id+" and ")+
									(animals.length()==0?"":"am.animal_id in ("+animals+") and ")+
									(archive==2?"":
										(archive==0?"mr.action_off_id is null and ":"mr.action_off_id is not null and ")
										)+
									(position==null?"":(position.equals("F")?"mr.allele=false":"mr.allele=true")+" and ")+
									"am.animal_id=mr.animal_id and mr.chromosome_id=ch.chromosome_id and "+
									"ga.gene_id=mr.allele_id and ga.type_id=3 and gc.gene_id=ga.parent_id and (gc.type_id=1 or gc.type_id=2) and "+
									"mr.action_id=an1.action_id and an1.user_id=u1.user_id "+
									filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

						// Binding order mirrors the filter exactly, text criteria first and range
						// bounds last, so the indexes line up for any mix of criteria.
						int k = 1;
						
						if (animal!=null) statement.setString(k++,"%"+animal+"%");
						if (name!=null) statement.setString(k++,"%"+name+"%");
						if (chromosome!=null) statement.setString(k++,"%"+chromosome+"%");
						if (gcname!=null) statement.setString(k++,"%"+gcname+"%");
						if (gname!=null) statement.setString(k++,"%"+gname+"%");
						if (agene!=null) statement.setString(k++,"%"+agene+"%");
						
						if (start!=null && stop!=null) {
							statement.setLong(k++, start);
							statement.setLong(k++, stop);
						} else if (start!=null) {
							statement.setLong(k++, start);
						} else if (stop!=null) {
							statement.setLong(k++, stop);
						}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			// Errors are printed and swallowed; the caller gets whatever rows were added before
			// the failure.
			e.printStackTrace();
		}
			
	}
	
	public String markerList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		// makeLongArray("records") gives the selected animal ids as text placed inside an IN list;
		// empty text adds no animal restriction.
		String animals = makeLongArray("records").toString();
		
		StringBuilder filter = new StringBuilder();
	
		markerList(infoList, filter, "select mr.marker_id,am.name as animal,mr.name as name,am.animal_id,ch.name as chromosome,case when gc.type_id=1 then gc.name else '' end as gcname,case when gc.type_id=2 then gc.name else '' end as gname,case when mr.allele=false then 'F' else 'S' end as position,ga.name as agene,mr.start as start,mr.stop as stop,mr.stop-mr.start as length,"+

									structureService.noteDocuments("mr.marker_id", 43, "mr.marker_id", 43)+
									"case when mr.action_off_id is null then 'No' else 'Yes' end as archive,"+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby ",

								animals);
		
		// The count rebuilds the same WHERE without paging and reuses the filter the helper
		// already filled; its bindings repeat the helper's order, text criteria first and range
		// bounds last.
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(mr.marker_id) from HGP_Marker mr,HGP_Animal am,HGP_Chromosome ch,HGP_Gene ga,HGP_Gene gc "+
						
						"where "+
						
						(animal_id==null?"":"mr.animal_id="+animal_id+" and ")+
						(animals.length()==0?"":"am.animal_id in ("+animals+") and ")+
						(archive==2?"":
							(archive==0?"mr.action_off_id is null and ":"mr.action_off_id is not null and ")
							)+
						(position==null?"":(position.equals("F")?"mr.allele=false":"mr.allele=true")+" and ")+
						"am.animal_id=mr.animal_id and mr.chromosome_id=ch.chromosome_id and "+
						"ga.gene_id=mr.allele_id and ga.type_id=3 and gc.gene_id=ga.parent_id and (gc.type_id=1 or gc.type_id=2) "+
						filter);
		int k = 1;
		
		if (animal!=null) query.setParameter(k++,"%"+animal+"%");
		if (name!=null) query.setParameter(k++,"%"+name+"%");
		if (chromosome!=null) query.setParameter(k++,"%"+chromosome+"%");
		if (gcname!=null) query.setParameter(k++,"%"+gcname+"%");
		if (gname!=null) query.setParameter(k++,"%"+gname+"%");
		if (agene!=null) query.setParameter(k++,"%"+agene+"%");
		
		if (start!=null && stop!=null) {
			query.setParameter(k++, start);
			query.setParameter(k++, stop);
		} else if (start!=null) {
			query.setParameter(k++, start);
		} else if (stop!=null) {
			query.setParameter(k++, stop);
		}
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String exportMarkers() {
		
		infoList = new ArrayList<GridInfo>();
		
		// The header row goes into infoList first so the data rows from the helper follow it; its
		// twelve labels line up with the twelve select columns in order.
		GridInfo gridInfo = new GridInfo();
		List<String> cell = new ArrayList<String>();
		cell.add("Animal ID");
		cell.add("Marker Name");
		cell.add("Chromosome");
		cell.add("Gene Class");
		cell.add("Gene");
		cell.add("Number");
		cell.add("Allele");
		cell.add("Start");
		cell.add("Stop");
		cell.add("Length");
		cell.add("Sequence");
		cell.add("Archive");
		gridInfo.setCell(cell);
		
		infoList.add(gridInfo);
		
		String animals = makeLongArray("records").toString();
		
		StringBuilder filter = new StringBuilder();
	
		markerList(infoList, filter, "select am.name as animal,mr.name as name,ch.name as chromosome,case when gc.type_id=1 then gc.name else '' end as gcname,case when gc.type_id=2 then gc.name else '' end as gname,case when mr.allele=false then 'F' else 'S' end as position,ga.name as agene,mr.start as start,mr.stop as stop,mr.stop-mr.start as length,"+

									"encode(mr.content,'escape'),"+
									"case when mr.action_off_id is null then 'No' else 'Yes' end as archive "
									

								,animals);
		
		// name is reused as the export title; this overwrites the marker-name criterion, which the
		// query has already used.
		name = "Export Markers";
		
		return SUCCESS;
	}
	
	/** Lists, per animal, the sequence positions where the selected markers differ. */
	public String compareMarkers() {
		
		// Cells are read by position from this select list: index 3 is the animal name, 4 the
		// start and 5 the decoded sequence, so the column order must not change.
		List<GridInfo> markerRows = new ArrayList<GridInfo>();
		
		String animals = makeLongArray("records").toString();
		
		StringBuilder filter = new StringBuilder();
	
		markerList(markerRows, filter, "select mr.marker_id,mr.name,am.animal_id,am.name as animal,mr.start,encode(mr.content,'escape') "
								,animals
							);
		
		// reference keeps the first letter seen at each absolute position (start plus offset), and
		// a later row with a different letter there adds the position to differences. Example: row
		// A starts at 10 with "ACG" and row B at 11 with "CT"; positions 10, 11 and 12 get A, C
		// and G, B agrees at 11 and differs at 12, so only 12 is a difference.
		Map<Integer, Character> reference = new HashMap<Integer, Character>();
		Set<Integer> differences = new HashSet<Integer>();
		
		
		for (GridInfo gridInfo:markerRows) {
			Integer start = Integer.valueOf(gridInfo.getCell().get(4));
			String sequence = gridInfo.getCell().get(5);
			for (int i=0;i<sequence.length();i++) {
				Character letter = reference.get(start+i);
				if (letter == null) {
					reference.put(start+i, sequence.charAt(i));
				} else {
					// Any letter that disagrees with the first one marks the position, so the set
					// of differences does not depend on row order: a position is marked exactly
					// when the rows covering it do not all agree.
					if (!letter.equals(sequence.charAt(i)) && !differences.contains(start+i)) differences.add(start+i);
				}
			}
		}
		
		
		infoList = new ArrayList<GridInfo>();
		GridInfo gridInfo;
		List<String> cell;
		// Second pass: each row emits one animal, position and letter line for every differing
		// position it covers; in the example A yields its animal with 12 and G, and B its animal
		// with 12 and T, while a row that covers no differing position yields nothing.
		for (GridInfo tmp:markerRows) {
			String animal = tmp.getCell().get(3);
			Integer start = Integer.valueOf(tmp.getCell().get(4));
			String sequence = tmp.getCell().get(5);
			for (int i=0;i<sequence.length();i++) {
				if (differences.contains(start+i)) {
					gridInfo = new GridInfo();
					infoList.add(gridInfo);
					gridInfo.setCell(cell = new ArrayList<String>());
					cell.add(animal);
					cell.add(String.valueOf(start+i));
					cell.add(String.valueOf(sequence.charAt(i)));
				}
			}
		}
		
		
		// name is reused as the title of the comparison output.
		name = "Compare Markers";
		
		return SUCCESS;
	}
	
	public String markers() {
		
		infoList = new ArrayList<GridInfo>();

		// Both id lists are spliced into IN lists; either one left empty adds no restriction.
		String records = makeLongArray("records").toString(),
				markers = makeLongArray("markers").toString();

		StringBuilder filter = new StringBuilder();
		
		// Returns full marker details without paging, always excluding suppressed markers and
		// ordered by marker name; animal_id here is a bound criterion rather than spliced text,
		// and it binds first.
		if (animal_id!=null) filter.append(" and am.animal_id = ?");
		if (animal!=null) filter.append(" and am.name like ?");
		if (name!=null) filter.append(" and mr.name like ?");
		if (chromosome!=null) filter.append(" and ch.name like ?");
		if (gcname!=null) filter.append(" and gc.type_id=1 and gc.name like ?");
		if (gname!=null) filter.append(" and gc.type_id=2 and gc.name like ?");
		if (agene!=null) filter.append(" and ga.name like ?");
		
		if (start!=null && stop!=null) {
			filter.append(" and mr.stop >= ?");
			filter.append(" and mr.start <= ?");
		} else if (start!=null) {
			filter.append(" and mr.stop >= ?");
		} else if (stop!=null) {
			filter.append(" and mr.start <= ?");
		}
		
		
		PreparedStatement statement;
		
		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select am.animal_id,am.name,mr.name,ch.name,case when gc.type_id=1 then gc.name else '' end,case when gc.type_id=2 then gc.name else '' end,"+
									"case when mr.allele=false then 'F' else 'S' end,ga.name,mr.start,mr.stop,mr.stop-mr.start,encode(mr.content,'escape') "+
									"from HGP_Animal am,HGP_Chromosome ch,HGP_Marker mr,HGP_Gene ga,HGP_Gene gc where "+
									(records.length()==0?"":"am.animal_id in ("+records+") and ")+
									(markers.length()==0?"":"mr.marker_id in ("+markers+") and ")+
									"am.animal_id=mr.animal_id and mr.action_off_id is null and "+
									(position==null?"":(position.equals("F")?"mr.allele=false":"mr.allele=true")+" and ")+
									"mr.chromosome_id=ch.chromosome_id and "+
									"ga.gene_id=mr.allele_id and ga.type_id=3 and gc.gene_id=ga.parent_id and (gc.type_id=1 or gc.type_id=2) "+
									filter+" "+
									
						"order by mr.name");
	
						int k = 1;
		
						if (animal_id!=null) statement.setLong(k++, animal_id);
						if (animal!=null) statement.setString(k++,"%"+animal+"%");
						if (name!=null) statement.setString(k++,"%"+name+"%");
						if (chromosome!=null) statement.setString(k++,"%"+chromosome+"%");
						if (gcname!=null) statement.setString(k++,"%"+gcname+"%");
						if (gname!=null) statement.setString(k++,"%"+gname+"%");
						if (agene!=null) statement.setString(k++,"%"+agene+"%");
						
						if (start!=null && stop!=null) {
							statement.setLong(k++, start);
							statement.setLong(k++, stop);
						} else if (start!=null) {
							statement.setLong(k++, start);
						} else if (stop!=null) {
							statement.setLong(k++, stop);
						}
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return SUCCESS;
	}
	
	private void animalsList(StringBuilder filter,String sql) {

		// Three steps share the statement field: append the criteria, prepare and bind the
		// statement, then execute it into infoList. Unlike the other listers, a failure is printed
		// and then rethrown as a RuntimeException.
		animalsListParameters(filter);

		try {
			animalsListStatement(filter, sql);
			animalsListInfo();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private void animalsListParameters(StringBuilder filter) {

		// Adds one placeholder clause per set criterion; animalsListStatement and
		// animalsListCountQuery bind them in this same order, so a new criterion must be added at
		// the same position in all three places. Numeric criteria count only when positive, and
		// dates are compared as yyyy-MM-dd text through to_timestamp.
		if (name!=null) filter.append(" and a.name like ?");
		if (some_id!=null) filter.append(" and a.some_id like ?");
		if (gender>0) filter.append(" and a.gender = ?");
		if (species>0) filter.append(" and a.species_id = ?");
		if (strain!=null) filter.append(" and sn.name like ?");
		if (date_of_birth!=null) filter.append(" and a.date_of_birth = to_timestamp(?,'YYYY-MM-DD')");
		if (date_of_death!=null) filter.append(" and a.date_of_death = to_timestamp(?,'YYYY-MM-DD')");
		if (cage!=null) filter.append(" and c.name like ?");
		if (event_date!=null) filter.append(" and t.transfer_date = to_timestamp(?,'YYYY-MM-DD')");
		if (cage_id!=null) filter.append(" and c.cage_id = ?");
		if (state>0) filter.append(" and s.state_type_id = ?");
		if (litter!=null) filter.append(" and l.name like ?");
		if (litter_id!=null) filter.append(" and l.litter_id = ?");
		// move is a comma-separated list of state type ids turned into one placeholder each: "2,5"
		// becomes "in (?,?)" and later binds 2 and 5; every element must parse as a long when it
		// is bound.
		if (move!=null) {
			String[] save = move.split(",");
			filter.append(" and s.state_type_id in (");
			boolean next = false;
			for (@SuppressWarnings("unused") String st:save) {
				if (next) {
					filter.append(",");
				} else next = true;
				filter.append("?");
			}
			filter.append(" )");
		}
	}
	
	/**
	 * Shared by the animal list helpers within one request: animalsListStatement sets statement
	 * and animalsListInfo executes it, while animalsListCountQuery sets query and animalsListCount
	 * runs it, so each setter must run before its user.
	 */
	private PreparedStatement statement = null;
	private Query query = null;

	/** Prepares the animal list statement and returns the next free parameter index. */
	private int animalsListStatement(StringBuilder filter,String sql) throws Exception{
		long offset = (page - 1) * rows;

		// Without animal_id the list covers the user's laboratory; with it, rows are limited to
		// the ids returned by the PedigreeAncestors database function for that animal, and the
		// laboratory check is dropped.
		statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
			prepareStatement(	sql+
								"from HGP_Animal a "+
								"left join HGP_Litter l on l.litter_id=a.litter_id "+
								"left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null "+
								"left join HGP_Cage c on t.cage_id=c.cage_id, "+
								"HGP_Species sp,HGP_Strain sn,HGP_State s,HGP_StateType st "+
								
								"where "+
								(animal_id==null?"a.laboratory_id="+getUserLaboratory()+" and ":"a.animal_id in (select animal_id from PedigreeAncestors("+animal_id+")) and ")+
								"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id and sn.strain_id=a.strain_id "+
								filter+" "+
								
					"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);


					// The index advances once per bound value: with only name and gender set, name
					// binds 1, gender binds 2 and 3 is returned for any further placeholders.
					int k = 1;
					if (name!=null) statement.setString(k++, "%"+name+"%");
					if (some_id!=null) statement.setString(k++, "%"+some_id+"%");
					if (gender>0) statement.setLong(k++, gender);
					if (species>0) statement.setLong(k++, species);
					if (strain!=null) statement.setString(k++, "%"+strain+"%");
					if (date_of_birth!=null) statement.setString(k++, date_of_birth);
					if (date_of_death!=null) statement.setString(k++, date_of_death);
					if (cage!=null) statement.setString(k++, "%"+cage+"%");
					if (event_date!=null) statement.setString(k++, event_date);
					if (cage_id!=null) statement.setLong(k++, cage_id);
					if (state>0) statement.setLong(k++, state);
					if (litter!=null) statement.setString(k++, "%"+litter+"%");
					if (litter_id!=null) statement.setLong(k++, litter_id);
					if (move!=null) {
						String[] save = move.split(",");
						for (String st:save) statement.setLong(k++, Long.valueOf(st));
					}
		return k;
	}
	
	private void animalsListInfo() throws Exception {
		structureService.gridInfo(statement, infoList);	
	}
	
	/**
	 * Fills gridRows for one page: the fixed select counts active markers, active measurements and
	 * the animal's protocol log entries, then the count query uses the filter that the list step
	 * has already filled with the criteria.
	 */
	private void animalsList(StringBuilder filter) {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		animalsList(filter,
				"select a.animal_id,a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,sp.name as species,sn.name as strain, sp.task_id as task_id,to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,l.name as litter,st.name as state,"+
				"(select count(mr.marker_id) from HGP_Marker mr where mr.animal_id=a.animal_id and mr.action_off_id is null ) as markers, "+
				"(select count(al.actionlog_id) from USE_ActionLog al,USE_ProcessRun pr where al.parent_id=a.animal_id and al.actiontype_id=44 and al.action_off_id is null and al.structure_id=pr.processrun_id and pr.action_off_id is not null ) as protocols, "+
				"(select count(mt.measurement_id) from USE_Measurement mt where mt.animal_id=a.animal_id and mt.action_off_id is null ) as measurements, "+
				
				structureService.noteDocuments("a.animal_id", 32, "a.animal_id", 32)+
				"c.name as cage,"+
				"to_char(t.transfer_date,'YYYY-MM-DD')"+
				" as transfer_date "

				);

		animalsListCountQuery(filter);		

		animalsListCount();
	}
	
	/** Prepares the animal count query and returns the next free parameter index. */
	private int animalsListCountQuery(StringBuilder filter) {
		
		query = structureService.getEntityManager().
				createNativeQuery("select count(a.animal_id) from HGP_Animal a "+
									"left join HGP_Litter l on l.litter_id=a.litter_id "+
									"left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null "+
									"left join HGP_Cage c on t.cage_id=c.cage_id, "+
									"HGP_Species sp,HGP_Strain sn,HGP_State s,HGP_StateType st "+
									"where "+
									(animal_id==null?"a.laboratory_id="+getUserLaboratory()+" and ":"a.animal_id in (select animal_id from PedigreeAncestors("+animal_id+")) and ")+
									"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id and sn.strain_id=a.strain_id "+
									filter);

					// Same binding order as animalsListStatement, so the count sees the same
					// criteria as the listed page.
					int k = 1;
					if (name!=null) query.setParameter(k++, "%"+name+"%");
					if (some_id!=null) query.setParameter(k++, "%"+some_id+"%");
					if (gender>0) query.setParameter(k++, gender);
					if (species>0) query.setParameter(k++, species);
					if (strain!=null) query.setParameter(k++, "%"+strain+"%");
					if (date_of_birth!=null) query.setParameter(k++, date_of_birth);
					if (date_of_death!=null) query.setParameter(k++, date_of_death);
					if (cage!=null) query.setParameter(k++, "%"+cage+"%");
					if (event_date!=null) query.setParameter(k++, event_date);
					if (cage_id!=null) query.setParameter(k++, cage_id);
					if (state>0) query.setParameter(k++, state);
					if (litter!=null) query.setParameter(k++, "%"+litter+"%");
					if (litter_id!=null) query.setParameter(k++, litter_id);
					if (move!=null) {
						String[] save = move.split(",");
						for (String st:save) query.setParameter(k++, Long.valueOf(st));
					}
		return k;
	}
	
	private void animalsListCount() {
		// The count is expected as a BigInteger from the native query built by
		// animalsListCountQuery.
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
	}
	
	public String animalsList() {
		
		StringBuilder filter = new StringBuilder();
		
		animalsList(filter);
		
		return SUCCESS;
	}
	
	public String exportRecordParameters() {
		
		getUserLaboratory();
		
		// Builds custom with one NameValue per entered value of each checked custom column, so a
		// column with inputs "a" and "b" gives two entries with the same name_id; unlike
		// checkedValues, nothing is joined.
		custom = new ArrayList<NameValue>();
		List<NameValue> search = new ArrayList<NameValue>();

		makeValues(search,"search_add_");
		
		if (search.size() > 0) {
		
			Map<?, ?> parameters = ActionContext.getContext().getParameters();
			NameValue tmp;
			
			for (NameValue nameValue : search) {
				String[] inputs = (String[]) parameters.get("value_add_" + nameValue.getName_id());
				for (String st:inputs) {
					tmp = new NameValue();
					tmp.setName_id(nameValue.getName_id());
					tmp.setValue(st);
					custom.add(tmp);
				}
			}
		}
		return SUCCESS;
	}
	
	/**
	 * Like animalsList but adds custom-column criteria: each entered value becomes an IN subquery
	 * on V_Values with a columnstyle_id and a substring pattern, appended after the standard
	 * criteria and bound from the index animalsListStatement returns. Two values for one column
	 * must both match, since the clauses are joined with and. custom is filled for the caller, and
	 * errors are printed, not rethrown.
	 */
	private void animalsListSearch(StringBuilder filter,String sql,List<NameValue> custom) {
		
		List<NameValue> search = new ArrayList<NameValue>();

		makeValues(search,"search_add_");
		
		if (search.size() > 0) {
		
			Map<?, ?> parameters = ActionContext.getContext().getParameters();
			NameValue tmp;
			
			for (NameValue nameValue : search) {
				String[] inputs = (String[]) parameters.get("value_add_" + nameValue.getName_id());
				for (String st:inputs) {
					tmp = new NameValue();
					tmp.setName_id(nameValue.getName_id());
					tmp.setValue(st);
					custom.add(tmp);
				}
			}
		}

		animalsListParameters(filter);

		// Appended after animalsListParameters so the custom placeholders follow all standard
		// ones; each entry adds exactly two placeholders, id then pattern.
		for (@SuppressWarnings("unused") NameValue nameValue:custom) filter.append(" and ") .append("a.animal_id in ")
			.append("( select structure_id from V_Values where columnstyle_id=? and value like ?)");

		try {
			int k=animalsListStatement(filter, sql);
			for (NameValue nameValue:custom) {
				statement.setLong(k++, nameValue.getName_id());
				statement.setString(k++, "%"+nameValue.getValue()+"%");
			}
			animalsListInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	public String animalsListReport() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		StringBuilder filter = new StringBuilder();
		List<NameValue> custom = new ArrayList<NameValue>();
		
		animalsListSearch(filter,
				"select a.animal_id,a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,sp.name as species,sn.name as strain, sp.task_id as task_id,to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,l.name as litter,st.name as state,"+
				"(select count(mr.marker_id) from HGP_Marker mr where mr.animal_id=a.animal_id and mr.action_off_id is null ) as markers, "+
				"(select count(al.actionlog_id) from USE_ActionLog al,USE_ProcessRun pr where al.parent_id=a.animal_id and al.actiontype_id=44 and al.action_off_id is null and al.structure_id=pr.processrun_id and pr.action_off_id is not null ) as protocols, "+
				"(select count(mt.measurement_id) from USE_Measurement mt where mt.animal_id=a.animal_id and mt.action_off_id is null ) as measurements, "+
				
				structureService.noteDocuments("a.animal_id", 32, "a.animal_id", 32)+
				"c.name as cage,"+
				"to_char(t.transfer_date,'YYYY-MM-DD')"+
				" as transfer_date "
				
				,custom);		
		
		// The count binds the custom pairs in the same order after the standard ones; custom was
		// filled by animalsListSearch, so that call must come first.
		int k=animalsListCountQuery(filter);
		for (NameValue nameValue:custom) {
			query.setParameter(k++, nameValue.getName_id());
			query.setParameter(k++, "%"+nameValue.getValue()+"%");
		}
		animalsListCount();
		return SUCCESS;
	}
	
	public String exportSearchRecords() {
		
		infoList = new ArrayList<GridInfo>();
		
		// The header row goes first; its eleven labels line up with the eleven select columns
		// passed below. No count is run, so gridRows stays empty.
		GridInfo gridInfo = new GridInfo();
		List<String> cell = new ArrayList<String>();
		cell.add("Animal ID");
		cell.add("Other ID");
		cell.add("Gender");
		cell.add("Species");
		cell.add("Strain");
		cell.add("Date of Birth");
		cell.add("Date of Death");
		cell.add("Litter");
		cell.add("Cage ID");
		cell.add("Transfer Date");
		cell.add("State");
		gridInfo.setCell(cell);
		
		infoList.add(gridInfo);
		
		StringBuilder filter = new StringBuilder();
		List<NameValue> custom = new ArrayList<NameValue>();

		animalsListSearch(filter,
				"select a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,sp.name as species,sn.name as strain, to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,l.name as litter,c.name as cage,to_char(t.transfer_date,'YYYY-MM-DD') as transfer_date,st.name as state "
					
					,custom);
		
		name = "Search Export";
		
		return SUCCESS;
	}
	
	private void experimentAnimals(String membership) {
		
		StringBuilder filter = new StringBuilder();
		
		// membership is "in" or "not in", so the same clause lists either the animals linked to
		// experiment_id through active action log rows of actiontype 46 or the animals not linked;
		// experiment_id is spliced as text, so the clause adds no placeholder.
		filter.append("and a.animal_id ")
		.append(membership).append(" ( select al.structure_id ")
		.append("from USE_ActionLog al ")
		.append("where al.parent_id=").append(experiment_id)
		.append(" and al.actiontype_id=46 and al.action_off_id is null) ");
		
		animalsList(filter);
		
		return;
	}
	
	public String experimentAnimals() {
		
		experimentAnimals("in");
		
		return SUCCESS;
	}
	
	public String animalNotInExperiment() {
		
		experimentAnimals("not in");
		
		return SUCCESS;
	}
	
	public String exportRecords() {
		
		infoList = new ArrayList<GridInfo>();
		
		GridInfo gridInfo = new GridInfo();
		List<String> cell = new ArrayList<String>();
		// The header row goes first; its eleven labels line up with the eleven select columns
		// passed to animalsList, and no count query is run.
		cell.add("Animal ID");
		cell.add("Other ID");
		cell.add("Gender");
		cell.add("Species");
		cell.add("Strain");
		cell.add("Date of Birth");
		cell.add("Date of Death");
		cell.add("Litter");
		cell.add("Cage ID");
		cell.add("Transfer Date");
		cell.add("State");
		gridInfo.setCell(cell);
		
		infoList.add(gridInfo);
		
		StringBuilder filter = new StringBuilder();
		
		animalsList(filter,
				"select a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,sp.name as species,sn.name as strain, to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,l.name as litter,c.name as cage,to_char(t.transfer_date,'YYYY-MM-DD') as transfer_date,st.name as state "
					
					);
		
		name = "Export Records";
		
		return SUCCESS;
	}

	public String parentsList() {
		
		// Candidate parents: animals of the user's laboratory with the requested species and
		// gender, any strain, paged and counted with the same optional criteria.
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		if (name!=null) filter.append(" and a.name like ?");
		if (some_id!=null) filter.append(" and a.some_id like ?");
		if (date_of_birth!=null) filter.append(" and a.date_of_birth = to_timestamp(?,'YYYY-MM-DD')");
		if (cage!=null) filter.append(" and c.name like ?");
		if (state>0) filter.append(" and s.state_type_id = ?");
		
		PreparedStatement statement;
		
		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select a.animal_id,a.name as name,a.some_id as some_id,to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,c.name as cage,st.name as state "+
						
									"from HGP_Animal a "+
									"left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null "+
									"left join HGP_Cage c on t.cage_id=c.cage_id,"+
									"HGP_Species sp,HGP_State s,HGP_StateType st "+
									
									"where "+
									"a.laboratory_id="+getUserLaboratory()+" and "+
									"a.species_id="+species_id+" and a.gender="+gender+" and "+
									"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id "+
									filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (some_id!=null) statement.setString(k++, "%"+some_id+"%");
				if (date_of_birth!=null) statement.setString(k++, date_of_birth);
				if (cage!=null) statement.setString(k++, "%"+cage+"%");
				if (state>0) statement.setLong(k++, state);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(a.animal_id) from HGP_Animal a "+
									"left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null "+
									"left join HGP_Cage c on t.cage_id=c.cage_id,"+
									"HGP_Species sp,HGP_State s,HGP_StateType st where "+
									"a.laboratory_id="+getUserLaboratory()+" and "+
									"a.species_id="+species_id+" and a.gender="+gender+" and "+
									"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id "+
									filter);

		int k = 1;
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (some_id!=null) query.setParameter(k++, "%"+some_id+"%");
		if (date_of_birth!=null) query.setParameter(k++, date_of_birth);
		if (cage!=null) query.setParameter(k++, "%"+cage+"%");
		if (state>0) query.setParameter(k++, state);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String editAnimalRecord() {
		
		uploadInfo = new UploadInfo();
		
		try {
			Animal animal = structureService.getEntityManager().find(Animal.class, animal_id);
			// The history copy is taken before the name and other id change, then the ids and the
			// value_add_ custom values are saved in one service call; editAnimalRecordId saves
			// only the two ids and editAnimalRecordSigns only the custom values by animal id.
			HAnimal hanimal = new HAnimal(animal);
			
			animal.setName(animalID);			
			animal.setSome_id(someID);
			
			List<NameValue> values = new ArrayList<NameValue>();
			
			makeValuesMap(values,"value_add_");

			structureService.editAnimalRecord(animal,hanimal,values,getUser().getUser_id(),uploadInfo);
			
		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String editAnimalRecordId() {
		
		uploadInfo = new UploadInfo();
		
		try {
			Animal animal = structureService.getEntityManager().find(Animal.class, animal_id);
			HAnimal hanimal = new HAnimal(animal);
			
			animal.setName(animalID);			
			animal.setSome_id(someID);

			structureService.editAnimalRecord(animal,hanimal,getUser().getUser_id(),uploadInfo);
			
		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String editAnimalRecordSigns() {
		
		uploadInfo = new UploadInfo();
		
		try {
			List<NameValue> values = new ArrayList<NameValue>();
			
			makeValuesMap(values,"value_add_");

			structureService.editAnimalRecord(animal_id,values,getUser().getUser_id(),uploadInfo);
			
		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
	

	
	/**
	 * Calls the named database procedure for animal_id and stores one PedigreeLayout per returned
	 * row, keyed by animal id, so a repeated id keeps the last row. JDBC getLong returns 0 for SQL
	 * NULL, so a missing parent becomes id 0.
	 */
	public void pedigreeAncestors(Map<Long,PedigreeLayout> graphs,String name) {
		ResultSet rs =  structureService.procedure(name,animal_id);
		PedigreeLayout graph;
		if (rs != null) {
			try {
				while(rs.next()) {
					graph = new PedigreeLayout();
					graph.setAnimal_id(rs.getLong("animal_id"));
					graph.setGender(rs.getLong("gender"));
					graph.setMother_id(rs.getLong("mother_id"));
					graph.setFather_id(rs.getLong("father_id"));
					graph.setName(rs.getString("name"));
					graph.setSome_id(rs.getString("some_id"));
					graph.setDate_of_birth(rs.getString("date_of_birth"));
					graph.setDate_of_death(rs.getString("date_of_death"));
					graphs.put(graph.getAnimal_id(), graph);
				}
			} catch (Exception e) {e.printStackTrace();}
		}
		return;
	}
	
	public String pedigreeLayout() {
		
		Map<Long,PedigreeLayout> values = new HashMap<Long, PedigreeLayout>();
		
		pedigreeAncestors(values,"PedigreeAncestors");
		
		PedigreeLayout graph;
		// Links each node to its parent nodes within the map; a parent id the procedure did not
		// return gives null, and pedigree is the node of animal_id itself, or stays null when that
		// animal is absent.
		for (Map.Entry<Long, PedigreeLayout> value: values.entrySet()) {
			graph = value.getValue();
			if (animal_id.equals(value.getKey())) pedigree = graph;
			if (graph.getMother_id() != 0) graph.setMother(values.get(graph.getMother_id()));
			if (graph.getFather_id() != 0) graph.setFather(values.get(graph.getFather_id()));
		}
		
		return SUCCESS;
	}
	
	/** Adds one edge per parent (mother and father) for each ancestor. */
	public String pedigreeGraph() {
		
		graphs = new ArrayList<Graph>();

		Graph graph;
		
		ResultSet rs = structureService.procedure("PedigreeAncestors",animal_id);
		if (rs != null) {
			try {
				while(rs.next()) {
					// Each ancestor yields two Graph rows, one with the mother id and one with the
					// father id as parent_id, so an animal with no recorded parents still appears
					// twice with parent_id 0.
					graph = new Graph();
					graph.setStructure_id(rs.getLong("animal_id"));
					graph.setName(rs.getString("name"));
					graph.setGender(rs.getLong("gender"));
					graph.setParent_id(rs.getLong("mother_id"));
					graphs.add(graph);
					
					graph = new Graph();
					graph.setStructure_id(rs.getLong("animal_id"));
					graph.setName(rs.getString("name"));
					graph.setGender(rs.getLong("gender"));
					graph.setParent_id(rs.getLong("father_id"));
					graphs.add(graph);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return SUCCESS;
			}
		}
		return SUCCESS;
	}
	
	public String eventsList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		// Criteria bind in this order, event fields first and animal fields after; the count below
		// uses the same filter and repeats the order.
		if (event_type>0) filter.append(" and et.event_type_id = ?");
		if (event!=null) filter.append(" and e.comment like ?");
		if (event_date!=null) filter.append(" and e.event_date = to_timestamp(?,'YYYY-MM-DD')");
		
		if (species>0) filter.append(" and a.species_id = ?");
		if (name!=null) filter.append(" and a.name like ?");
		if (some_id!=null) filter.append(" and a.some_id like ?");
		if (gender>0) filter.append(" and a.gender = ?");
		if (date_of_birth!=null) filter.append(" and a.date_of_birth = to_timestamp(?,'YYYY-MM-DD')");
		if (date_of_death!=null) filter.append(" and a.date_of_death = to_timestamp(?,'YYYY-MM-DD')");
		
		
		PreparedStatement statement;
		
		try {
			// Events of the user's laboratory, optionally restricted to those linked to litter_id
			// through HGP_LitterEvent; litter_id is spliced as text and adds no placeholder.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select e.event_id,et.name as event_type,e.comment as event,to_char(e.event_date,'YYYY-MM-DD') as event_date,sp.name species,a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,"+
						
									structureService.noteDocuments("e.event_id", 34, "e.event_id", 34)+
									"to_char(an.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u.screenname as createdby "+
									
									"from HGP_Event e,HGP_EventType et,HGP_Animal a,HGP_Species sp,USE_Action an,USE_User u "+
									
									"where "+
									"e.laboratory_id="+getUserLaboratory()+" and "+
									(litter_id==null?"":"e.event_id in (select le.event_id from HGP_LitterEvent le where le.litter_id="+litter_id+") and ")+
									"e.event_type_id=et.event_type_id and "+
									"e.animal_id=a.animal_id and "+
									"a.species_id=sp.species_id and "+
									"e.action_id=an.action_id and an.user_id=u.user_id "+
									filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (event_type>0) statement.setLong(k++, event_type);
				if (event!=null) statement.setString(k++, "%"+event+"%");
				if (event_date!=null) statement.setString(k++, event_date);
				
				if (species>0) statement.setLong(k++, species);
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (some_id!=null) statement.setString(k++, "%"+some_id+"%");
				if (gender>0) statement.setLong(k++, gender);
				if (date_of_birth!=null) statement.setString(k++, date_of_birth);
				if (date_of_death!=null) statement.setString(k++, date_of_death);
				
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(e.event_id) from HGP_Event e,HGP_EventType et,HGP_Animal a,HGP_Species sp "+
									"where "+
									"e.laboratory_id="+getUserLaboratory()+" and "+
									(litter_id==null?"":"e.event_id in (select le.event_id from HGP_LitterEvent le where le.litter_id="+litter_id+") and ")+
									"e.event_type_id=et.event_type_id and "+
									"e.animal_id=a.animal_id and "+
									"a.species_id=sp.species_id "+
									filter);
		
		int k = 1;
		if (event_type>0) query.setParameter(k++, event_type);
		if (event!=null) query.setParameter(k++, "%"+event+"%");
		if (event_date!=null) query.setParameter(k++, event_date);
		
		if (species>0) query.setParameter(k++, species);
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (some_id!=null) query.setParameter(k++, "%"+some_id+"%");
		if (gender>0) query.setParameter(k++, gender);
		if (date_of_birth!=null) query.setParameter(k++, date_of_birth);
		if (date_of_death!=null) query.setParameter(k++, date_of_death);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}

	public String searchStrain() {

		search = new ArrayList<Search>();
		
		// Autocomplete: up to 40 active strains of the species whose name contains term; term
		// wrapped in % is handed to structureService.query as the single bound value, and a null
		// result set leaves search empty.
		ResultSet rs = structureService.query(
				"select s.strain_id as id,s.name as value from HGP_Strain s where s.species_id="+species_id+" and s.action_off_id is null and s.name like ? "+
				"order by s.name limit 40","%"+term+"%");


		if (rs == null) return SUCCESS;
		Search result;
		try {
			while (rs.next()) {
				// Each match returns its id, and its name as both label and value.
				result = new Search();
				result.setId(rs.getString("id"));
				result.setLabel(rs.getString("value"));
				result.setValue(rs.getString("value"));
				search.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	public String searchAnimal() {
		
		search = new ArrayList<Search>();
		
		// state 0 searches the laboratory's animals of that species and gender; a positive state
		// also requires an open state row of that type.
		ResultSet rs = structureService.query(
				state == 0 ? "select a.animal_id as id,a.name as value from HGP_Animal a where a.laboratory_id="+getUserLaboratory()+" and "+
										"a.name like ? and "+
										"a.species_id="+species_id+" and "+
										"a.gender="+gender+" "+
										"order by a.name limit 40"
						
						: 	"select a.animal_id as id,a.name as value from HGP_Animal a,HGP_State s where a.laboratory_id="+getUserLaboratory()+" and "+
										"a.name like ? and "+
										"a.species_id="+species_id+" and "+
										"a.gender="+gender+" and "+
										"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id="+state+" "+
										"order by a.name limit 40"
								
				,"%"+term+"%");

		if (rs == null) return SUCCESS;
		Search result;
		try {
			while (rs.next()) {
				result = new Search();
				result.setId(rs.getString("id"));
				result.setLabel(rs.getString("value"));
				result.setValue(rs.getString("value"));
				search.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	public String searchLitter() {
		
		search = new ArrayList<Search>();

		// Litters of the laboratory whose mother belongs to the species and has an open state row
		// of type 3 or 4.
		ResultSet rs = structureService.query(
				
				"select l.litter_id as id,l.name as value from HGP_Litter l,HGP_Animal a,HGP_State s where l.laboratory_id="+getUserLaboratory()+" and "+
									"l.name like ? and "+
									"l.mother_id=a.animal_id and a.species_id="+species_id+" and "+
									"l.mother_id=s.animal_id and s.action_off_id is null and s.state_type_id in (3,4) "+
									"order by l.name limit 40"
				,"%"+term+"%");

		if (rs == null) return SUCCESS;
		Search result;
		try {
			while (rs.next()) {
				result = new Search();
				result.setId(rs.getString("id"));
				result.setLabel(rs.getString("value"));
				result.setValue(rs.getString("value"));
				search.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	public String searchCage() {
		infoList = new ArrayList<GridInfo>();
		// Returns a single cage by id with its name and location, whatever its laboratory or
		// suppression.
		structureService.gridInfo(
				"select cage_id,name,location from HGP_Cage where cage_id="+cage_id
				,infoList);
		return SUCCESS;
	}
	
	public String searchCageName() {
		
		search = new ArrayList<Search>();

		ResultSet rs = structureService.query(
				
				"select c.cage_id as id,c.name as value from HGP_Cage c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null and c.name like ? "+
				"order by c.name limit 40"
				,"%"+term+"%");

		if (rs == null) return SUCCESS;
		Search result;
		try {
			while (rs.next()) {
				result = new Search();
				result.setId(rs.getString("id"));
				result.setLabel(rs.getString("value"));
				result.setValue(rs.getString("value"));
				search.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	public String searchCageLocation() {
		
		search = new ArrayList<Search>();

		// group by collapses duplicate locations, and the location text doubles as the id of each
		// suggestion.
		ResultSet rs = structureService.query(
				
				"select c.location as value from HGP_Cage c where c.laboratory_id="+getUserLaboratory()+" and c.action_off_id is null and c.location like ? "+
				"group by c.location order by c.location limit 40"
				
				,"%"+term+"%");


		if (rs == null) return SUCCESS;
		Search result;
		try {
			while (rs.next()) {
				result = new Search();
				result.setId(rs.getString("value"));
				result.setLabel(rs.getString("value"));
				result.setValue(rs.getString("value"));
				search.add(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SUCCESS;
	}
	
	private Long checkStrainID(String strainName) {
		// Side effects: overwrites species_id with recordSpecies and name with strainName before
		// the lookup and leaves strain_id set, so callers must read any request values of these
		// fields before calling it.
		species_id = recordSpecies;
		name = strainName;
		checkStrainID();
		return strain_id;
	}
	
	public String checkStrainID() {
		// strain_id 0 means no strain of that species has exactly this name; when several match,
		// the first returned row wins.
		strain_id = 0L;
		Query query = null;
		query = structureService.getEntityManager().
				createQuery("from Strain st where st.species_id="+species_id+" and st.name=:name");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Strain strain = (Strain)query.getResultList().get(0);
			strain_id = strain.getStrain_id();
		}
		return SUCCESS;
	}

	private Long checkNewAnimalID(String animalName) {
		// Overwrites name and animal_id; addAnimalRecord calls it for the mother and then the
		// father, after which animal_id holds the last lookup's result rather than any request
		// value.
		name = animalName;
		checkNewAnimalID();
		return animal_id;
	}
	
	public String checkNewAnimalID() {
		// animal_id 0 means no animal of the laboratory has exactly this name, whatever its
		// species or gender.
		animal_id = 0L;
		Query query = null;
		query = structureService.getEntityManager().
				createQuery("from Animal a where a.laboratory_id="+getUserLaboratory()+" and a.name=:name");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Animal animal = (Animal)query.getResultList().get(0);
			animal_id = animal.getAnimal_id();
		}
		return SUCCESS;
	}

	public String checkExistingAnimalID() {
		// Rename check: 0 when the animal does not exist or keeps its name; otherwise the id of a
		// laboratory animal already using the new name, or 0 if none does. Animal 7 named "M1"
		// being renamed "M2" while animal 9 is named "M2" yields 9.
		Animal animal = structureService.getEntityManager().find(Animal.class, animal_id);
		animal_id = 0L;
		if (animal == null || animal.getName().equals(name)) return SUCCESS;
		Query query = null;
		query = structureService.getEntityManager().
				createQuery("from Animal where laboratory_id="+getUserLaboratory()+" and name=:name");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Animal tmp = (Animal)query.getResultList().get(0);
			animal_id = tmp.getAnimal_id();
		}
		return SUCCESS;
	}
	
	public String checkAnimalID() {
		animal_id = 0L;
		Query query = null;
		// A positive state adds the join to an open State row of that type; both branches match
		// species, gender and exact name within the laboratory and report the first match or 0.
		if (state>0) {
			query = structureService.getEntityManager().
					createQuery("select a from Animal a,State s where a.laboratory_id="+getUserLaboratory()+" and "+
											"a.species_id=:species_id and a.gender=:gender and a.name=:name and "+
											"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=:state_type_id");
			query.setParameter("species_id",species_id);
			query.setParameter("gender",gender);
			query.setParameter("name",name);
			query.setParameter("state_type_id",state);
		} else {
			query = structureService.getEntityManager().
					createQuery("from Animal a where a.laboratory_id="+getUserLaboratory()+" and "+
											"a.species_id=:species_id and a.gender=:gender and a.name=:name");
			query.setParameter("species_id",species_id);
			query.setParameter("gender",gender);
			query.setParameter("name",name);
		}
		if (!query.getResultList().isEmpty()) {
			Animal animal = (Animal)query.getResultList().get(0);
			animal_id = animal.getAnimal_id();
		}
		return SUCCESS;
	}
	
	public String checkBreedingID() {
		litter_id = 0L;
		Query query = null;
		// The litter must have exactly this name and a mother of the species with an open state
		// row of type 3 or 4; litter_id 0 means none qualifies.
		query = structureService.getEntityManager().
				createQuery("select l from Litter l,Animal a,State s where l.laboratory_id="+getUserLaboratory()+" and l.name=:name and "+
										"l.mother_id=a.animal_id and a.species_id="+species_id+" and "+
										"l.mother_id=s.animal_id and s.action_off_id is null and s.state_type_id in (3,4)");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Litter litter = (Litter)query.getResultList().get(0);
			litter_id = litter.getLitter_id();
		}
		return SUCCESS;
	}
	
	public String checkNewBreedingID() {
		// Only laboratory and exact litter name decide the match, whatever the mother or her
		// state.
		litter_id = 0L;
		Query query = null;
		query = structureService.getEntityManager().
				createQuery("select l from Litter l,Animal a,State s where l.laboratory_id="+getUserLaboratory()+" and l.name=:name");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Litter litter = (Litter)query.getResultList().get(0);
			litter_id = litter.getLitter_id();
		}
		return SUCCESS;
	}
	
	public String checkRecordCageName() {
		// Any cage of the laboratory with exactly this name counts, suppressed cages included.
		cage_id = 0L;
		Query query = null;
		query = structureService.getEntityManager().
				createQuery("from Cage where laboratory_id="+getUserLaboratory()+" and name=:name");
		query.setParameter("name",name);
		if (!query.getResultList().isEmpty()) {
			Cage cage = (Cage)query.getResultList().get(0);
			cage_id = cage.getCage_id();
		}
		return SUCCESS;
	}
	
	public String litterList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		// Mother (m) and father (f) criteria read the V_Animal view; a positive state also limits
		// each mother to her last litter, and the Pregnancy or Nursing constants add a fixed state
		// clause with no placeholder, so the bindings end with fstate_type.
		if (name!=null) filter.append(" and l.name like ?");
		if (some_id!=null) filter.append(" and l.some_id like ?");

		if (mspecies>0) filter.append(" and m.species_id = ?");
		if (mother!=null) filter.append(" and m.name like ?");
		if (mdate_of_birth!=null) filter.append(" and m.date_of_birth = to_timestamp(?,'YYYY-MM-DD')");
		if (mstate_type>0) filter.append(" and m.state_type_id = ?");
		if (fspecies>0) filter.append(" and f.species_id = ?");
		if (father!=null) filter.append(" and f.name like ?");
		if (fdate_of_birth!=null) filter.append(" and f.date_of_birth = to_timestamp(?,'YYYY-MM-DD')");
		if (fstate_type>0) filter.append(" and f.state_type_id = ?");
		if (state==Constants.AnimalSTATE_Pregnancy) filter.append(" and m.state_type_id in (3,4)");
		else if (state==Constants.AnimalSTATE_Nursing) filter.append(" and m.state_type_id=4");
		
		
		PreparedStatement statement;
		
		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement("select l.litter_id,l.name,l.some_id,m.species as mspecies,m.name as mother,to_char(m.date_of_birth,'YYYY-MM-DD') as mdate_of_birth,m.state_type as mstate_type,f.species as fspecies,f.name as father,to_char(f.date_of_birth,'YYYY-MM-DD') as fdate_of_birth,f.state_type as fstate_type,"+
						
						"(select count(a.animal_id) from HGP_Animal a where a.litter_id=l.litter_id) as animals,"+

						structureService.noteDocuments("l.litter_id", 33, "l.litter_id", 33)+
						"to_char(an.actiondate,'YYYY-MM-DD HH24:MI') "+
						"as created,u.screenname as createdby "+
						
						"from HGP_Litter l,V_Animal m,V_Animal f,USE_Action an,USE_User u "+
						
						"where "+
						"l.laboratory_id="+getUserLaboratory()+" and "+
						"l.mother_id=m.animal_id and l.father_id=f.animal_id and "+
						(state>0?"l.litter_id=m.last_litter_id and ":"")+
						"l.action_id=an.action_id and an.user_id=u.user_id "+
						filter+" "+
						
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				// Binding order mirrors the filter: litter fields, then mother fields, then father
				// fields; the count repeats it.
				int k = 1;
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (some_id!=null) statement.setString(k++, "%"+some_id+"%");
				if (mspecies>0) statement.setLong(k++, mspecies);
				if (mother!=null) statement.setString(k++, "%"+mother+"%");
				if (mdate_of_birth!=null) statement.setString(k++, mdate_of_birth);
				if (mstate_type>0) statement.setLong(k++, mstate_type);
				if (fspecies>0) statement.setLong(k++, fspecies);
				if (father!=null) statement.setString(k++, "%"+father+"%");
				if (fdate_of_birth!=null) statement.setString(k++, fdate_of_birth);
				if (fstate_type>0) statement.setLong(k++, fstate_type);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(l.litter_id) from HGP_Litter l,V_Animal m,V_Animal f where "+
									"l.laboratory_id="+getUserLaboratory()+" and "+
									(state>0?"l.litter_id=m.last_litter_id and ":"")+
									"l.mother_id=m.animal_id and l.father_id=f.animal_id "+
									filter);
		int k = 1;
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (some_id!=null) query.setParameter(k++, "%"+some_id+"%");
		if (mspecies>0) query.setParameter(k++, mspecies);
		if (mother!=null) query.setParameter(k++, "%"+mother+"%");
		if (mdate_of_birth!=null) query.setParameter(k++, mdate_of_birth);
		if (mstate_type>0) query.setParameter(k++, mstate_type);
		if (fspecies>0) query.setParameter(k++, fspecies);
		if (father!=null) query.setParameter(k++, "%"+father+"%");
		if (fdate_of_birth!=null) query.setParameter(k++, fdate_of_birth);
		if (fstate_type>0) query.setParameter(k++, fstate_type);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String loadCages() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		if (name!=null) filter.append(" and c.name like ?");
		if (location!=null) filter.append(" and c.location like ?");
		
		PreparedStatement statement;
		
		try {
			// Lists all cages of the laboratory, suppressed ones included, with the number of open
			// transfers per cage as animals; cageList below shows only active cages and omits the
			// audit columns.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select c.cage_id,c.name,c.location, (select count(tr.*) from HGP_Transfer tr where tr.cage_id=c.cage_id and tr.action_off_id is null) as animals, "+
						
									structureService.noteDocuments("cage_id", 30, "cage_id", 30)+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+
	
									"from HGP_Cage c left join USE_Action an2 on c.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
									"USE_Action an1,USE_User u1 "+
									
									"where c.laboratory_id="+getUserLaboratory()+" and "+
									"c.action_id=an1.action_id and an1.user_id=u1.user_id "+
									filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (location!=null) statement.setString(k++, "%"+location+"%");
				
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(c.cage_id) from HGP_Cage c where c.laboratory_id="+getUserLaboratory()+filter);
		int k = 1;
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (location!=null) query.setParameter(k++, "%"+location+"%");
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String cageList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		if (name!=null) filter.append(" and c.name like ?");
		if (location!=null) filter.append(" and c.location like ?");
		
		PreparedStatement statement;
		
		try {
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select c.cage_id,c.name,c.location,(select count(tr.*) from HGP_Transfer tr where tr.cage_id=c.cage_id and tr.action_off_id is null) as animals from HGP_Cage c where c.laboratory_id="+getUserLaboratory()+" and "+
									"c.action_off_id is null "+filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (location!=null) statement.setString(k++, "%"+location+"%");
				
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(c.cage_id) from HGP_Cage c where c.laboratory_id="+getUserLaboratory()+" and "+
									"c.action_off_id is null "+filter);
		int k = 1;
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (location!=null) query.setParameter(k++, "%"+location+"%");
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String editCage() {
		try {
			if (oper.equals("add")) {
				c.setLaboratory_id(getUserLaboratory());
				row_id = structureService.addCage(c,getUser().getUser_id());
			} else if (oper.equals("edit")){
				Cage cage = structureService.getEntityManager().find(Cage.class, Long.valueOf(id));
				HCage hcage = new HCage(cage);
				// The posted cage c takes the stored laboratory and inventory item before
				// populate, so the values passed on carry the stored ones instead of whatever the
				// form sent.
				c.setLaboratory_id(cage.getLaboratory_id());
				c.setItem_id(cage.getItem_id());
				cage.populate(c);
				structureService.editCage(cage,hcage,getUser().getUser_id());
				row_id = Long.valueOf(id);
			} else if (oper.equals("del")){
				Cage cage = structureService.getEntityManager().find(Cage.class, Long.valueOf(id));
				// An already suppressed cage is left alone, so a repeated delete makes no second
				// service call.
				if (cage.getAction_off_id() == null) structureService.suppressCage(cage,getUser().getUser_id());
				row_id = Long.valueOf(id);
			}
		} catch(Exception ex) {message=ex.getMessage();}
		return SUCCESS;
	}
	
	/** Resolves the cage chosen on the form: an existing cage, a new cage from an inventory item, or a cage looked up by name. */
	private Cage processCage() throws Exception{

		Cage cage = null;
		
		String error = "Please select a cage or a new cage from Inventory.";

		// A non-zero recordCage_id wins and is loaded directly; an id that matches no row returns
		// null.
		if (recordCage_id != 0) {
			cage = structureService.getEntityManager().find(Cage.class, recordCage_id);
		} else if (recordCageItem_id != 0) {

			// With an inventory item, an existing cage of the laboratory with the same name is
			// reused, otherwise a new Cage built from the form's name, location and item is
			// returned.
			Query query = structureService.getEntityManager().
					createQuery("from Cage where laboratory_id="+getUserLaboratory()+" and name=:name");
			query.setParameter("name", recordCageName);
			if (query.getResultList().isEmpty()) {
				cage = new Cage();
				cage.setName(recordCageName);
				cage.setLocation(recordCageLocation);
				cage.setItem_id(recordCageItem_id);
				cage.setLaboratory_id(getUserLaboratory());
			} else {
				cage = (Cage)query.getResultList().get(0);
			}
		} else {

			// The validation failures put the text into uploadInfo and throw an exception without
			// a message; callers copy the exception message only while the code is empty, so this
			// text survives, and uploadInfo must exist before the call.
			if (recordCageName.equals("")) {
				uploadInfo.setCode(error);
				throw new Exception();
			}

			Query query = structureService.getEntityManager().
					createQuery("from Cage where laboratory_id="+getUserLaboratory()+" and name=:name");
			query.setParameter("name", recordCageName);

			if (query.getResultList().isEmpty()) {
				uploadInfo.setCode(error);
				throw new Exception();
			} else {
				cage = (Cage)query.getResultList().get(0);
			}
		}
		return cage;
	}
	
	public void protocolsCarried(List<ProcessScheduler> processes,Long type_id)  throws Exception{
		
		// Reads ten maps keyed by process id from request parameters with these prefixes, then
		// builds one ProcessScheduler for each process present in proce_add_; entries for other
		// processes are ignored.
		Map<Long, String> proce_add_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(proce_add_,"proce_add_");

		Map<Long, String> proce_cur_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(proce_cur_,"proce_cur_");

		Map<Long, String> start_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(start_,"start_");

		Map<Long, String> startdate_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(startdate_,"startdate_");

		Map<Long, String> startAge_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(startAge_,"startAge_");

		Map<Long, String> startTime_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(startTime_,"startTime_");

		Map<Long, String> every_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(every_,"every_");

		Map<Long, String> continueEvery_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(continueEvery_,"continueEvery_");

		Map<Long, String> end_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(end_,"end_");

		Map<Long, String> enddate_ = new HashMap<Long, String>(); 
		makeNameValuesSelected(enddate_,"enddate_");

		Long process_id;
		
		for (Map.Entry<Long, String> value: proce_add_.entrySet()) {

			process_id = value.getKey();
			
			ProcessScheduler process = new ProcessScheduler();

			process.setProcess_id(process_id);
			process.setType_id(type_id);
			
			String processScheduler_id = proce_cur_.get(process_id);

			// A blank or missing proce_cur_ value leaves the scheduler id unset; a present one is
			// parsed as a long.
			if (processScheduler_id!=null && !processScheduler_id.equals(""))
				process.setProcessScheduler_id(Long.valueOf(processScheduler_id));
			
			String startTime = startTime_.get(process_id);

			if (startTime!=null)
				process.setStart_time(startTime);
			
			String start = start_.get(process_id);

			// start_ picks one start rule: "date" uses the startdate_ value, "age" parses the
			// startAge_ value as a long, so process 5 sent with start "age" and startAge "30" gets
			// start_age 30; any other start value sets neither.
			if (start!=null) {
				if (start.equals("date")) {
					String startdate = startdate_.get(process_id);
					if (startdate!=null) process.setStart_date(startdate);
				} else if (start.equals("age")) {
					String startAge = startAge_.get(process_id);
					if (startAge!=null) process.setStart_age(Long.valueOf(startAge));
				}
			}
			
			// every_ and end_ act as switches: the interval and the end date are read only when
			// the matching switch was sent.
			if (every_.get(process_id)!=null) {
				String continueEvery = continueEvery_.get(process_id);
				if (continueEvery!=null) process.setContinue_every(Long.valueOf(continueEvery));
			}

			if (end_.get(process_id)!=null) {
				String enddate = enddate_.get(process_id);
				if (enddate!=null) process.setEnd_date(enddate);
			}
			
			processes.add(process);
		}
	}
	
	public String editProtocols() {
		
		uploadInfo = new UploadInfo();
		
		try {
			List<ProcessScheduler> processes = new ArrayList<ProcessScheduler>();
			// Protocol schedules edited here use type 1, the same type addAnimalRecord and
			// addDeliveryRecord pass.
			protocolsCarried(processes,1L);
			structureService.editProtocols(animal_id,processes,getUser().getUser_id());
		} catch (Exception e) { uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String addAnimalRecord() {
		
		uploadInfo = new UploadInfo();
		
		try {
			Animal animal = new Animal();

			animal.setSpecies_id(recordSpecies);
			
			// Order matters: checkStrainID resets species_id and name, and checkNewAnimalID resets
			// name and animal_id, so the animal is built from recordSpecies, animalID, someID, dob
			// and gender rather than those fields.
			Long id = checkStrainID(recordStrain);
			// An unknown strain ends the action with a message and nothing saved; unknown mother
			// or father names are skipped and leave the parent unset.
			if (id == 0) {
				uploadInfo.setCode("Please select Strain");
				return SUCCESS;
			}
			animal.setStrain_id(id);

			if (!recordMother.equals("")) {
				Long motherId = checkNewAnimalID(recordMother);
				if (motherId != 0) animal.setMother_id(motherId);
			}
			if (!recordFather.equals("")) {
				Long fatherId = checkNewAnimalID(recordFather);
				if (fatherId != 0) animal.setFather_id(fatherId);
			}
			animal.setName(animalID);			
			animal.setSome_id(someID);
			animal.setDate_of_birth(dob);
			animal.setGender(gender);
			animal.setLaboratory_id(getUserLaboratory());

			List<NameValue> values = new ArrayList<NameValue>();

			makeValuesMap(values,"value_add_");

			List<ProcessScheduler> processes = new ArrayList<ProcessScheduler>();
			protocolsCarried(processes,1L);

			// processCage runs after every other input is gathered, and addAnimalRecord is the
			// only write, so a cage error leaves nothing saved.
			Cage cage = processCage();
			
			// The new animal starts in AnimalSTATE_Stock with an AnimalEVENT_NewRecord event dated
			// event_date, passing null where addDeliveryRecord passes the litter's mother.
			structureService.addAnimalRecord(getUserLaboratory(),Constants.AnimalSTATE_Stock,Constants.AnimalEVENT_NewRecord,null,animal,cage,Util.setSimpleDateFormat(event_date),comment,values,processes,getUser().getUser_id(),uploadInfo);

		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
		
	public String addDeliveryRecord() {

		uploadInfo = new UploadInfo();
		
		try {

			// The litter, found by exact name, supplies mother, father and litter id; the strain
			// id from checkStrainID is used as is, 0 when no strain matches.
			Litter litter = processLitter();

			Animal animal = new Animal();
			animal.setSpecies_id(recordSpecies);
			animal.setName(animalID);			
			animal.setSome_id(someID);
			animal.setDate_of_birth(dob);
			animal.setGender(gender);
			animal.setLaboratory_id(getUserLaboratory());
			animal.setMother_id(litter.getMother_id());
			animal.setFather_id(litter.getFather_id());
			animal.setLitter_id(litter.getLitter_id());
			
			animal.setStrain_id(checkStrainID(recordStrain));

			List<NameValue> values = new ArrayList<NameValue>();

			makeValuesMap(values,"value_add_");
			
			List<ProcessScheduler> processes = new ArrayList<ProcessScheduler>();
			protocolsCarried(processes,1L);
			
			Cage cage = processCage();

			// Uses AnimalSTATE_Nursing and AnimalEVENT_Delivery with the litter's mother, and
			// dates the event by the animal's date of birth instead of event_date.
			structureService.addAnimalRecord(getUserLaboratory(),Constants.AnimalSTATE_Nursing,Constants.AnimalEVENT_Delivery,litter.getMother_id(),animal,cage,Util.setSimpleDateFormat(dob),comment,values,processes,getUser().getUser_id(),uploadInfo);

		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}

	public String transferAnimal() {
		
		uploadInfo = new UploadInfo();
		
		// id holds comma-separated animal ids: "12,15" gives two ids, handed to the service
		// together with the resolved cage.
		String ids[] = id.split(",");

		try {
			Cage cage = processCage();
			structureService.transferAnimal(getUserLaboratory(),ids,cage,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch(Exception ex) {
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(ex.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String animalBreeding() {
		uploadInfo = new UploadInfo();
		try {
			Litter litter = new Litter();
			litter.setName(breedingID);
			litter.setSome_id(someID);
			// The parents come as ids (value_recordMother, value_recordFather) rather than names
			// and are given both to the litter and to the service.
			litter.setMother_id(value_recordMother);
			litter.setFather_id(value_recordFather);
			litter.setLaboratory_id(getUserLaboratory());
			Cage cage = processCage();
			structureService.animalBreeding(getUserLaboratory(),litter,value_recordMother,value_recordFather,cage,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}

	public String confirmPregnancy() {
		uploadInfo = new UploadInfo();
		// id holds comma-separated animal ids; no cage is needed here.
		String ids[] = id.split(",");
		try {
			structureService.confirmPregnancy(getUserLaboratory(),ids,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	private Litter processLitter() throws Exception {

		// The litter must match the laboratory and the exact name; otherwise the code is set and a
		// message-less exception is thrown, so callers keep this text.
		Query query = structureService.getEntityManager().
				createQuery("from Litter where laboratory_id="+getUserLaboratory()+" and name=:name");
		query.setParameter("name", recordLitter);
		if (query.getResultList().isEmpty()) {
			uploadInfo.setCode("Please select Litter");
			throw new Exception();
		}

		return (Litter)query.getResultList().get(0);
	}
	
	public String weanAnimals() {
		uploadInfo = new UploadInfo();
		try {
			Litter litter = processLitter();
			structureService.weanAnimals(getUserLaboratory(),litter,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String releaseAnimal() {
		uploadInfo = new UploadInfo();
		// id holds comma-separated animal ids, released together into the resolved cage.
		String ids[] = id.split(",");
		try {
			Cage cage = processCage();
			structureService.releaseAnimal(getUserLaboratory(),ids,cage,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String terminatePregnancy() {
		uploadInfo = new UploadInfo();
		String ids[] = id.split(",");
		try {
			structureService.terminatePregnancy(getUserLaboratory(),ids,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String confirmDeath() {
		uploadInfo = new UploadInfo();
		String ids[] = id.split(",");
		try {
			structureService.confirmDeath(getUserLaboratory(),ids,Util.setSimpleDateFormat(event_date),comment,getUser().getUser_id(),uploadInfo);
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String groupParameters() {
		
		infoList = new ArrayList<GridInfo>();
		
		// Four fixed rows, each an id with its label, for choosing how to group.
		structureService.setGridInfo("1","Spcies",infoList);
		structureService.setGridInfo("2","Strain",infoList);
		structureService.setGridInfo("3","Gender",infoList);
		structureService.setGridInfo("4","Group ID",infoList);
		
		return SUCCESS;
	}
	
	public String manageExperiment() {
		
		uploadInfo = new UploadInfo();
		
		try {
			// customtype_id carries a Task id in both add and edit; the experiment stores that
			// task's customtype id, and an unknown task makes the getter throw, which becomes the
			// uploadInfo code.
			if (oper.equals("add")) {

				Experiment experiment = new Experiment();
					
					experiment.setName(name);
					experiment.setComment(description);
					experiment.setStart_date(start_date);
					experiment.setPriority(priority);
					experiment.setEnd_date(end_date);
					experiment.setAssignment_id(assignment_id);
					Task task = structureService.getEntityManager().find(Task.class, customtype_id);
					experiment.setCustomtype_id(task.getCustomtype_id());
					
					List<NameValue> values = new ArrayList<NameValue>();

					makeValuesMap(values,"value_add_");
					
				structureService.addExperiment(experiment,values,getUser().getUser_id(),uploadInfo);

			} else if (oper.equals("edit")){

					Experiment experiment = structureService.getEntityManager().find(Experiment.class, Long.valueOf(id));
					// The history copy is taken before the posted fields are copied in, so
					// hexperiment holds the stored values.
					HExperiment hexperiment = new HExperiment(experiment);
						
						experiment.setName(name);
						experiment.setComment(description);
						experiment.setStart_date(start_date);
						experiment.setPriority(priority);
						experiment.setEnd_date(end_date);
						experiment.setAssignment_id(assignment_id);
						Task task = structureService.getEntityManager().find(Task.class, customtype_id);
						experiment.setCustomtype_id(task.getCustomtype_id());
						
						List<NameValue> values = new ArrayList<NameValue>();

						makeValuesMap(values,"value_add_");
						
					structureService.editExperiment(experiment,hexperiment,values,getUser().getUser_id(),uploadInfo);

			} else if (oper.equals("del")){
					Experiment experiment = structureService.getEntityManager().find(Experiment.class, Long.valueOf(id));
					// An already suppressed experiment is left alone.
					if (experiment.getAction_off_id() == null) structureService.suppressExperiment(experiment,getUser().getUser_id());
			}
		} catch (Exception e) { 
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String manageExperimentUsers() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
	
		// Users of the laboratory not yet linked to experiment_id, each with the name of their
		// category in the current research division or an empty string; that scalar subquery must
		// return at most one row per user or the query fails.
		structureService.gridInfo("select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,"+
				"coalesce((select ca.name from USE_UserCategoryDivision ucd,USE_Category ca where us.user_id=ucd.user_id and ucd.action_off_id is null and ucd.division_id="+getResearchId()+" and ucd.category_id=ca.category_id),'') as name "+
				"from USE_User us,INV_LabUserLevel lul "+
				"where us.action_off_id is null and "+
				"us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null and "+
				"us.user_id not in ( select eul.user_id from USE_ExperimentUserLevel eul where eul.experiment_id="+experiment_id+" and eul.action_off_id is null) "+
					
	"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset
	, infoList);
			
		long records = structureService.getValue("select count(us.user_id) from USE_User us,INV_LabUserLevel lul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null and "+
				"us.user_id not in ( select eul.user_id from USE_ExperimentUserLevel eul where eul.experiment_id="+experiment_id+" and eul.action_off_id is null)").longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}

	public String listExperimentUsers() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
	
		// Users linked to the experiment, with the name of their level; the count below uses the
		// same conditions without the level join.
		structureService.gridInfo("select us.user_id as user_id,us.screenname as screenname,us.email as email,us.phone as phone,us.location as location,l.name\t"+
									"from USE_User us,INV_LabUserLevel lul,USE_ExperimentUserLevel eul,USE_Level l where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null and "+
									"eul.level_id=l.level_id and "+
									"us.user_id=eul.user_id and eul.experiment_id="+experiment_id+" and eul.action_off_id is null "+
						
				"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset
				, infoList);
		
		long records = structureService.getValue("select count(us.user_id) from USE_User us,INV_LabUserLevel lul,USE_ExperimentUserLevel eul where us.action_off_id is null and us.user_id=lul.user_id and lul.laboratory_id="+getUserLaboratory()+" and lul.action_off_id is null and "+
								"us.user_id=eul.user_id and eul.experiment_id="+experiment_id+" and eul.action_off_id is null").longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}

	public String experimentUserLevel() {
		
		uploadInfo = new UploadInfo();
		
		List<NameValue> users = new ArrayList<NameValue>();
		
		// Selected users come from request parameters with the jqg_manageUsers_ prefix; with none
		// selected the action returns before any service call and uploadInfo has no code set.
		makeLocations(users,"jqg_manageUsers_");
		
		if (users.size() == 0) return SUCCESS;
		
		try {
			structureService.experimentUserLevel(experiment_id,level_id,users,getUser());
		} catch (Exception e) { uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String disconnectExperimentUserLevel() {
		
		uploadInfo = new UploadInfo();
		
		List<NameValue> users = new ArrayList<NameValue>();
		
		makeLocations(users,"jqg_manageUsers_");
		
		if (users.size() == 0) return SUCCESS;
		
		try {
			structureService.disconnectExperimentUserLevel(experiment_id,users,getUser());
		} catch (Exception e) { uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}

	public String experimentsList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		// Criteria bind in this order; the count repeats it. Numeric criteria count only when
		// positive and dates compare as yyyy-MM-dd text.
		if (experiment_id>0) filter.append(" and ex.experiment_id = ?");
		if (customtype_id>0) filter.append(" and ct.customtype_id = ?");
		if (name!=null) filter.append(" and ex.name like ?");
		if (description!=null) filter.append(" and ex.comment like ?");
		if (start_date!=null) filter.append(" and ex.start_date = to_timestamp(?,'YYYY-MM-DD')");
		if (priority_id>0) filter.append(" and pr.priority_id = ?");
		if (end_date!=null) filter.append(" and ex.end_date = to_timestamp(?,'YYYY-MM-DD')");
		if (assignment_id>0) filter.append(" and ex.assignment_id = ?");
		if (created!=null) filter.append(" and an.actiondate = to_timestamp(?,'YYYY-MM-DD')");
		if (createdby>0) filter.append(" and u.user_id = ?");
		
		PreparedStatement statement;
		
		try {
			// Lists experiments whose custom type belongs to the laboratory with type_id 5 and
			// that the current user is assigned to or linked to through an active user level;
			// archive works as in the marker list.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select\tex.experiment_id,ex.name as name,ex.comment as description,ct.task_id,ct.name as customtype_id,to_char(ex.start_date,'YYYY-MM-DD') as start_date,pr.name as priority,to_char(ex.end_date,'YYYY-MM-DD') as end_date,ua.user_id,ua.screenname as assignment_id,"+
						"(select count(eul.experiment_id) from USE_ExperimentUserLevel eul where eul.experiment_id=ex.experiment_id and eul.action_off_id is null) as users,"+
						"(select count(al.structure_id) from USE_ActionLog al where al.parent_id=ex.experiment_id and al.actiontype_id=46 and al.action_off_id is null) as records,"+
						"(select count(mt.measurement_id) from USE_Measurement mt where mt.experiment_id=ex.experiment_id and mt.action_off_id is null ) as measurements, "+
						
						structureService.noteDocuments("ex.experiment_id", 41, "ex.experiment_id", 41)+
						"case when ex.action_off_id is null then 'No' else 'Yes' end as archive,"+
						"to_char(an.actiondate,'YYYY-MM-DD HH24:MI') "+
						"as created,u.screenname as createdby "+
						
						"from USE_CustomType ct,USE_Experiment ex,"+
								"WF_Priority pr,USE_User ua ,USE_Action an,USE_User u "+
						"where "+

							"ct.laboratory_id="+getUserLaboratory()+" and ct.type_id=5 and "+
							"ex.customtype_id=ct.customtype_id and "+
							(archive==2?"":
								(archive==0?"ex.action_off_id is null and ":"ex.action_off_id is not null and ")
							)+
							"(ex.assignment_id="+getUser().getUser_id()+" or "+getUser().getUser_id()+" in (select eul.user_id from USE_ExperimentUserLevel eul where eul.experiment_id=ex.experiment_id and eul.action_off_id is null)) and "+
							"ex.priority=pr.priority_id and "+

							"ex.assignment_id=ua.user_id and "+

							"ex.action_id=an.action_id and an.user_id=u.user_id "+
							filter+" "+

				"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				int k = 1;
				if (experiment_id>0) statement.setLong(k++, experiment_id);
				if (customtype_id>0) statement.setLong(k++, customtype_id);
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (description!=null) statement.setString(k++, "%"+description+"%");
				if (start_date!=null) statement.setString(k++, start_date);
				if (priority_id>0) statement.setLong(k++, priority_id);
				if (end_date!=null) statement.setString(k++, end_date);
				if (assignment_id>0) statement.setLong(k++, assignment_id);
				if (created!=null) statement.setString(k++, created);
				if (createdby>0) statement.setLong(k++, createdby);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		Query query = structureService.getEntityManager().
				createNativeQuery("select\tcount(ex.experiment_id) from USE_CustomType ct,USE_Experiment ex,"+
						"WF_Priority pr,USE_User ua ,USE_Action an,USE_User u "+
						"where "+

							"ct.laboratory_id="+getUserLaboratory()+" and ct.type_id=5 and "+
							"ex.customtype_id=ct.customtype_id and "+
							(archive==2?"":
								(archive==0?"ex.action_off_id is null and ":"ex.action_off_id is not null and ")
							)+
							"(ex.assignment_id="+getUser().getUser_id()+" or "+getUser().getUser_id()+" in (select eul.user_id from USE_ExperimentUserLevel eul where eul.experiment_id=ex.experiment_id and eul.action_off_id is null)) and "+
							"ex.priority=pr.priority_id and "+

							"ex.assignment_id=ua.user_id and "+

							"ex.action_id=an.action_id and an.user_id=u.user_id "+
							filter);
		int k = 1;
		if (experiment_id>0) query.setParameter(k++, experiment_id);
		if (customtype_id>0) query.setParameter(k++, customtype_id);
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (description!=null) query.setParameter(k++, "%"+description+"%");
		if (start_date!=null) query.setParameter(k++, start_date);
		if (priority_id>0) query.setParameter(k++, priority_id);
		if (end_date!=null) query.setParameter(k++, end_date);
		if (assignment_id>0) query.setParameter(k++, assignment_id);
		if (created!=null) query.setParameter(k++, created);
		if (createdby>0) query.setParameter(k++, createdby);
		
		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}
	
	public String addProcessToExperiment() {

		uploadInfo = new UploadInfo();
		
		List<NameValue> processes = new ArrayList<NameValue>();
		
		// The selected processes are read with the same jqg_manageUsers_ prefix used for users.
		makeLocations(processes,"jqg_manageUsers_");
		
		if (processes.size() == 0) return SUCCESS;
		
		try {
			structureService.addProcessToExperiment(experiment_id,processes,getUser());
		} catch (Exception e) { uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String removeProcessFromExperiment() {
		uploadInfo = new UploadInfo();
		try {
			// id holds comma-separated ids removed from the experiment in one service call.
			String ids[] = id.split(",");
			structureService.removeProcessFromExperiment(experiment_id,ids,getUser());
		} catch (Exception e) { e.printStackTrace(); uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	
	public String addAnimalsToExperiment() {

		uploadInfo = new UploadInfo();
		
		List<NameValue> animals = new ArrayList<NameValue>();
		
		// Selected animals come from parameters with the jqg_manageAnimals_ prefix; with none
		// selected nothing is called.
		makeLocations(animals,"jqg_manageAnimals_");
		
		if (animals.size() == 0) return SUCCESS;
		
		try {
			structureService.addAnimalsToExperiment(experiment_id,animals,getUser());
		} catch (Exception e) { uploadInfo.setCode(e.getMessage());
		}
		
		return SUCCESS;
	}
	
	public String removeAnimalsFromExperiment() {
		uploadInfo = new UploadInfo();
		try {
			String ids[] = id.split(",");
			structureService.removeAnimalsFromExperiment(experiment_id,ids,getUser());
		} catch (Exception e) { e.printStackTrace(); uploadInfo.setCode(e.getMessage());
		}
		return SUCCESS;
	}
	

	public String measurementsList() {
		
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();

		long offset = (page - 1) * rows;
		
		StringBuilder filter = new StringBuilder();
		
		if (animal!=null) filter.append(" and a.name like ?");
		if (name!=null) filter.append(" and m.name like ?");
		if (customtype_id>0) filter.append(" and m.customtype_id = ?");
		
		
		PreparedStatement statement;
		
		try {
			// measurement_id, when given, selects that one measurement; otherwise every
			// measurement of experiment_id is listed. The action log join keeps only measurements
			// whose animal is linked to the measurement's experiment by an active actiontype 46
			// row.
			statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select m.measurement_id,a.animal_id,a.name as animal,m.name as name,ct.task_id,ct.name as customtype_id,m.xaxis,m.yaxis,(select count(c.curve_id) from USE_CurvePoint c where c.measurement_id=m.measurement_id) as points,"+
						
									structureService.noteDocuments("m.measurement_id", 47, "m.measurement_id", 47)+
									"case when m.action_off_id is null then 'No' else 'Yes' end as archive,"+
									"to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as created,u1.screenname as createdby,"+
									"to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') "+
									"as suppressed,"+
									"coalesce"+
									"(u2.screenname,'') as suppressedby "+
	
									"from USE_Measurement m left join USE_Action an2 on m.action_off_id=an2.action_id left join USE_User u2 on an2.user_id=u2.user_id, "+
									"USE_CustomType ct,HGP_Animal a,USE_ActionLog al,USE_Action an1,USE_User u1 "+
											
									"where "+
									(measurement_id!=null?"m.measurement_id="+measurement_id:"m.experiment_id="+experiment_id)+" and m.customtype_id=ct.customtype_id and ct.type_id=6 and "+
									" m.animal_id=a.animal_id and "+
									
									"al.parent_id=m.experiment_id "+
									" and al.structure_id=a.animal_id and al.actiontype_id=46 and al.action_off_id is null and "+
									
									(archive==2?"":archive==0?"m.action_off_id is null and ":"m.action_off_id is not null and ")+
									
									"m.action_id=an1.action_id and an1.user_id=u1.user_id "+
									filter+" "+
									
						"order by "+sidx+" "+sord+" limit "+rows+" offset "+offset);

				// Binding order mirrors the filter: animal name, measurement name, custom type;
				// the count repeats it.
				int k = 1;
				if (animal!=null) statement.setString(k++, "%"+animal+"%");
				if (name!=null) statement.setString(k++, "%"+name+"%");
				if (customtype_id>0) statement.setLong(k++, customtype_id);
			structureService.gridInfo(statement, infoList);
		} catch (Exception e) {
			e.printStackTrace();
		}			
		Query query = structureService.getEntityManager().
				createNativeQuery("select count(m.measurement_id) from USE_Measurement m,HGP_Animal a,USE_ActionLog al where "+

						(measurement_id!=null?"m.measurement_id="+measurement_id:"m.experiment_id="+experiment_id)+
						" and m.animal_id=a.animal_id and "+
						"al.parent_id=m.experiment_id "+
						" and al.structure_id=a.animal_id and al.actiontype_id=46 and al.action_off_id is null "+
						
						(archive==2?"":archive==0?" and m.action_off_id is null ":" and m.action_off_id is not null ")+
						
						filter);
		int k = 1;
		if (animal!=null) query.setParameter(k++, "%"+animal+"%");
		if (name!=null) query.setParameter(k++, "%"+name+"%");
		if (customtype_id>0) query.setParameter(k++, customtype_id);

		long records = ((BigInteger)query.getSingleResult()).longValue();
		
		gridRows.setPage(page);
		gridRows.setTotal(pageCount(records, rows));
		gridRows.setRows(infoList);
		gridRows.setRecords(records);
		
		return SUCCESS;
	}

	public String uploadMeasurement() {
		// With no file the action returns at once and uploadInfo is left as it was.
		if (upload==null) return SUCCESS;
		
		uploadInfo = new UploadInfo();
		
		uploadInfo.setName(uploadFileName);
		uploadInfo.setType(uploadContentType);
		uploadInfo.setSize(upload.length());

		Measurement mt = new Measurement();
		
		mt.setAnimal_id(animal_id);
		mt.setExperiment_id(experiment_id);
		mt.setName(measurement);
		mt.setXaxis(xaxis);
		mt.setYaxis(yaxis);
		
		// customtype_id is a Task id here too; the measurement stores that task's customtype id.
		Task task = structureService.getEntityManager().find(Task.class, customtype_id);
		mt.setCustomtype_id(task.getCustomtype_id());
		
		List<NameValue> values = new ArrayList<NameValue>();

		makeValuesMap(values,"value_add_");
		
		CSVReader reader = null;
		
		try
		{	
			// The upload is read as comma-separated CSV; the service receives the reader along
			// with file_header and the value_add_ custom values.
			reader = new CSVReader(new FileReader(upload),',');
			
			structureService.uploadMeasurement(mt,reader,file_header,values,getUser(),uploadInfo);
			
		}catch (RuntimeException e) {
			// A RuntimeException keeps a code already set by the service; any other exception is
			// reported as a format error.
			if ( uploadInfo.getCode().equals("")) uploadInfo.setCode(e.getMessage());
		}catch (Exception e) {
			uploadInfo.setCode("Incorrect file format");
		} finally {
			// The reader is closed in every case, and a close failure replaces any earlier code.
			try { if (reader != null) reader.close(); } catch (Exception e) {uploadInfo.setCode("Can not save output file");}
		}
		
		return SUCCESS;
	}
	
	public String manageMeasurement() {
		
		uploadInfo = new UploadInfo();
		
		try {
			// add does nothing here, since measurements arrive through uploadMeasurement; del
			// passes the raw id text to suppressMeasurement.
			if (oper.equals("add")) {
					
			} else if (oper.equals("edit")){

				Measurement measurement = structureService.getEntityManager().find(Measurement.class, Long.valueOf(id));
				HMeasurement hmeasurement = new HMeasurement(measurement);
				// The history copy is built before populate copies the posted mt, and the custom
				// type is taken from the Task given in customtype_id.
				measurement.populate(mt);
				
				Task task = structureService.getEntityManager().find(Task.class, customtype_id);
				measurement.setCustomtype_id(task.getCustomtype_id());
				
				List<NameValue> values = new ArrayList<NameValue>();

				makeValuesMap(values,"value_add_");

				structureService.editMeasurement(measurement,hmeasurement,values,getUser().getUser_id());
				
			} else if (oper.equals("del")){
				structureService.suppressMeasurement(id,getUser().getUser_id());
			}
		} catch (Exception e) { message=e.getMessage();
		}
		return SUCCESS;
	}
	
	public String exportMeasurement() {
		
		infoList = new ArrayList<GridInfo>();
		
		Measurement measurement = structureService.getEntityManager().find(Measurement.class, row_id);
		
		// Exports the curve points of one measurement ordered by x then y, with the measurement's
		// name as title.
		structureService.gridInfo("select x,y from USE_CurvePoint where measurement_id="+row_id+" "+
				"order by x,y",infoList);
		
		name = measurement.getName();
		
		return SUCCESS;
	}
	
	/** Builds calendar entries from protocol runs and from the upcoming scheduled protocols between start and end (epoch seconds). */
	public String manageAnimalCalendar() {

		calendar = new ArrayList<Calendar>();
		
		Date now = new Date();
		// start and end arrive as seconds and are multiplied by 1000 for Date: start 86400 becomes
		// 86400000 milliseconds.
		Date rangeStart = new Date(start*1000);
		Date rangeEnd = new Date(end*1000);
		
		ResultSet rs = null;
		
		try {
			// First query: protocol runs logged against animals (actiontype 44). With animal_id
			// the runs are for that animal only; otherwise they cover the laboratory's processes,
			// optionally narrowed by an animal name pattern and an experiment name pattern, the
			// latter adding the experiment tables to FROM.
			PreparedStatement statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select r.processrun_id,r.name as run,a.animal_id,a.name as animal,p.process_id,p.name as process,to_char(an1.actiondate,'YYYY-MM-DD HH24:MI') as start,to_char(an2.actiondate,'YYYY-MM-DD HH24:MI') as end from USE_Process p,USE_ProcessRun r left join USE_Action an2 on r.action_off_id=an2.action_id,USE_ActionLog al,HGP_Animal a,USE_Action an1"+
									(experiment.equals("")||animal_id!=null?"":",USE_Experiment e,USE_ActionLog ale")+
									" where "+
									(animal_id==null? 
											"p.laboratory_id="+getUserLaboratory()
											+(animalID.equals("")?"":" and a.name like ? ")
											+(experiment.equals("")?"":" and e.name like ? and ale.parent_id=e.experiment_id and ale.actiontype_id=46 and ale.action_off_id is null and ale.structure_id=a.animal_id ")
											:"a.animal_id="+animal_id)+" and "+
									"al.parent_id=a.animal_id and al.actiontype_id=44 and al.action_off_id is null and "+
									"al.structure_id=r.processrun_id and "+
									"r.process_id=p.process_id and r.action_id=an1.action_id "+
									"order by r.processrun_id"
									);
			
			// Placeholders are bound only when the matching text clause was added, animal first
			// and experiment second, so k stays aligned with the SQL.
			int k = 1;
			if (animal_id==null && !animalID.equals("")) statement.setString(k++,"%"+animalID+"%");
			if (animal_id==null && !experiment.equals("")) statement.setString(k++,"%"+experiment+"%");
			
			rs = statement.executeQuery();
		}		
		catch (Exception ex) {ex.printStackTrace();}
		if (rs != null) {
			try {
				while(rs.next()) {
					String animal_id = rs.getString("animal_id"), 
					animal = rs.getString("animal"), 
					end = rs.getString("end");
					// The entry id is processrun_id, animal_id and a flag joined by underscores,
					// the flag being 1 for a run with an end and 0 otherwise; run 8 of animal 3
					// that has ended gives "8_3_1".
					Calendar tmp = new Calendar((new StringBuilder().append(rs.getString("processrun_id"))
							.append("_").append(animal_id==null?0:animal_id)
							.append("_").append(end==null?0:1).toString())
							, (new StringBuilder()
									.append(animal==null?"":animal).append(" ")
									.append(rs.getString("process")).append(" ")
									.append(rs.getString("run")).toString())
													, rs.getString("start")
													, end
										);
					
					// Runs without an end are styled as running, the others as completed.
					tmp.setClassName(end==null?"running":"completed");
					calendar.add(tmp);
				}
				rs.getStatement().close();
			} catch (Exception ex) { ex.printStackTrace(); message = ex.getMessage();}
		}
		

		try {
			// Second query: active schedules of animals without a date of death, in the same scope
			// as the first query.
			PreparedStatement statement = ((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().
				prepareStatement(	"select ps.processScheduler_id,p.name as title,ps.start_date,ps.start_age,ps.start_time,ps.continue_every,ps.end_date,a.animal_id,a.name as animal,a.date_of_birth from USE_Process p,USE_ProcessScheduler ps,HGP_Animal a"+
									(experiment.equals("")||animal_id!=null?"":",USE_Experiment e,USE_ActionLog ale")+
									" where p.laboratory_id="+getUserLaboratory()+" and "+
									"ps.process_id=p.process_id and "+
									"ps.action_off_id is null and a.animal_id=ps.structure_id and "+
						
									(animal_id==null?(animalID.equals("")?"":"a.name like ? and ")
									+(experiment.equals("")?"":"e.name like ? and ale.parent_id=e.experiment_id and ale.actiontype_id=46 and ale.action_off_id is null and ale.structure_id=a.animal_id and ")
									:"a.animal_id="+animal_id+" and ")+
									
									"a.date_of_death is null "+
									"order by ps.processScheduler_id"
									);
			
			int k = 1;
			if (animal_id==null && !animalID.equals("")) statement.setString(k++,"%"+animalID+"%");
			if (animal_id==null && !experiment.equals("")) statement.setString(k++,"%"+experiment+"%");
			
			rs = statement.executeQuery();

		}		
		catch (Exception ex) {ex.printStackTrace();}
		
		if (rs != null) {
			try {
				String id,title,start_time;
				Integer continue_every;
				Date start_date,end_date;
				Date occurrence;
				while(rs.next()) {
					id = rs.getString("processScheduler_id")+"_"+rs.getString("animal_id");
					title = rs.getString("animal") + " " + rs.getString("title");

					start_time = rs.getString("start_time");
					
					start_date = rs.getDate("start_date");
					// A schedule without a start date starts at date_of_birth advanced by
					// start_age through Util.incrementDate.
					if (start_date == null) start_date = Util.incrementDate(rs.getDate("date_of_birth"), rs.getInt("start_age"));					
					
					// A schedule starting after the range contributes nothing; the first
					// occurrence is shown only when it lies in the range and is still in the
					// future.
					if (start_date.compareTo(rangeEnd)>0) continue;
					if (start_date.compareTo(rangeStart)>=0 && start_date.compareTo(now)>0) {
						// A four-character start time gets a leading zero, so "9:30" becomes
						// "09:30" while "14:00" stays unchanged.
						Calendar tmp = new Calendar(id,title, Util.setSimpleDateFormat(start_date)+" "+(start_time.length()==4?"0":"")+start_time);
						tmp.setClassName("scheduler");
						calendar.add(tmp);
					}
					
					continue_every = rs.getInt("continue_every");
					
					// An interval of 0 means the schedule has a single occurrence, so no repeats
					// are generated.
					if (continue_every == 0) continue;
					
					occurrence = start_date;
					
					end_date = rs.getDate("end_date");
					
					
					// Repeats advance by continue_every through Util.incrementDate and stop at the
					// first occurrence past end_date or the range end; occurrences before the
					// range start or not after now are skipped but still advance the loop.
					if (end_date != null) {
						for(;;)
						{
							occurrence = Util.incrementDate(occurrence, continue_every);
							if (occurrence.compareTo(end_date)<=0 && occurrence.compareTo(rangeEnd)<=0) {
								if (occurrence.compareTo(rangeStart)>=0 && occurrence.compareTo(now)>0) {
									Calendar tmp = new Calendar(id, title, Util.setSimpleDateFormat(occurrence)+" "+(start_time.length()==4?"0":"")+start_time);
									tmp.setClassName("scheduler");
									calendar.add(tmp);
								}
							} else break;
						}
					} else {
						// Without an end date only the range end stops the repetition.
						for(;;)
						{
							occurrence = Util.incrementDate(occurrence, continue_every);
							if (occurrence.compareTo(rangeEnd)<=0) {
								if (occurrence.compareTo(rangeStart)>=0 && occurrence.compareTo(now)>0) {
									Calendar tmp = new Calendar(id, title, Util.setSimpleDateFormat(occurrence)+" "+(start_time.length()==4?"0":"")+start_time);
									tmp.setClassName("scheduler");
									calendar.add(tmp);
								}
							} else break;
						}
					}
				}
				// Closing the statement behind each result set releases it once the entries are
				// built.
				rs.getStatement().close();
			} catch (Exception ex) { ex.printStackTrace(); message = ex.getMessage();}
		}
		
		return SUCCESS;
	}
	
	/**
	 * Paging and sorting defaults: page 1 of up to a million rows, ordered by the first select
	 * column ascending, so an action called without paging input returns everything in one page.
	 */
	public long rows = 1000000;
	public long page = 1;
	public String sidx = "1";
	public String sord = "asc";
	
	/**
	 * Returns the id an add, edit or del touched, and carries the requested id into
	 * savedSearchQuery, supressSearchQuery and exportMeasurement.
	 */
	public Long  row_id = 0L;
	/**
	 * add, edit or del for the edit handlers; any other value changes nothing.
	 */
	public String oper;
	
	/**
	 * Raw id text: a single id for the edit handlers, a comma-separated list for transfers,
	 * pregnancy, release, death and experiment removals.
	 */
	public String id;
	
	public Long  species_id;
	
	public String strain;
	
	public Long animal_id;
	public Long cage_id;
	public Long litter_id;
	
	/**
	 * 0 means no gender filter in the listers; the SQL displays 77 as Male and any other value as
	 * Female.
	 */
	public long gender;
	
	public String name;
	public String location;
	public String some_id;
	
	/**
	 * 0 means no species filter in the animal and event listers.
	 */
	public long species = 0;
	public String date_of_birth;
	public String date_of_death;
	public String event_date;
	public String litter;
	
	public String cage;
	
	/**
	 * 0 means no state filter; a positive value filters by state type, and in litterList also
	 * restricts to each mother's last litter.
	 */
	public long state = 0;
	
	public long event_type;
	public String event;
	
	public String mother;
	public long mspecies = 0;
	public String mdate_of_birth;
	public long mstate_type = 0;
	public String father;
	public long fspecies = 0;
	public String fdate_of_birth;
	public long fstate_type = 0;
	
	
	public long recordSpecies;
	
	public String recordLitter;
	
	public String recordStrain;
	public String recordMother;
	public long value_recordMother;
	public String recordFather;
	public long value_recordFather;
	
	/**
	 * Defaults to empty so the calendar's equals checks work when the parameter is absent; the
	 * record actions use it as the new animal name.
	 */
	public String animalID = "";
	public String breedingID;
	public String someID;
	
	public String dob;
	
	public String recordCageName;
	public String recordCageLocation;
	public long recordCage_id;
	public long recordCageItem_id;
	
	public String comment;
	
	/**
	 * Comma-separated state type ids for animalsListParameters, one placeholder per id.
	 */
	public String move;
	public String moveToNursing;
	
	/**
	 * c, s, st, ch, gn, mr and mt hold the values posted for the matching edit handler and are
	 * created empty so a handler always has an object to read.
	 */
	public Cage c = new Cage();
	public Species s = new Species();
	public List<Search> search;
	
	public String term;
	
	public List<EventType> eventTypeList;
	public List<Species> speciesList;
	public List<StateType> stateTypes;
	
	public PedigreeLayout pedigree;
	public List<Graph> graphs;
	
	public String description;
	public String start_date;
	public Long priority;
	public String end_date;
	/**
	 * assignment_id, customtype_id and priority_id default to 0, which means no filter in
	 * experimentsList.
	 */
	public long assignment_id = 0;
	public long customtype_id = 0;
	public long priority_id = 0;
	public String created;
	public Long createdby = 0L;
	
	public long experiment_id;
	
	public long level_id;
	
	public String mutationTypes;
	public String alleles;
	public String genes;
	
	public Long strain_id = 0L;
	public Strain st = new Strain(); 
	
	public Long gene_id;
	
	/**
	 * chromosome_id, gclass and ggene default to 0, so the gene and allele listers skip those
	 * filters unless a positive id is sent.
	 */
	public Long chromosome_id = 0L;
	public Long gclass = 0L;
	public Long ggene = 0L;
	
	public String chromosome;
	public String gcname;
	public String gname;
	public String position;
	public String agene;
	public String animal;
	
	public Chromosome ch = new Chromosome();
	public List<Chromosome> chromosomes;
	public Gene gn = new Gene();
	public List<Gene> geneList;
	
	public Long type_id;
	public Long allele_id;
	public Long allele;
	public String content;
	
	public Marker mr = new Marker();
	
	public List<Calendar> calendar;
	
	/**
	 * start serves both as the marker range start and as the calendar range start in seconds; the
	 * calendar needs start and end set.
	 */
	public Long start;
	public Long end;
	public Long stop;
	
	/**
	 * Defaults to empty so manageAnimalCalendar adds no experiment criterion when none is sent.
	 */
	public String experiment = "";
	
	/**
	 * 0 shows active rows only, 1 suppressed rows only and 2 all rows, for markers, experiments
	 * and measurements.
	 */
	public int archive = 0;
	
	public Long gtype_id;
	
	/**
	 * Empty values are replaced by the default report window in animalReports.
	 */
	public String startdate1 = "",enddate1 = "";
	
	public Measurement mt = new Measurement();
	
	public int file_header = 0;

	public Long measurement_id;
	public String measurement;

	public String xaxis = "";
	public String yaxis = "";
	
	public SearchQuery searchQuery;
	public String searcName;
	
	public List<NameValue> custom;
	
	/**
	 * Service behind every query and write in this action; it is assigned through
	 * setStructureService and must be set before any action runs.
	 */
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

	/** The sort column goes into ORDER BY as text, so only identifier characters are kept. */
	public void setSidx(String sidx) {
		// "a.name" stays as it is, "name)" becomes "name", and null or blank input becomes "1",
		// the first select column.
		String column = sidx == null ? "" : sidx.replaceAll("[^A-Za-z0-9_., ]", "");
		this.sidx = column.trim().length() == 0 ? "1" : column;
	}

	/** The sort direction goes into ORDER BY as text, so only asc or desc is kept. */
	public void setSord(String sord) {
		// null, "ASC" or any other text yields asc; only desc in any letter case yields desc.
		this.sord = "desc".equalsIgnoreCase(sord) ? "desc" : "asc";
	}

	/**
	 * Outputs: uploadInfo carries the status code of write actions, gridRows one grid page with
	 * totals, and infoList the rows of grids and exports.
	 */
	public UploadInfo uploadInfo;
	
	public File upload;
	
	public String uploadContentType;
	public String uploadFileName;
	
	public GridRows gridRows;
	public List<GridInfo> infoList;
}
