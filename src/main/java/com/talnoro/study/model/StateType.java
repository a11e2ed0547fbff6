/*
 * Maps one row of HGP_StateType: a named kind of state with help text, a boolean flag, a species
 * id and a laboratory id that starts at 1. State rows refer to it through state_type_id. Every
 * member is a plain field accessor.
 */
package com.talnoro.study.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="HGP_StateType")
public class StateType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long state_type_id;

	/**
	 * A primitive boolean, so it cannot hold null in memory and is false on new instances.
	 */
	@Index(name="IDX_StateType_type")
	private boolean type = false;

	@Index(name="IDX_StateType_name")
	private String name;

	@Index(name="IDX_StateType_help")
	private String help;

	@Index(name="IDX_StateType_laboratory")
	private Long laboratory_id=1L; //TODO: the laboratory needs to be selectable

	@Index(name="IDX_StateType_species")
	private Long species_id;

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getSpecies_id() {
		return species_id;
	}

	public void setSpecies_id(Long species_id) {
		this.species_id = species_id;
	}

	public Long getState_type_id()
	{
		return state_type_id;
	}

	public void setState_type_id(Long state_type_id)
	{
		this.state_type_id = state_type_id;
	}

}
