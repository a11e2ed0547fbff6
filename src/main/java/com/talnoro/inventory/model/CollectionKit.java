/*
 * Maps a named kit in the INV_CollectionKit table, tied to a category type and a laboratory, with
 * action_id and action_off_id columns. Collection rows point at a kit through collectionkit_id.
 * The class holds accessors only, and description is truncated on set.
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
@Table(name="INV_CollectionKit")
public class CollectionKit {
	
	@Index(name="IDX_CollectionKit_name")
	private String name;
	
    @Column(name="description",columnDefinition="varchar(4096)",nullable=true)
    @Index(name="IDX_CollectionKit_description")
    private String description;
    
    /**
     * Not nullable and without a default, so it must be set before the kit is persisted, unlike
     * Category's field of the same name, which starts at 1.
     */
    @Column(name="category_type_id",nullable=false)
    @Index(name="IDX_CollectionKit_category_type")
    private Long category_type_id;
    
    @Column(name="action_id",nullable=false)
    @Index(name="IDX_CollectionKit_action")
    private Long action_id;
    
    @Column(name="action_off_id",nullable=true)
    @Index(name="IDX_CollectionKit_action_off")
    private Long action_off_id;
    
    /**
     * Defaults to 1 when not set.
     */
    @Index(name="IDX_CollectionKit_laboratory")
    private Long laboratory_id= 1L;
    
    /**
     * Generated by the database identity column on insert.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.IDENTITY)
    private Long collectionkit_id;

	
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


	public Long getCategory_type_id() {
		return category_type_id;
	}


	public void setCategory_type_id(Long category_type_id) {
		this.category_type_id = category_type_id;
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


	public Long getLaboratory_id() {
		return laboratory_id;
	}


	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}


	public Long getCollectionkit_id() {
		return collectionkit_id;
	}


	public void setCollectionkit_id(Long collectionkit_id) {
		this.collectionkit_id = collectionkit_id;
	}
    
    
}
