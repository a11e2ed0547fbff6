/*
 * JPA entity for table USE_Measurement: a named measurement with a description and x/y axis
 * labels, tied to an experiment and an animal and carrying action ids. populate copies only the
 * descriptive fields from another instance and leaves the identifiers and foreign keys of this
 * object as they are. Only the description setter shortens its input; the other setters store
 * values as given.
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
@Table(name = "USE_Measurement")
public class Measurement {

	@Column(name = "name", nullable = false)
	@Index(name = "IDX_Measurement_name")
	private String name;

	@Column(name = "description", columnDefinition="varchar(4096)")
	@Index(name = "IDX_Measurement_description")
	private String description;

	private String xaxis;

	private String yaxis;
	
	// *******   foreign keys   ***********************************************
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Measurement_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Measurement_action_off")
	private Long action_off_id;

	@Column(name = "experiment_id", nullable = false)
	@Index(name = "IDX_Measurement_experiment")
	private Long experiment_id;

	@Column(name = "animal_id", nullable = false)
	@Index(name = "IDX_Measurement_animal")
	private Long animal_id;	
	
	/**
	 * Defaults to 1 on new objects, although the column itself accepts null.
	 */
	@Column(name = "customtype_id", nullable = true)
	@Index(name = "IDX_Measurement_customtype_id")
	private Long customtype_id = 1L;

	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long measurement_id;

	// *******  getters setters  **********************************************

	public Measurement() {
	}
	
	/**
	 * Copies name, description and both axis labels straight into the fields. This skips
	 * setDescription's shortening, so a description that was not shortened on the source stays
	 * that way here. A null argument throws NullPointerException on the first getter call.
	 */
	public void populate(Measurement object) {
		this.name = object.getName();
		this.description = object.getDescription();
		this.xaxis = object.getXaxis();
		this.yaxis = object.getYaxis();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Shortens the text to Constants.BASIC_VARCHAR_LONG_LENGTH through Util before storing it,
	 * keeping the value within a bound meant for the varchar(4096) column.
	 */
	public void setDescription(String description) {
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public String getXaxis() {
		return xaxis;
	}

	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}

	public String getYaxis() {
		return yaxis;
	}

	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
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
	
	public Long getExperiment_id() {
		return experiment_id;
	}

	public void setExperiment_id(Long experiment_id) {
		this.experiment_id = experiment_id;
	}

	public Long getAnimal_id() {
		return animal_id;
	}

	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
	}
	
	public Long getCustomtype_id() {
		return customtype_id;
	}

	public void setCustomtype_id(Long customtype_id) {
		this.customtype_id = customtype_id;
	}
	
	public Long getMeasurement_id() {
		return measurement_id;
	}

	public void setMeasurement_id(Long measurement_id) {
		this.measurement_id = measurement_id;
	}
}
