/*
 * Persists a named set of search criteria as one row. The criteria cover species, strain, animal
 * and other text fields, cross type, generation, parent and litter ids, birth and death dates,
 * gender and laboratory. Criteria that are not set stay null, except breeding, which is a
 * primitive, and laboratory_id, which starts at 1. The row also keeps a required action_id and an
 * optional action_off_id. The list of SearchValue objects is held only in memory, so whoever needs
 * it must fill it through setSearchValues.
 */
package com.talnoro.use.model.meta;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_SearchQuery")
public class SearchQuery
{
	/**
	 * setName stores the string as given, so a name must already fit the varchar(4096) NOT NULL
	 * column when the row is saved.
	 */
	@Column(name = "name", columnDefinition = "varchar(4096)", nullable = false)
	@Index(name = "IDX_SearchQuery_name")
	private String name;
	
	// node 
	@Index(name = "IDX_SearchQuery_species")
	private Long species_id;	
	private String strain;
	private String animal;
	private String some_id;
	/**
	 * Unlike the object-typed fields, this can never be null; a new query starts with false.
	 */
	private boolean breeding;

	// other nodes
	private Long type_of_cross_id;
	private Long generation;

	// links
	private String pedigree_number;
	/**
	 * Three Long columns declared in one statement; each is null until it is set.
	 */
	private Long mother_id, father_id, litter_id;
	private Date date_of_birth, date_of_death;
	private Long gender;
	
	// laboratory
	@Index(name = "IDX_SearchQuery_laboratory")
	private Long laboratory_id = 1L;
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_SearchQuery_action")
	private Long action_id;
	
	/**
	 * Nullable, unlike action_id, so a saved query may have no value here.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_SearchQuery_action_off")
	private Long action_off_id;
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long searchquery_id;
	
	/**
	 * Because it is not persisted, this list is null on a SearchQuery loaded from the database
	 * until setSearchValues is called. setSearchValues keeps the reference it is given.
	 */
	@Transient // To not create column in the table!
	private List<SearchValue> searchValues;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getSpecies_id()
	{
		return species_id;
	}

	public void setSpecies_id(Long species_id)
	{
		this.species_id = species_id;
	}

	public String getStrain()
	{
		return strain;
	}

	public void setStrain(String strain)
	{
		this.strain = strain;
	}

	public String getAnimal()
	{
		return animal;
	}

	public void setAnimal(String animal)
	{
		this.animal = animal;
	}

	public String getSome_id()
	{
		return some_id;
	}

	public void setSome_id(String some_id)
	{
		this.some_id = some_id;
	}

	public boolean isBreeding()
	{
		return breeding;
	}

	public void setBreeding(boolean breeding)
	{
		this.breeding = breeding;
	}

	public Long getType_of_cross_id()
	{
		return type_of_cross_id;
	}

	public void setType_of_cross_id(Long type_of_cross_id)
	{
		this.type_of_cross_id = type_of_cross_id;
	}

	public Long getGeneration()
	{
		return generation;
	}

	public void setGeneration(Long generation)
	{
		this.generation = generation;
	}

	public String getPedigree_number()
	{
		return pedigree_number;
	}

	public void setPedigree_number(String pedigree_number)
	{
		this.pedigree_number = pedigree_number;
	}

	public Long getMother_id()
	{
		return mother_id;
	}

	public void setMother_id(Long mother_id)
	{
		this.mother_id = mother_id;
	}

	public Long getFather_id()
	{
		return father_id;
	}

	public void setFather_id(Long father_id)
	{
		this.father_id = father_id;
	}

	public Long getLitter_id()
	{
		return litter_id;
	}

	public void setLitter_id(Long litter_id)
	{
		this.litter_id = litter_id;
	}

	public Date getDate_of_birth()
	{
		return date_of_birth;
	}

	public void setDate_of_birth(Date date_of_birth)
	{
		this.date_of_birth = date_of_birth;
	}

	public Date getDate_of_death()
	{
		return date_of_death;
	}

	public void setDate_of_death(Date date_of_death)
	{
		this.date_of_death = date_of_death;
	}

	public Long getGender()
	{
		return gender;
	}

	public void setGender(Long gender)
	{
		this.gender = gender;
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

	/**
	 * Null until the row has been inserted, because the database generates this id.
	 */
	public Long getSearchquery_id() {
		return searchquery_id;
	}

	public void setSearchquery_id(Long searchquery_id) {
		this.searchquery_id = searchquery_id;
	}

	public List<SearchValue> getSearchValues() {
		return searchValues;
	}

	public void setSearchValues(List<SearchValue> searchValues) {
		this.searchValues = searchValues;
	}
}
