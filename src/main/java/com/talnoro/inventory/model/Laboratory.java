/*
 * Maps a named laboratory in the INV_Laboratory table, which belongs to a division, with action_id
 * and action_off_id columns. Category and CollectionKit hold its id in their laboratory_id fields.
 * The class has plain accessors, and description is truncated on set.
 */
package com.talnoro.inventory.model;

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
@Table(name="INV_Laboratory")
public class Laboratory {
	
	@Index(name="IDX_Laboratory_name")
	private String name;
	
	@Column(name="description",columnDefinition="varchar(4096)")
	@Index(name="IDX_Laboratory_description")
	private String description;
	
    @Column(name="action_id",nullable=false)
    @Index(name="IDX_Laboratory_action")
    private Long action_id;
    
    @Column(name="action_off_id",nullable=true)
    @Index(name="IDX_Laboratory_action_off")
    private Long action_off_id;
    
    /**
     * Defaults to 1 when not set.
     */
    @Index(name="IDX_Laboratory_division")
    private Long division_id= 1L;
    
    /**
     * Generated by the database identity column on insert; null until then.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long laboratory_id;

	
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
		// Truncated to Constants.BASIC_VARCHAR_LONG_LENGTH through Util.setStringLength.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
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


	public Long getDivision_id() {
		return division_id;
	}


	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
	}


	public Long getLaboratory_id() {
		return laboratory_id;
	}


	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

}
