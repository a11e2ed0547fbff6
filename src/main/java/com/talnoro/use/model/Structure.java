/*
 * Holds a structure's generated id, a division id that starts at 0, an optional parent_id, a
 * required action id and an optional action_off id. The fields carry JPA and Hibernate
 * annotations, but the class itself is not annotated @Entity.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.Index;

public class Structure {
	
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long structure_id;
	public Long getStructure_id() {
		return structure_id;
	}
	public void setStructure_id(Long structureId) {
		structure_id = structureId;
	}
	
	/**
	 * This starts at 0, whereas Barcode's division_id starts at 1.
	 */
	@Index( name = "IDX_division")
	private Long division_id = 0L;
	public Long getDivision_id() {
		return division_id;
	}
	public void setDivision_id(Long divisionId) {
		division_id = divisionId;
	}

	/**
	 * parent_id may be null and is indexed for lookups by parent.
	 */
	@Column( name = "parent_id", nullable = true)
	@Index( name = "IDX_parent") 
	private Long parent_id;
	public Long getParent_id() {
		return parent_id;
	}
	public void setParent_id(Long parentId) {
		parent_id = parentId;
	}	
	

	/**
	 * action_id is declared NOT NULL, while action_off_id below may be null.
	 */
	@Column( name = "action_id", nullable = false) 
	@Index( name = "IDX_action") 
	private Long action_id;
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	
	
	@Column( name = "action_off_id", nullable = true) 
	@Index( name = "IDX_action_off") 
	private Long action_off_id;
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}
	
}
