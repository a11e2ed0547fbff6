package com.talnoro.use.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Index;

/**
 * One user operation: who did it (user_id), what it was (actionname_id, a USE_ActionName row) and
 * when. Other rows point at it through action_id and action_off_id.
 */
@Entity
@Table(name = "USE_Action")
public class Action {

	@Column(name = "user_id", nullable = false)
	@Index(name = "IDX_Action_user")
	private Long user_id;

	@Column(name = "actionname_id", nullable = false)
	@Index(name = "IDX_Action_actionname")
	private Long actionname_id;

	/**
	 * Set when the object is created, so it holds the time of the operation.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "actiondate", nullable = false)
	@Index(name = "IDX_Action_actiondate")
	private Date actiondate = new Date();

	/**
	 * The database assigns the id on insert, so it stays null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long action_id;

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getActionname_id() {
		return actionname_id;
	}

	public void setActionname_id(Long actionname_id) {
		this.actionname_id = actionname_id;
	}

	public Date getActiondate() {
		return actiondate;
	}

	public void setActiondate(Date actiondate) {
		this.actiondate = actiondate;
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
}
