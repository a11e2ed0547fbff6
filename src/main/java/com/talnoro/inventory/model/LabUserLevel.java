/*
 * JPA entity for table INV_LabUserLevel, joining a laboratory, a user and a level by their ids,
 * together with two action ids. Every foreign key is a plain indexed Long column rather than a
 * mapped relation. Loading a row therefore loads no related entity, and queries must join the
 * other tables on these values themselves. The primary key comes from the database identity column
 * on insert.
 */
package com.talnoro.inventory.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Links one user to one laboratory at a level (1 manager, 2 member). laboratory_id, user_id,
 * level_id and action_id have no defaults and not-null columns, so all four must be set before
 * saving.
 */
@Entity
@Table(name = "INV_LabUserLevel")
public class LabUserLevel {

	// *******   foreign keys   ***********************************************

	@Column(name = "laboratory_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_laboratory")
	private Long laboratory_id;

	@Column(name = "user_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_user")
	private Long user_id;

	@Column(name = "level_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_level")
	private Long level_id;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_LabUserLevel_action")
	private Long action_id;

	/**
	 * The only nullable foreign key, so a row can be saved and kept while this stays unset.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_LabUserLevel_action_off")
	private Long action_off_id;

	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long labuserlevel_id;

	// *******  getters setters  **********************************************

	public LabUserLevel() {

	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getLevel_id() {
		return level_id;
	}

	public void setLevel_id(Long level_id) {
		this.level_id = level_id;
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

	/**
	 * Because of IDENTITY generation this is null on a new object until the row has been inserted.
	 */
	public Long getLabuserlevel_id() {
		return labuserlevel_id;
	}

	public void setLabuserlevel_id(Long labuserlevel_id) {
		this.labuserlevel_id = labuserlevel_id;
	}
}
