/*
 * JPA entity for table USE_Task: a named task with a description, action ids, an integer x
 * position, an optional process reference and an optional custom type. The database assigns
 * task_id on insert. setDescription caps the description length; the other setters store values
 * unchanged.
 */
package com.talnoro.processes.model;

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
@Table(name = "USE_Task")
public class Task {

	@Index(name ="IDX_Task_name")
	private String name;

	@Column(name = "description", columnDefinition="varchar(4096)")
	@Index(name = "IDX_Task_description")
	private String description;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Task_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Task_action_off")
	private Long action_off_id;
	
	/**
	 * The Java initializer and the column's SQL default both give 0, so a new object and a row
	 * inserted without this column start at the same position.
	 */
	@Column(columnDefinition="int default 0", nullable = false)
	@Index(name = "IDX_Task_pos_x")
	private int pos_x = 0;	

	/**
	 * A nullable column, so a task can be stored without pointing to a process.
	 */
	@Column(name = "process_id", nullable = true)
	@Index(name = "IDX_Task_process")
	private Long process_id;

	/**
	 * Unlike Measurement and Experiment, this field has no default of 1, so a new task's
	 * customtype_id is null.
	 */
	@Column(name = "customtype_id", nullable = true)
	@Index(name = "IDX_Task_customtype")
	private Long customtype_id;
	
	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long task_id;

	// *******  getters setters  **********************************************

	public Task() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Long descriptions are shortened to Constants.BASIC_VARCHAR_LONG_LENGTH through Util before
	 * they are stored.
	 */
	public void setDescription(String description) {
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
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

	public int getPos_x() {
		return pos_x;
	}

	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}
	
	public Long getProcess_id() {
		return process_id;
	}

	public void setProcess_id(Long process_id) {
		this.process_id = process_id;
	}

	public Long getCustomtype_id() {
		return customtype_id;
	}

	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}
	
	/**
	 * Null until the database's identity column assigns a value on insert.
	 */
	public Long getTask_id() {
		return task_id;
	}

	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}
}
