/*
 * Streams a CSV download of the animal records of the user's laboratory, as a Struts result. It
 * reads filter values from the value stack and writes an optional header: fixed animal columns,
 * then the names of the species' active custom columns in pos_x order. It then runs one joined
 * query that returns one row per animal per stored custom value, sorted by animal. It folds
 * consecutive rows of the same animal into one CSV line, putting each value under its column and
 * padding gaps with empty cells. Output goes through the writer field inherited from PrintCSV.
 */
package com.talnoro.base;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.NameValue;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.hibernate.ejb.HibernateEntityManager;

public class ExportRecordParameters extends PrintCSV implements Result {

	private static final long serialVersionUID = 1L;

	private StructureInterface structureService;




	@Override
	public void execute(ActionInvocation invocation) throws Exception {
		
		// The casts assume the stack holds these exact types; file_header is unboxed to int, so a
		// missing value throws NullPointerException.
		Long laboratory_id=(Long)invocation.getStack().findValue("userLaboratory");
		
		String name=(String)invocation.getStack().findValue("name");
		String some_id=(String)invocation.getStack().findValue("some_id");
		Long gender=(Long)invocation.getStack().findValue("gender");
		Long species=(Long)invocation.getStack().findValue("species");
		String strain=(String)invocation.getStack().findValue("strain");
		int file_header=(Integer)invocation.getStack().findValue("file_header");
		
		ServletActionContext.getResponse().setContentType("text/csv; charset=UTF-8");
		ServletActionContext.getResponse().setHeader("Content-Disposition","attachment; filename="+fileName("Records_Export"));
		writer = new CSVWriter(ServletActionContext.getResponse().getWriter());

		List<String> csv=new ArrayList<String>();

		// Column style ids in pos_x order; the index in this list is the position of each custom
		// column after the fixed fields of every output row.
		List<Long> columnstyle=new ArrayList<Long>();
		if (file_header==1){
			csv.add("Animal ID");
			csv.add("Other ID");
			csv.add("Gender");
			csv.add("Species");
			csv.add("Strain");

			csv.add("Mother");
			csv.add("Father");
			csv.add("Date of Birth");
			csv.add("Date of Death");
			
			csv.add("Cage ID");
			csv.add("Transfer Date");
		}
		// Ends as the structure_id of the last column style row read, and stays null when the
		// species has no active column styles.
		Long task_id=null;

		ResultSet rs=structureService.query("select cs.structure_id,cs.columnstyle_id,cs.name,cs.units from HGP_Species sp,USE_ColumnStyle cs where sp.species_id="+species+
		" and cs.structure_id=sp.task_id and cs.action_off_id is null "+
		"order by cs.pos_x");
		
		// When the query yields null, only the response headers have been set and nothing is
		// written.
		if (rs==null)
			return;
		while (rs.next()) {
			task_id=rs.getLong("structure_id");
			columnstyle.add(rs.getLong("columnstyle_id"));
			if (file_header==1)
				csv.add(rs.getString("name"));
		}
		// Closing the statement also closes its ResultSet, so rs must not be read again until it
		// is reassigned.
		rs.getStatement().close();

		if (file_header==1){			
			writer.writeNext(csv.toArray(new String[0]));
			csv.clear();
		}


		try{
			// Conditions are appended in the same order as the bindings below, because
			// placeholders are positional and the two blocks must stay in step.
			StringBuilder filter=new StringBuilder();
			
			if (!name.equals(""))		
				filter.append(" and a.name like ?");
			
			if (!some_id.equals(""))		
				filter.append(" and a.some_id like ?");
			
			// gender and species are unboxed here, so a null value on the stack throws
			// NullPointerException.
			if (gender>0)		
				filter.append(" and a.gender = ?");
			
			if (species>0)		
				filter.append(" and a.species_id = ?");
			
			if (!strain.equals(""))		
				filter.append(" and sn.name like ?");

			// Each entry adds a subquery with two placeholders, a column style id and a like
			// pattern.
			List<NameValue> custom=(List<NameValue>)invocation.getStack().findValue("custom");
			for (NameValue nameValue : custom) {
				filter.append(" and a.animal_id in ( select structure_id from V_Values where columnstyle_id=? and value like ?)");
			}
			
			// The left join to column values yields one row per stored value, or a single row with
			// null columnstyle_id for an animal without values. Sorting by animal_id then pos_x
			// lets the loop below group rows by animal and meet values in column order.
			PreparedStatement statement=((HibernateEntityManager)structureService.getEntityManager()).getSession().connection().prepareStatement(
						"select a.animal_id,a.name as name,a.some_id as some_id,case when a.gender=77 then 'Male' else 'Female' end as gender,sp.name as species,sn.name as strain,"+

						"m.name as mother,f.name as father,to_char(a.date_of_birth,'YYYY-MM-DD') as date_of_birth,to_char(a.date_of_death,'YYYY-MM-DD') as date_of_death,"+
						"c.name as cage,to_char(t.transfer_date,'YYYY-MM-DD') as transfer_date,"+

						"cv.columnstyle_id,cv.value "+
						"from HGP_Animal a "+
						"left join HGP_Litter l on l.litter_id=a.litter_id "+
						"left join HGP_Transfer t on a.animal_id=t.animal_id and t.action_off_id is null "+
						"left join HGP_Cage c on t.cage_id=c.cage_id "+
						"left join V_Animal m on a.mother_id=m.animal_id "+
						"left join V_Animal f on a.father_id=f.animal_id "+
						"left join USE_ColumnValue cv on cv.structure_id=a.animal_id and cv.action_off_id is null "+
						"left join USE_ColumnStyle cs on cs.columnstyle_id=cv.columnstyle_id and cs.structure_id="+task_id+" and cs.action_off_id is null,"+
							"HGP_Species sp,HGP_Strain sn,HGP_State s,HGP_StateType st "+
							"where "+
							"a.laboratory_id="+laboratory_id+" and "+
							"a.animal_id=s.animal_id and s.action_off_id is null and s.state_type_id=st.state_type_id and a.species_id=sp.species_id and sn.strain_id=a.strain_id "+
							filter+" "+
							"order by a.animal_id,cs.pos_x");
			// Example: name "ab" and species 3 with other filters empty bind "%ab%" to placeholder
			// 1 and 3 to placeholder 2.
			int parameterIndex=1;
			
			if (!name.equals(""))
				statement.setString(parameterIndex++,"%"+name+"%");

			if (!some_id.equals(""))
				statement.setString(parameterIndex++,"%"+some_id+"%");

			if (gender>0)
				statement.setLong(parameterIndex++,gender);

			if (species>0)
				statement.setLong(parameterIndex++,species);

			if (!strain.equals(""))
				statement.setString(parameterIndex++,"%"+strain+"%");

			for (NameValue nameValue : custom) {
				statement.setLong(parameterIndex++,nameValue.getName_id());
				statement.setString(parameterIndex++,"%"+nameValue.getValue()+"%");
			}

			
			rs=statement.executeQuery();
			if (rs==null)
				return;

			
			// save_id 0 marks that no row has been started; i is the index of the next custom
			// column to fill in the current row.
			Long animal_id=null;
			Long save_id=0L;
			Long columnstyle_id;
			int i=0;
			while (rs.next()) {
				animal_id=rs.getLong("animal_id");
				// getLong returns 0 for SQL NULL, which matches no id in columnstyle, so such a
				// row only pads the cells that remain.
				columnstyle_id=rs.getLong("columnstyle_id");

				// A new animal pads the previous row to full width and writes it, then starts its
				// own row with the fixed fields.
				if (!save_id.equals(animal_id)) {
					if (!save_id.equals(0L)){
						for (;i<columnstyle.size();i++) csv.add("");
						writer.writeNext(csv.toArray(new String[0]));
						csv.clear();
					}

					save_id=animal_id;
					csv.add(rs.getString("name"));
					csv.add(rs.getString("some_id"));
					csv.add(rs.getString("gender"));
					csv.add(rs.getString("species"));
					csv.add(rs.getString("strain"));

					csv.add(rs.getString("mother"));
					csv.add(rs.getString("father"));
					csv.add(rs.getString("date_of_birth"));
					csv.add(rs.getString("date_of_death"));
					
					csv.add(rs.getString("cage"));
					csv.add(rs.getString("transfer_date"));
					i=0;
				}
				
				// fill empty cells up to the column this value belongs to
				for (;i<columnstyle.size();i++){
					if (columnstyle.get(i).equals(columnstyle_id)) {
						csv.add(rs.getString("value"));
						// break skips the loop's own increment, so i is advanced here to point
						// past the filled column.
						i++;
						break;
					}else{
						csv.add("");				
					}
				}
			}
			// Pads and writes the last animal's row, which the loop never reaches because no
			// following animal triggers it.
			if (!save_id.equals(0L)) for (;i<columnstyle.size();i++) csv.add("");
			writer.writeNext(csv.toArray(new String[0]));
			statement.close();
		}catch( Exception e){
			// The stack trace is printed and the exception rethrown, so the framework still sees
			// the failure.
			e.printStackTrace();
			throw e;
		}
	}
	
	public StructureInterface getStructureService() {
		return structureService;
	}

	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

}
