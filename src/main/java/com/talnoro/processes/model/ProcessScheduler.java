/*
 * JPA entity for table USE_ProcessScheduler: a schedule entry that ties a process to a structure
 * and a type. It holds a start date and time, a duration, a start age, a continue_every value and
 * an end date. The two dates use the same pattern as Experiment: a bare method returns the raw
 * Date, the get method returns a formatted string or null, and the String setter tries Util's main
 * parser before its XLS parser. The database generates processScheduler_id.
 */
package com.talnoro.processes.model;

import com.talnoro.base.Util;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_ProcessScheduler")
public class ProcessScheduler {
	
	@Index(name = "IDX_ProcessScheduler_start_date")
	private Date start_date;

	/**
	 * Start time is kept as free text; this class does not parse or validate it.
	 */
	@Index(name = "IDX_ProcessScheduler_start_time")
	private String start_time;
	
	/**
	 * Integer instead of int, so an unset duration stays null rather than 0.
	 */
	@Index(name = "IDX_ProcessScheduler_start_duration")
	private Integer duration;

	/**
	 * Both start_age and continue_every are nullable Long values that are stored exactly as given.
	 */
	@Index(name = "IDX_ProcessScheduler_start_age")
	private Long start_age;
	
	@Index(name = "IDX_ProcessScheduler_continue_every")
	private Long continue_every;
	
	@Index(name = "IDX_ProcessScheduler_end_date")
	private Date end_date;
	
	// *******   foreign keys   ***********************************************

	@Column(name = "process_id", nullable = false)
	@Index(name = "IDX_ProcessScheduler_process")
	private Long process_id;
	
	/**
	 * A required structure reference: it starts null, so it must be set before the row is
	 * inserted.
	 */
	@Column(name = "structure_id", nullable = false)
	@Index(name = "IDX_ProcessScheduler_structure")
	private Long structure_id;
	
	/**
	 * type_id is also required and starts null.
	 */
	@Column(name = "type_id", nullable = false)
	@Index(name = "IDX_ProcessScheduler_type")
	private Long type_id;
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_ProcessScheduler_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ProcessScheduler_action_off")
	private Long action_off_id;

	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long processScheduler_id;

	// *******  getters setters  **********************************************

	public ProcessScheduler() {
	}
	
	/**
	 * Returns the raw Date; this method name does not fit the getter naming pattern, so bean
	 * tooling sees only the String form.
	 */
	public Date start_date() {
		return this.start_date;
	}

	/**
	 * Returns the date as text through Util.setSimpleDateFormat, or null when no date is set.
	 */
	public String getStart_date() {
		if ( this.start_date==null ) {
			return null;
		} else {
			return Util.setSimpleDateFormat(this.start_date);
		}
	}
	
	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}

	/**
	 * The main format is tried first. Only an exception from it triggers the XLS parse. If the XLS
	 * parse fails too, its exception reaches the caller and start_date stays as it was.
	 */
	public void setStart_date(String start_date) throws Exception {
		try {
			this.start_date = Util.setSimpleDateFormat(start_date);
		} catch (Exception e) {
			this.start_date = Util.setSimpleDateFormat_XLS(start_date);
		}
	}
	
	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Long getStart_age() {
		return start_age;
	}

	public void setStart_age(Long start_age) {
		this.start_age = start_age;
	}

	public Long getContinue_every() {
		return continue_every;
	}

	public void setContinue_every(Long continue_every) {
		this.continue_every = continue_every;
	}

	/**
	 * Returns the raw end Date, which may be null.
	 */
	public Date end_date() {
		return this.end_date;
	}

	/**
	 * Formats the end date the same way as getStart_date and also returns null for an unset date.
	 */
	public String getEnd_date() {
		if ( this.end_date==null ) {
			return null;
		} else {
			return Util.setSimpleDateFormat(this.end_date);
		}
	}
	
	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}

	/**
	 * Uses the same fallback order as setStart_date(String); if both parsers fail, end_date is
	 * left unchanged.
	 */
	public void setEnd_date(String end_date) throws Exception {
		try {
			this.end_date = Util.setSimpleDateFormat(end_date);
		} catch (Exception e) {
			this.end_date = Util.setSimpleDateFormat_XLS(end_date);
		}
	}
	
	public Long getProcess_id() {
		return process_id;
	}

	public void setProcess_id(Long process_id) {
		this.process_id = process_id;
	}

	public Long getStructure_id() {
		return structure_id;
	}

	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}
	
	public Long getType_id() {
		return type_id;
	}

	public void setType_id(Long type_id) {
		this.type_id = type_id;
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
	
	public Long getProcessScheduler_id() {
		return processScheduler_id;
	}

	public void setProcessScheduler_id(Long processScheduler_id) {
		this.processScheduler_id = processScheduler_id;
	}
}
