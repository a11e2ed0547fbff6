/*
 * Records a snapshot of a Collection's amount and description in INV_HCollection. The caller sets
 * action_id afterward, because the copying constructor leaves it null and that column is non-null.
 * collection_id, unlike the action link, has no non-null constraint.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HCollection")
public class HCollection {
	@Column(name="description",columnDefinition="varchar(4096)",nullable=true)
	@Index(name="IDX_HCollection_description")
	private String description;
	@Index(name="IDX_HCollection_amount")
	private Long amount;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HCollection_action")
	private Long action_id;
	@Index(name="IDX_HCollection_collection")
	private Long collection_id;
	/**
	 * The database assigns this on insert under IDENTITY generation, so it is null before the
	 * entity is saved.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hcollection_id;

	public HCollection() {
	}
	
	/**
	 * Direct field assignment stores the description without the Util.setStringLength call that
	 * setDescription makes. A null collection throws on the first getter.
	 */
	public HCollection(Collection collection) {
		this.amount=collection.getAmount();
		this.description=collection.getDescription();
		this.collection_id=collection.getCollection_id();
	}
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		// Only this setter passes description through Util.setStringLength with
		// BASIC_VARCHAR_LONG_LENGTH.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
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
	public Long getCollection_id() {
		return collection_id;
	}
	public void setCollection_id(Long collection_id) {
		this.collection_id = collection_id;
	}
	public Long getHcollection_id() {
		return hcollection_id;
	}
	public void setHcollection_id(Long hcollection_id) {
		this.hcollection_id = hcollection_id;
	}

}
