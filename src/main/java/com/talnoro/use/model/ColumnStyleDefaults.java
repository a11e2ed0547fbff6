/*
 * Maps one USE_ColumnStyleDefaults row through JPA, and Hibernate's @Index names a database index
 * on each lookup column except position. The class only carries values through getters and
 * setters, so any rule about which defaults belong together is kept by its callers.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * One default value offered for a custom column (ColumnStyle). A default is current while
 * action_off_id is null.
 */
@Entity
@Table(name = "USE_ColumnStyleDefaults")
public class ColumnStyleDefaults {

	/**
	 * This column is required and indexed, so all defaults of one ColumnStyle can be fetched by
	 * this id without scanning the table.
	 */
	@Column(name = "columnstyle_id", nullable = false)
	@Index(name = "IDX_ColumnStyleDefaults_columnstyle")
	private Long columnstyle_id;

	@Column(name = "value")
	@Index(name = "IDX_ColumnStyleDefaults_value")
	private String value;

	/**
	 * This is a primitive int, so a row saved without setPosition gets 0, and it can never be
	 * null.
	 */
	@Column(name = "position", nullable = false)
	private int position;

	/**
	 * This is the Action that created the default, and the row cannot be saved while it is null.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_ColumnStyleDefaults_action")
	private Long action_id;

	/**
	 * Setting this to an Action id ends the default while the row itself stays in the table.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ColumnStyleDefaults_action_off")
	private Long action_off_id;

	/**
	 * The database assigns the id on insert, so it stays null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long columnstyledefaults_id;

	public Long getColumnstyle_id() {
		return columnstyle_id;
	}

	public void setColumnstyle_id(Long columnstyle_id) {
		this.columnstyle_id = columnstyle_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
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

	public Long getColumnstyledefaults_id() {
		return columnstyledefaults_id;
	}

	public void setColumnstyledefaults_id(Long columnstyledefaults_id) {
		this.columnstyledefaults_id = columnstyledefaults_id;
	}
}
