/*
 * Maps one row of USE_TaskRun, linking a task run to a claim, an action, an optional second action
 * reference, a task and a process run by their numeric ids. Every link is a bare Long rather than
 * an entity reference, and the class holds no logic beyond getters and setters.
 */
package com.talnoro.processes.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="USE_TaskRun")
public class TaskRun 
{
	@Column(name="claim_id", nullable=true)
    @Index(name="IDX_TaskRun_claim")
	private Long				claim_id;
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_TaskRun_action")
	private Long				action_id;
	@Column(name="action_off_id", nullable=true)
    @Index(name="IDX_TaskRun_action_off")
	private Long				action_off_id;

	/**
	 * This field and processrun_id start at 1 rather than null, so a row saved without calling
	 * their setters still stores 1 in both columns.
	 */
	@Column(name="task_id", nullable=true)
    @Index(name="task")
	private Long				task_id = 1L;
	@Column(name="processrun_id", nullable=true)
    @Index(name="IDX_TaskRun_processrun")
	private Long				processrun_id = 1L;

	/**
	 * Filled in by the database on insert, so it reads null until the entity has been persisted.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long				taskrun_id; 
	
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getClaim_id() {
		return claim_id;
	}
	public void setClaim_id(Long claim_id) {
		this.claim_id = claim_id;
	}
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}
	public Long getTask_id() {
		return task_id;
	}
	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}
	public Long getProcessrun_id() {
		return processrun_id;
	}
	public void setProcessrun_id(Long processrun_id) {
		this.processrun_id = processrun_id;
	}
	public Long getTaskrun_id() {
		return taskrun_id;
	}
	public void setTaskrun_id(Long taskrun_id) {
		this.taskrun_id = taskrun_id;
	} 
	
	
}
