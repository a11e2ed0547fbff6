/*
 * Records a history copy of a Process in USE_HProcess, holding its name, description, parallel
 * flag and process id, along with an action id and a generated key. The constructor that takes a
 * Process copies the values once. After that, the row changes through its setters.
 */
package com.talnoro.processes.model.history;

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
@Table(name="USE_HProcess")
public class HProcess 
{
	public HProcess()
	{
		
	}
	
	/**
	 * The Process type is written out in full to keep it apart from java.lang.Process, which Java
	 * imports automatically. action_id is not copied and stays null until setAction_id runs, even
	 * though its column is not nullable.
	 */
	public HProcess(com.talnoro.processes.model.Process process)
	{
		this.name = process.getName();
		this.description = process.getDescription();
		this.parallel = process.getParallel(); 
		this.process_id = process.getProcess_id();
	}
	
	@Index(name="IDX_HProcess_name")
	private String			name;
	
	@Column(name="description", columnDefinition="varchar(4096)")
    @Index(name="IDX_HProcess_description")
	private String			description;

// Action (present potentially parent) Links
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HProcess_action")
	private Long			action_id;


	/**
	 * A primitive defaulting to 0, so unlike the Long fields it can never be null.
	 */
	@Column(name="parallel", nullable=false)
    @Index(name="IDX_HProcess_parallel")
	private int				parallel = 0;

	// Process (parent) Links
	@Column(name="process_id", nullable=false)
    @Index(name="IDX_HProcess_process")
	private Long			process_id;
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long			hprocess_id;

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
	 * Passes the text through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH; the
	 * copying constructor assigns description without this step.
	 */
	public void setDescription(String description) 
	{
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	
	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	
	public int getParallel() {
		return parallel;
	}

	public void setParallel(int parallel) {
		this.parallel = parallel;
	}

	public Long getProcess_id() {
		return process_id;
	}

	public void setProcess_id(Long process_id) {
		this.process_id = process_id;
	}
	public Long getHprocess_id() {
		return hprocess_id;
	}
	public void setHprocess_id(Long hprocess_id) {
		this.hprocess_id = hprocess_id;
	}
}
