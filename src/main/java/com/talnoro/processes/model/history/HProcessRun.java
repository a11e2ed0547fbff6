/*
 * Saves a history copy of a ProcessRun in USE_HProcessRun: its name, comment, assignment id and
 * process-run id, plus an action id and a generated key of its own. The constructor that takes a
 * ProcessRun copies those four values. action_id must be set separately before the row is saved,
 * because its column is not nullable.
 */
package com.talnoro.processes.model.history;

import com.talnoro.processes.model.ProcessRun;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="USE_HProcessRun")
public class HProcessRun 
{
	public HProcessRun()
	{
		
	}
	public HProcessRun(ProcessRun processRun)
	{
		this.name = processRun.getName();
		this.comment = processRun.getComment();
		this.assignment_id = processRun.getAssignment_id();
		this.processrun_id = processRun.getProcessrun_id();
	}
	
	/**
	 * name and comment default to empty strings, so a new object already meets their not-null
	 * columns.
	 */
	@Column(name="name", nullable=false)
    @Index(name="IDX_HProcessRun_name")
	private String			name = "";
	
	@Column(name="comment", columnDefinition = "varchar(4096)", nullable=false)
    @Index(name="IDX_HProcessRun_comment")
	private String			comment = "";
	
	@Column(name="assignment_id", nullable=false)
    @Index(name="IDX_HProcessRun_assignment")
	private Long			assignment_id;
	
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HProcessRun_action")
	private Long			action_id;

	/**
	 * Starts at 1, and the copying constructor replaces it with the source's id; only objects
	 * built with the no-argument constructor keep the 1.
	 */
	@Column(name="processrun_id", nullable=false)
    @Index(name="IDX_HProcessRun_processrun_id")
	private Long			processrun_id = 1L;
	
	/**
	 * Assigned by the database on insert, so it is null on a new object.
	 */
	@Id @GeneratedValue (strategy=GenerationType.IDENTITY)
	private Long			hprocessrun_id;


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
	public Long getAssignment_id() {
		return assignment_id;
	}

	public void setAssignment_id(Long assignment_id) {
		this.assignment_id = assignment_id;
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Long getProcessrun_id() {
		return processrun_id;
	}

	public void setProcessrun_id(Long processrun_id) {
		this.processrun_id = processrun_id;
	}

	public Long getHprocessrun_id() {
		return hprocessrun_id;
	}

	public void setHprocessrun_id(Long hprocessrun_id) {
		this.hprocessrun_id = hprocessrun_id;
	}
	


}
