/*
 * Persists rows of USE_CustomType. Each row holds a name, a description, a required type id, a
 * required action id, an optional action_off id, an x position, a task id, a laboratory id and a
 * generated key. The name starts as an empty string and the laboratory id starts at 1.
 * setDescription is the only setter that changes its input, passing it through
 * Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH.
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
@Table(name = "USE_CustomType") 
public class CustomType {
	/**
	 * The name starts as "", so a new object meets the NOT NULL rule even without setName. setName
	 * itself does not reject null.
	 */
	@Column( name = "name" , nullable = false)
	@Index( name = "IDX_CustomType_name" ) 
	private String name = "";
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * No nullable attribute is given, so the JPA default lets this column be null.
	 */
	@Column( name = "description" , columnDefinition="varchar(4096)")
	@Index( name = "IDX_CustomType_description" ) 
	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}	
	
	/**
	 * type_id has no initial value, so it must be set before a save.
	 */
	@Column( name = "type_id" , nullable = false )
	@Index( name = "IDX_CustomType_type") 
	private Long type_id;
	public Long getType_id() {
		return type_id;
	}
	public void setType_id(Long type_id) {
		this.type_id = type_id;
	}	
		
	@Column( name = "action_id", nullable = false) 
	@Index( name = "IDX_CustomType_action") 
	private Long action_id;
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	
	@Column( name = "action_off_id", nullable = true) 
	@Index( name = "IDX_CustomType_action_off") 
	private Long action_off_id;
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}		
	
	/**
	 * The database default of 0 matches the field's initial value.
	 */
	@Column( columnDefinition="int default 0", nullable = false)
	@Index( name = "IDX_CustomType_pos_x")
	private int pos_x = 0;
	public int getPos_x() {
		return pos_x;
	}
	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}
	
	/**
	 * This has no initial value, so it stays null until set.
	 */
	@Index( name = "IDX_CustomType_task")
	private Long task_id;
	public Long getTask_id() {
		return task_id;
	}
	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}
	
	/**
	 * It starts at 1, so a new object saved without setLaboratory_id stores 1.
	 */
	@Index( name = "IDX_CustomType_laboratory")
	private Long laboratory_id = 1L; // default
	public Long getLaboratory_id() {
		return laboratory_id;
	}
	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	
	// --------------------- id etc ---------------------
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long customtype_id;

	/**
	 * The key is null until the database assigns it on insert.
	 */
	public Long getCustomtype_id() {
		return customtype_id;
	}
	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}


}
