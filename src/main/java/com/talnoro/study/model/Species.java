/*
 * Maps one row of HGP_Species: a species name, a long comment, four numeric breeding parameters,
 * and ids for a task, a laboratory and two actions. populate copies the name and the breeding
 * parameters from another instance onto this one. New instances start with laboratory_id set to 1.
 */
package com.talnoro.study.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="HGP_Species")
public class Species {

	/**
	 * Generated by the database when the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long species_id;

	/**
	 * JPA needs this no-argument constructor to create instances for loaded rows.
	 */
	public Species()
	{
	}

	/**
	 * Besides the ids, comment is not copied, so an edit applied through this method cannot change
	 * it. A null a_rec throws NullPointerException.
	 */
	public void populate(Species a_rec)
	{
		name = a_rec.name;
		breedingAge = a_rec.breedingAge;
		estrousCycle = a_rec.estrousCycle;
		gestation = a_rec.gestation;
		weaningAge = a_rec.weaningAge;
	}
	
	@Index(name="IDX_Species_name")
	private String name;

	@Index(name="IDX_Species_comment")
	@Column(name="comment", columnDefinition="varchar(4096)")
	private String comment;

	private Long breedingAge;

	private Long estrousCycle;

	private Long gestation;

	private Long weaningAge;
	
	@Index(name="IDX_Species_task")
	private Long task_id;

	/**
	 * The value is set at construction; with field access, JPA overwrites it with the stored value
	 * when a row is loaded.
	 */
	@Index(name="IDX_Species_laboratory")
	private Long laboratory_id=1L; //TODO: the laboratory needs to be selectable

	@Index(name="IDX_Species_action")
	@Column(name="action_id", nullable = false)
	private Long action_id; 

	@Index(name="IDX_Species_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public Long getBreedingAge()
	{
		return breedingAge;
	}

	public void setBreedingAge(Long breedingAge)
	{
		this.breedingAge = breedingAge;
	}

	public Long getEstrousCycle()
	{
		return estrousCycle;
	}

	public void setEstrousCycle(Long estrousCycle)
	{
		this.estrousCycle = estrousCycle;
	}

	public Long getGestation()
	{
		return gestation;
	}

	public void setGestation(Long gestation)
	{
		this.gestation = gestation;
	}

	public Long getWeaningAge()
	{
		return weaningAge;
	}

	public void setWeaningAge(Long weaningAge)
	{
		this.weaningAge = weaningAge;
	}

	public Long getTask_id()
	{
		return task_id;
	}

	public void setTask_id(Long task_id)
	{
		this.task_id = task_id;
	}

	public Long getLaboratory_id()
	{
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id)
	{
		this.laboratory_id = laboratory_id;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getAction_off_id()
	{
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id)
	{
		this.action_off_id = action_off_id;
	}

	public Long getSpecies_id()
	{
		return species_id;
	}

	public void setSpecies_id(Long species_id)
	{
		this.species_id = species_id;
	}
}
