/*
 * JPA entity for table USE_ProcessRun: a named run of a process, with a comment, a termination
 * note, an assignment reference and action ids. The comment and termination setters shorten their
 * input to Constants.BASIC_VARCHAR_LONG_LENGTH, but the name setter stores its value as given. New
 * runs point at process_id 1 until another value is assigned. The database assigns processrun_id
 * on insert.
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
@Table(name = "USE_ProcessRun")
public class ProcessRun {

	/**
	 * Starts as an empty string so that a new run satisfies nullable = false before a name is set.
	 */
	@Column(name = "name", nullable = false)
	@Index(name = "IDX_ProcessRun_name")
	private String name = "";

	/**
	 * A non-null column that starts empty. Text passed through setComment is shortened to fit the
	 * varchar(4096) column.
	 */
	@Column(name = "comment", columnDefinition = "varchar(4096)", nullable = false)
	@Index(name = "IDX_ProcessRun_comment")
	private String comment = "";

	/**
	 * Nullable and initially unset, unlike comment, so a run can be stored without a termination
	 * note.
	 */
	@Column(name = "termination", columnDefinition = "varchar(4096)", nullable = true)
	@Index(name = "IDX_ProcessRun_termination")
	private String termination;

	// *******   foreign keys   ***********************************************

	@Column(name = "assignment_id", nullable = false)
	@Index(name = "IDX_ProcessRun_assignment")
	private Long assignment_id;
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_ProcessRun_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ProcessRun_action_off")
	private Long action_off_id;
	
	/**
	 * The Java default is 1 while the column allows null, so a run that is never linked to a
	 * process is still saved with process_id 1.
	 */
	@Column(name = "process_id", nullable = true)
	@Index(name = "IDX_ProcessRun_process_id")
	private Long process_id = 1L;
	
	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long processrun_id;

	// *******  getters setters  **********************************************

	public ProcessRun() {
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

	/**
	 * The length cap is applied here only; a value written directly to the field would bypass it.
	 */
	public void setComment(String comment) {
		this.comment = Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public String getTermination() {
		return termination;
	}

	/**
	 * Shortens the termination text with the same Util helper and the same limit as setComment.
	 */
	public void setTermination(String termination) {
		this.termination = Util.setStringLength(termination, Constants.BASIC_VARCHAR_LONG_LENGTH);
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

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}

	public Long getProcess_id() {
		return process_id;
	}
	
	public void setProcess_id(Long process_id) {
		this.process_id = process_id;
	}
	
	public Long getProcessrun_id() {
		return processrun_id;
	}

	public void setProcessrun_id(Long processrun_id) {
		this.processrun_id = processrun_id;
	}
}
