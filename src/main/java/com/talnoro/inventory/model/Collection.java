/*
 * Maps a row of INV_Collection, which ties an item id and an amount to a collection kit id, with
 * an optional description and action_id and action_off_id columns. The class has no logic beyond
 * accessors. Description is the one field that is altered when set.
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
@Table(name="INV_Collection")
public class Collection {
	
    @Column(name="description",columnDefinition="varchar(4096)",nullable=true)
    @Index(name="IDX_Collection_description")
    private String description;
	
    /**
     * Must be set before insert, since the column is not nullable.
     */
    @Column(name="item_id",nullable=false)
    @Index(name="IDX_Collection_item")
    private Long item_id;
    
    @Index(name="IDX_Collection_amount")
    private Long amount;
    
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_Collection_action")
	private Long action_id;
	
	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_Collection_action_off")
	private Long action_off_id;
	
	/**
	 * Nullable here, so a collection may exist without a kit.
	 */
	@Index(name="IDX_Collection_collectionkit")
	private Long collectionkit_id;
	
	/**
	 * Generated by the database identity column on insert; null until then.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long collection_id;

	
	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		// Truncated to Constants.BASIC_VARCHAR_LONG_LENGTH through Util.setStringLength.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}


	public Long getItem_id() {
		return item_id;
	}


	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}


	public Long getAmount() {
		return amount;
	}


	public void setAmount(Long amount) {
		this.amount = amount;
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


	public Long getCollectionkit_id() {
		return collectionkit_id;
	}


	public void setCollectionkit_id(Long collectionkit_id) {
		this.collectionkit_id = collectionkit_id;
	}


	public Long getCollection_id() {
		return collection_id;
	}


	public void setCollection_id(Long collection_id) {
		this.collection_id = collection_id;
	}
	
	
}
