/*
 * Stores snapshots of a Laboratory's name and description in INV_HLaboratory, keyed by a
 * database-generated hlaboratory_id and linked to both the laboratory and an action. The copying
 * constructor fills laboratory_id but not action_id, so the caller sets action_id before
 * persisting. Both are non-null columns.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Laboratory;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HLaboratory")
public class HLaboratory {

	@Index(name="IDX_HLaboratory_name")
	private String name;
	@Column(name="description",columnDefinition="varchar(4096)")
	@Index(name="IDX_HLaboratory_description")
	private String description;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HLaboratory_action")
	private Long action_id;
	@Column(name="laboratory_id",nullable=false)
	@Index(name="IDX_HLaboratory_laboratory")
	private Long laboratory_id;
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hlaboratory_id;
	
	public HLaboratory() {
	}

	/**
	 * Fields are assigned directly, so description does not go through setDescription and its
	 * Util.setStringLength call. A null laboratory throws on the first getter.
	 */
	public HLaboratory(Laboratory laboratory) {
		this.name=laboratory.getName();
		this.description=laboratory.getDescription();
		this.laboratory_id=laboratory.getLaboratory_id();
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
	public void setDescription(String description) {
		// Name is stored as given; only description goes through this call with
		// BASIC_VARCHAR_LONG_LENGTH.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getLaboratory_id() {
		return laboratory_id;
	}
	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}
	public Long getHlaboratory_id() {
		return hlaboratory_id;
	}
	public void setHlaboratory_id(Long hlaboratory_id) {
		this.hlaboratory_id = hlaboratory_id;
	}

}
