/*
 * Keeps history snapshots of a CollectionKit in INV_HCollectionKit. The constructor copies the
 * name, description, category type and kit id. The action that produced the snapshot is attached
 * through setAction_id before the row is persisted. category_type_id and action_id are both
 * non-null columns, so a kit whose category type is null cannot be saved as history.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.CollectionKit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HCollectionKit")
public class HCollectionKit {
	@Index(name="IDX_HCollectionKit_name")
	private String name;
	@Column(name="description",columnDefinition="varchar(4096)",nullable=true)
	@Index(name="IDX_HCollectionKit_description")
	private String description;
	@Column(name="category_type_id",nullable=false)
	@Index(name="IDX_HCollectionKit_category_type")
	private Long category_type_id;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HCollectionKit_action")
	private Long action_id;
	/**
	 * Has no non-null constraint, so a snapshot may carry no kit id.
	 */
	@Index(name="IDX_HCollectionKit_collectionkit")
	private Long collectionkit_id;
	/**
	 * The database identity column assigns this on insert.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hcollectionkit_id;

	public HCollectionKit() {
	}
	
	/**
	 * Copies fields directly, so the description bypasses the setStringLength call in
	 * setDescription. action_id is left null.
	 */
	public HCollectionKit(CollectionKit collectionKit) {
		this.name=collectionKit.getName();
		this.description=collectionKit.getDescription();
		this.category_type_id=collectionKit.getCategory_type_id();
		this.collectionkit_id=collectionKit.getCollectionkit_id();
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
		// Routed through Util.setStringLength with BASIC_VARCHAR_LONG_LENGTH; name gets no such
		// treatment.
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
	public Long getCollectionkit_id() {
		return collectionkit_id;
	}
	public void setCollectionkit_id(Long collectionkit_id) {
		this.collectionkit_id = collectionkit_id;
	}
	public Long getHcollectionkit_id() {
		return hcollectionkit_id;
	}
	public void setHcollectionkit_id(Long hcollectionkit_id) {
		this.hcollectionkit_id = hcollectionkit_id;
	}

}
