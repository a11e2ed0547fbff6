/*
 * Persists rows of USE_ActionType. Each row holds a required name, two optional indexed ids and a
 * key that the database generates.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_ActionType")
public class ActionType { 
	@Column( name = "name", nullable = false)
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * With IDENTITY the database assigns the key on insert, so the id stays null on a new object
	 * until it is persisted.
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long actiontype_id;
	public Long getActiontype_id() {
		return actiontype_id;
	}
	public void setActiontype_id(Long actiontypeId) {
		actiontype_id = actiontypeId;
	}

	/**
	 * This id is nullable and carries a Hibernate index, so lookups by it need not scan the table.
	 */
	@Column( name = "table_structure_id", nullable = true)
	@Index( name = "IDX_ActionType_table_structure") 
	private Long table_structure_id;
	public Long getTable_structure_id() {
		return table_structure_id;
	}
	public void setTable_structure_id(Long tableStructureId) {
		table_structure_id = tableStructureId;
	}

	/**
	 * This is indexed and nullable in the same way as table_structure_id.
	 */
	@Column( name = "table_parent_id", nullable = true)
	@Index( name = "IDX_ActionType_table_parent") 
	private Long table_parent_id;
	public Long getTable_parent_id() {
		return table_parent_id;
	}
	public void setTable_parent_id(Long tableParentId) {
		table_parent_id = tableParentId;
	}
	
	
}
