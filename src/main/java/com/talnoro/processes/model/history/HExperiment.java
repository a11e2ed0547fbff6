/*
 * Stores a snapshot of an Experiment as a history row in USE_HExperiment, with its own generated
 * key. The experiment's id is copied into experiment_id, so many snapshots can point back at one
 * experiment. The copying constructor reads values from the live Experiment once, at construction.
 */
package com.talnoro.processes.model.history;

import com.talnoro.processes.model.Experiment;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="USE_HExperiment")
public class HExperiment 
{
	/**
	 * No-argument constructor used by JPA. name and comment start as empty strings and
	 * customtype_id starts at 1; every other field stays null.
	 */
	public HExperiment()
	{
		
	}
	/**
	 * Copies name, comment, both dates, priority, assignment, custom type and experiment id,
	 * reading the dates through start_date() and end_date() on the Experiment. termination and
	 * action_id are not copied and stay null until their setters run, and action_id's column is
	 * not nullable.
	 */
	public HExperiment(Experiment experiment)
	{
		this.name = experiment.getName();
		this.comment = experiment.getComment();
		this.start_date = experiment.start_date();
		this.priority = experiment.getPriority();
		this.end_date = experiment.end_date();
		this.assignment_id = experiment.getAssignment_id();
		this.customtype_id = experiment.getCustomtype_id();
		this.experiment_id = experiment.getExperiment_id();
		
	}
	@Column(name="name", nullable=false)
    @Index(name="IDX_HExperiment_name")
	private String			name = "";
	
	/**
	 * Declared nullable=false with an empty-string default, so an untouched comment is saved as an
	 * empty string; passing null to setComment removes that protection.
	 */
	@Column(name="comment", columnDefinition = "varchar(4096)", nullable=false)
    @Index(name="IDX_HExperiment_comment")
	private String			comment = "";
	
	@Index(name="IDX_HExperiment_start_date")
	private Date			start_date;

	@Index(name="IDX_HExperiment_end_date")
	private Date			end_date;

	@Column(name="assignment_id", nullable=false)
    @Index(name="IDX_HExperiment_assignment")
	private Long			assignment_id;
	
	@Column(name="priority", nullable=false)
    @Index(name="IDX_HExperiment_priority")
	private Long			priority;
	
	@Column(name="termination", columnDefinition = "varchar(4096)", nullable=true)
    @Index(name="IDX_HExperiment_termination")
	private String			termination;

	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HExperiment_action")
	private Long			action_id;

	// Process (parent) Links
	@Column(name="process_id", nullable=true)
    @Index(name="IDX_HExperiment_customtype_id")
	private Long 			customtype_id = 1L;

	/**
	 * Id of the source Experiment; unlike hexperiment_id, it repeats across snapshots of the same
	 * experiment.
	 */
	@Index(name="IDX_HExperiment_experiment_id")
	private Long 			experiment_id;
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long			hexperiment_id;
	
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
	public Date getStart_date() {
		return start_date;
	}
	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}
	public Date getEnd_date() {
		return end_date;
	}
	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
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
	public Long getHexperiment_id() {
		return hexperiment_id;
	}
	public void setHexperiment_id(Long hexperiment_id) {
		this.hexperiment_id = hexperiment_id;
	}
}
