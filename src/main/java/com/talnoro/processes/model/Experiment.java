/*
 * JPA entity for table USE_Experiment. It holds an experiment's name, comment, start and end
 * dates, and foreign keys such as the assignment and action ids. Each date is stored as a
 * java.util.Date but has two accessors: a bare method returns the raw Date, and the get method
 * formats it as a string through Util. Each date has two setters. One takes a Date. The other
 * takes a String, tries Util's main date parser first, and falls back to its XLS parser. Because
 * @Id sits on a field, JPA reads and writes the fields directly, so these accessor conversions
 * never affect what is stored.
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
@Table(name = "USE_Experiment")
public class Experiment {

	/**
	 * The empty-string initializer keeps a new object consistent with nullable = false until a
	 * name is assigned.
	 */
	@Column(name = "name", nullable = false)
	@Index(name = "IDX_Experiment_name")
	private String name = "";

	@Column(name = "comment", columnDefinition = "varchar(4096)", nullable = false)
	@Index(name = "IDX_Experiment_comment")
	private String comment = "";

	@Index(name = "IDX_Experiment_start_date")
	private Date start_date;
	
	@Index(name = "IDX_Experiment_end_date")
	private Date end_date;
	
	// *******   foreign keys   ***********************************************
	
	@Column(name = "assignment_id", nullable = false)
	@Index(name = "IDX_Experiment_assignment")
	private Long assignment_id;
	
	/**
	 * Priority is a required column, yet it starts null, so it must be set before the object is
	 * persisted.
	 */
	@Column(name = "priority", nullable = false)
	@Index(name = "IDX_Experiment_priority")
	private Long priority;
		
	@Column(name = "termination", columnDefinition = "varchar(4096)", nullable = true)
	@Index(name = "IDX_Experiment_termination")
	private String termination;
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Experiment_action")
	private Long action_id;	

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Experiment_action_off")
	private Long action_off_id;	

	/**
	 * New objects start with customtype_id 1; the column itself still allows null when it is set
	 * to null explicitly.
	 */
	@Column(name = "customtype_id", nullable = true)
	@Index(name = "IDX_Experiment_customtype_id")
	private Long customtype_id = 1L;
	
	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long experiment_id;

	// *******  getters setters  **********************************************

	public Experiment() {
		
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns the stored Date unchanged. The name does not follow the get prefix, so bean-style
	 * tools see only the formatted string getter below.
	 */
	public Date start_date() {
		return this.start_date;
	}
	
	/**
	 * Returns null for an unset date; otherwise the date is formatted as text by
	 * Util.setSimpleDateFormat.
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
	 * If the main format throws, the XLS format is tried. If that also throws, the exception
	 * propagates before the assignment, so start_date keeps its previous value.
	 */
	public void setStart_date(String start_date) throws Exception {
		try {
			 this.start_date = Util.setSimpleDateFormat(start_date);
		} catch (Exception e) {
			 this.start_date = Util.setSimpleDateFormat_XLS(start_date);
		}
	}

	public Date end_date() {
		return this.end_date;
	}
	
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
	 * Same two-step parse as setStart_date(String); if both parsers fail, end_date is left
	 * unchanged.
	 */
	public void setEnd_date(String end_date) throws Exception {
		try {
			this.end_date = Util.setSimpleDateFormat(end_date);
		} catch (Exception e) {
			this.end_date = Util.setSimpleDateFormat_XLS(end_date);
		}
	}
	
	public Long getAssignment_id() {
		return assignment_id;
	}

	public void setAssignment_id(Long assignment_id) {
		this.assignment_id = assignment_id;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}
	
	public String getTermination() {
		return termination;
	}

	public void setTermination(String termination) {
		this.termination = termination;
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

	public Long getCustomtype_id() {
		return customtype_id;
	}

	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}
	
	public Long getExperiment_id() {
		return experiment_id;
	}

	public void setExperiment_id(Long experiment_id) {
		this.experiment_id = experiment_id;
	}
}
