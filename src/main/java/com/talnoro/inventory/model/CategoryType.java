/*
 * Maps a named category type with a description to the INV_CategoryType table, which has action_id
 * and action_off_id columns. Its id is the value that Category and CollectionKit hold in their own
 * category_type_id columns. The class has plain accessors only, except for description, which is
 * truncated.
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
@Table(name="INV_CategoryType")
public class CategoryType {
	
	@Index(name="IDX_CategoryType_name")
	private String name;
	
	@Column(name="description",columnDefinition="varchar(4096)")
	private String description;
	
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_CategoryType_action")
	private Long action_id;
	
	/**
	 * Nullable, unlike action_id, which must always be set before insert.
	 */
	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_CategoryType_action_off")
	private Long action_off_id;
	
	/**
	 * Generated by the database identity column on insert.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long category_type_id;
	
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



	public Long getCategory_type_id() {
		return category_type_id;
	}



	public void setCategory_type_id(Long category_type_id) {
		this.category_type_id = category_type_id;
	}
	
	
}
