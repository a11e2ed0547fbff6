/*
 * Persists rows of USE_ColumnStyle. Each row describes one column: a name, a description, a column
 * type, a view, a script, units, a required flag, an x and y position, a required action id, an
 * optional action_off id and the required id of the structure it belongs to. Only setDescription
 * changes its input: it runs the text through Util.setStringLength with
 * Constants.BASIC_VARCHAR_LONG_LENGTH before storing it. Every other setter stores its argument as
 * given.
 */
package com.talnoro.use.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_ColumnStyle")
public class ColumnStyle {
	@Column( name = "name" , nullable = false)
	private String name;
	/**
	 * The column is declared as varchar(4096) and may be null.
	 */
	@Column( name = "description" , columnDefinition="varchar(4096)", nullable = true)
	private String description;
	@Column( name = "columntype_id" , nullable = false )
	@Index( name = "IDX_ColumnStyle_columntype") 
	private Long columntype_id;
	@Index( name = "IDX_ColumnStyle_columnview") 
	private Long columnview_id = 1L;
	@Column( name = "script" , nullable = true)
	private String script;
	@Column( name = "units" , nullable = true)
	@Index( name = "IDX_ColumnStyle_units" )
	private String units;
	/**
	 * Being a primitive boolean, it can never be null in Java, and it defaults to false.
	 */
	private boolean required = false;
	/**
	 * The database default of 0 matches the field's initial value, so both sides agree when no
	 * position is set. The same holds for pos_y.
	 */
	@Column( columnDefinition="int default 0", nullable = false)
	@Index( name = "IDX_ColumnStyle_pos_x")
	private int pos_x = 0;
	@Column( columnDefinition="int default 0", nullable = false)
	@Index( name = "IDX_ColumnStyle_pos_y") 
	private int pos_y = 0;
	/**
	 * action_id must be set before a save, while action_off_id below may stay null.
	 */
	@Column( name = "action_id", nullable = false) 
	@Index( name = "IDX_ColumnStyle_action") 
	private Long action_id;
	@Column( name = "action_off_id", nullable = true) 
	@Index( name = "IDX_ColumnStyle_action_off") 
	private Long action_off_id;
	/**
	 * Every column style must name its structure, since this column is NOT NULL.
	 */
	@Column( name = "structure_id", nullable = false) 
	@Index( name = "IDX_ColumnStyle_structure") 
	private Long structure_id;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public Long getColumntype_id() {
		return columntype_id;
	}
	public void setColumntype_id(Long columntype_id) {
		this.columntype_id = columntype_id;
	}
	public Long getColumnview_id() {
		return columnview_id;
	}
	public void setColumnview_id(Long columnview_id) {
		this.columnview_id = columnview_id;
	}
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		this.script = script;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public int getPos_x() {
		return pos_x;
	}
	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}
	public int getPos_y() {
		return pos_y;
	}
	public void setPos_y(int pos_y) {
		this.pos_y = pos_y;
	}
	
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}
	public Long getStructure_id() {
		return structure_id;
	}
	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}

	/**
	 * The key sits after the accessors, but field order has no effect on the mapping. The database
	 * assigns it on insert.
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long columnstyle_id;
	public Long getColumnstyle_id() {
		return columnstyle_id;
	}
	public void setColumnstyle_id(Long columnstyle_id) {
		this.columnstyle_id = columnstyle_id;
	}	
	
	
	
}
