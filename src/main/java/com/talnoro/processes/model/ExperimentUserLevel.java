/*
 * JPA entity for table USE_ExperimentUserLevel: each row links one experiment to one user at one
 * level and records the action ids for that link. It is a plain data holder with no logic of its
 * own. The database assigns experimentuserlevel_id on insert.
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
@Table(name = "USE_ExperimentUserLevel")
public class ExperimentUserLevel {
	
	
	// *******   foreign keys   ***********************************************

	@Column(name = "experiment_id", nullable = false)
	@Index(name = "IDX_ExperimentUserLevel_experiment")
	private Long experiment_id;

	/**
	 * Required reference to the user. Together with experiment_id and level_id, it makes up what a
	 * row records, and each of these columns has its own index.
	 */
	@Column(name = "user_id", nullable = false)
	@Index(name = "IDX_ExperimentUserLevel_user")
	private Long user_id;

	/**
	 * Required level reference. Nothing in this class stops the same experiment and user from
	 * having several rows with different levels.
	 */
	@Column(name = "level_id", nullable = false)
	@Index(name = "IDX_ExperimentUserLevel_level")
	private Long level_id;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_ExperimentUserLevel_action")
	private Long action_id;

	/**
	 * The only nullable foreign key in this entity, so a row can exist without an action_off_id.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_ExperimentUserLevel_action_off")
	private Long action_off_id;	

	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long experimentuserlevel_id;

	// *******  getters setters  **********************************************

	public ExperimentUserLevel() {
		
	}
	
	public Long getExperiment_id() {
		return experiment_id;
	}

	public void setExperiment_id(Long experiment_id) {
		this.experiment_id = experiment_id;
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
	 * Null until the row is inserted; after that it holds the identity value generated by the
	 * database.
	 */
	public Long getExperimentuserlevel_id() {
		return experimentuserlevel_id;
	}

	public void setExperimentuserlevel_id(Long experimentuserlevel_id) {
		this.experimentuserlevel_id = experimentuserlevel_id;
	}
}
