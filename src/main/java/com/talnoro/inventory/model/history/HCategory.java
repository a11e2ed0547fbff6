/*
 * Snapshots a Category into a history row in INV_HCategory. The copying constructor takes the
 * name, description, category type and category id. The caller then links the snapshot to an
 * action through setAction_id before persisting, because action_id is a non-null column. Each data
 * column has its own named index, and the database assigns hcategory_id on insert.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Category;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HCategory")
public class HCategory {
	@Index(name="IDX_HCategory_name")
	private String name;
	@Column(name="description",columnDefinition="varchar(4096)")
	@Index(name="IDX_HCategory_description")
	private String description;
	@Column(name="category_type_id",nullable=false)
	@Index(name="IDX_HCategory_category_type")
	private Long category_type_id;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HCategory_action")
	private Long action_id;
	@Column(name="category_id",nullable=false)
	@Index(name="IDX_HCategory_category")
	private Long category_id;
	/**
	 * IDENTITY generation leaves hcategory_id null until the insert runs, so a newly built
	 * snapshot has no key.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hcategory_id;


	public HCategory() {
	}
	
	/**
	 * Assigns fields directly, so the description skips the Util.setStringLength call that
	 * setDescription makes. action_id stays null here.
	 */
	public HCategory(Category category) {
		this.name=category.getName();
		this.description=category.getDescription();
		this.category_type_id=category.getCategory_type_id();
		this.category_id=category.getCategory_id();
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
		// Passed through Util.setStringLength with BASIC_VARCHAR_LONG_LENGTH before it is stored,
		// unlike name, which is stored as given.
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
	public Long getCategory_id() {
		return category_id;
	}
	public void setCategory_id(Long category_id) {
		this.category_id = category_id;
	}
	public Long getHcategory_id() {
		return hcategory_id;
	}
	public void setHcategory_id(Long hcategory_id) {
		this.hcategory_id = hcategory_id;
	}

}
