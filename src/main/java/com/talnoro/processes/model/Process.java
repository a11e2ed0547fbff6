/*
 * JPA entity for table USE_Process: a named process with a description, action ids, a parallel
 * flag and a laboratory reference. The database generates process_id. The only setter that changes
 * its input is the description setter, which shortens long text.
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
@Table(name = "USE_Process")
public class Process {

	@Index(name ="IDX_Process_name")
	private String name;

	@Column(name = "description", columnDefinition="varchar(4096)")
	@Index(name = "IDX_Process_description")
	private String description;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Process_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Process_action_off")
	private Long action_off_id;

	/**
	 * Stored as a non-null int that starts at 0. The class puts no limit on its range, so any int
	 * value is accepted.
	 */
	@Column(name = "parallel", nullable = false)
	@Index(name = "IDX_Process_parallel")
	private int parallel = 0;	

	@Index(name = "IDX_Process_laboratory")	
	private Long laboratory_id = 1L;

	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long process_id;


	// *******  getters setters  **********************************************

	public Process() {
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
	 * Through Util, the description is capped at Constants.BASIC_VARCHAR_LONG_LENGTH characters
	 * before it is stored.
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

	public int getParallel() {
		return parallel;
	}
	
	public void setParallel(int parallel) {
		this.parallel = parallel;
	}
	
	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getProcess_id() {
		return process_id;
	}

	public void setProcess_id(Long process_id) {
		this.process_id = process_id;
	}
}
