/*
 * ActionLog is a JPA entity mapped to USE_ActionLog that stores one typed link between two ids.
 * Its lifetime is bounded by two actions: action_id when it was made, and action_off_id once it is
 * retired. All ids are plain Long columns without JPA relationships, so loading a link never loads
 * the linked objects, and changes to those objects never cascade here.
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
 * Link between two objects (structure_id and parent_id), typed by actiontype_id. The ids point at
 * different tables depending on the type. A link is current while action_off_id is null.
 */
@Entity
@Table(name = "USE_ActionLog")
public class ActionLog {

	/**
	 * Required. The table it points into depends on actiontype_id, so it can only be read
	 * correctly together with that type.
	 */
	@Column(name = "structure_id", nullable = false)
	@Index(name = "IDX_ActionLog_structure")
	private Long structure_id;

	/**
	 * Required, and read the same way as structure_id, through actiontype_id.
	 */
	@Column(name = "parent_id", nullable = false)
	@Index(name = "IDX_ActionLog_parent")
	private Long parent_id;

	/**
	 * Required. The type decides which tables structure_id and parent_id refer to.
	 */
	@Column(name = "actiontype_id", nullable = false)
	@Index(name = "IDX_ActionLog_actiontype")
	private Long actiontype_id;

	/**
	 * Read only by raw SQL (al.active=1). Every row is written with 1.
	 */
	@Column(name = "active", nullable = false)
	private int active = 1;

	/**
	 * Required on insert. It names the action that created the link.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_ActionLog_action")
	private Long action_id;

	/**
	 * Stays null while the link is current. Setting it to an action id retires the link without
	 * deleting the row.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ActionLog_action_off")
	private Long action_off_id;

	/**
	 * The database assigns the id on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long actionlog_id;

	public Long getStructure_id() {
		return structure_id;
	}

	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Long getActiontype_id() {
		return actiontype_id;
	}

	public void setActiontype_id(Long actiontype_id) {
		this.actiontype_id = actiontype_id;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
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

	public Long getActionlog_id() {
		return actionlog_id;
	}

	public void setActionlog_id(Long actionlog_id) {
		this.actionlog_id = actionlog_id;
	}
}
