/*
 * Maps one USE_Notification row through JPA, and each field is reached through a plain getter and
 * setter with no checks. Only action_id is declared non-null. Name, actiondate, count, division_id
 * and type_id lack a @Column with nullable=false, so JPA maps them as nullable columns named after
 * the fields.
 */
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
 * A notification (or one day of a sign-up) about an object. An ActionLog row links it to the
 * object; it is current while action_off_id is null.
 */
@Entity
@Table(name = "USE_Notification")
public class Notification {

	@Index(name = "IDX_Notification_name")
	private String name;

	/**
	 * The width is fixed at varchar(4096), but the setter passes text through unchanged, so any
	 * length limit rests on the database column.
	 */
	@Column(name = "notification", columnDefinition = "varchar(4096)")
	private String notification;

	/**
	 * This is stored as a full timestamp. Unlike Action.actiondate, it has no initial value, so it
	 * stays null until setActiondate is called.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Index(name = "IDX_Notification_actiondate")
	private Date actiondate;

	/**
	 * This is a boxed Long with no default, so an unset count is null rather than 0.
	 */
	private Long count;

	/**
	 * Defaults to 1 when no division is set.
	 */
	@Index(name = "IDX_Notification_division")
	private Long division_id = 1L;

	/**
	 * This is indexed but has no default, so it stays null until setType_id is called.
	 */
	@Index(name = "IDX_Notification_type")
	private Long type_id;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Notification_action")
	private Long action_id;

	/**
	 * This stays null while the notification is current. Setting it to an Action id ends the
	 * notification while the row stays in the table.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Notification_action_off")
	private Long action_off_id;

	/**
	 * The database assigns the id on insert, so it stays null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long notification_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public Date getActiondate() {
		return actiondate;
	}

	/**
	 * Keeps a reference to the given Date, so a later change made through the caller's reference
	 * also changes this field.
	 */
	public void setActiondate(Date actiondate) {
		this.actiondate = actiondate;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Long getDivision_id() {
		return division_id;
	}

	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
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

	public Long getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(Long notification_id) {
		this.notification_id = notification_id;
	}
}
