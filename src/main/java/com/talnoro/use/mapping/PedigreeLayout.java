/*
 * A plain data holder for one animal and its parentage, with no persistence annotations. Each
 * instance carries ids, a name, a gender code and birth and death dates kept as strings. For each
 * parent it holds both a raw id and an optional linked object of this same class, so instances can
 * be chained into an ancestor tree of any depth. Nothing here keeps mother_id in step with mother,
 * or father_id with father, so callers must set each pair themselves.
 */
package com.talnoro.use.mapping;

public class PedigreeLayout {
	private Long animal_id;
	private Long species_id;
	private Long gender;
	private String name;
	private String some_id;
	private Long mother_id;
	private Long father_id;

	/**
	 * These point at other instances of this class. They stay null until set, so code that walks
	 * the tree must stop at a null parent.
	 */
	private PedigreeLayout mother; 
	private PedigreeLayout father; 
	/**
	 * Dates are held as free text; nothing here parses or checks their format.
	 */
	private String date_of_birth;
	private String date_of_death;

	public Long getAnimal_id() {
		return animal_id;
	}
	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
	}
	public Long getSpecies_id() {
		return species_id;
	}
	public void setSpecies_id(Long species_id) {
		this.species_id = species_id;
	}
	public Long getGender() {
		return gender;
	}
	public void setGender(Long gender) {
		this.gender = gender;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSome_id() {
		return some_id;
	}
	public void setSome_id(String some_id) {
		this.some_id = some_id;
	}
	public Long getMother_id() {
		return mother_id;
	}
	public void setMother_id(Long mother_id) {
		this.mother_id = mother_id;
	}
	public Long getFather_id() {
		return father_id;
	}
	public void setFather_id(Long father_id) {
		this.father_id = father_id;
	}
	public PedigreeLayout getMother() {
		return mother;
	}
	public void setMother(PedigreeLayout mother) {
		this.mother = mother;
	}
	public PedigreeLayout getFather() {
		return father;
	}
	public void setFather(PedigreeLayout father) {
		this.father = father;
	}
	public String getDate_of_birth() {
		return date_of_birth;
	}
	public void setDate_of_birth(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}
	public String getDate_of_death() {
		return date_of_death;
	}
	public void setDate_of_death(String date_of_death) {
		this.date_of_death = date_of_death;
	}

	
}
