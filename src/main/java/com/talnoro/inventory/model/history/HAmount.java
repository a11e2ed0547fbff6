/*
 * Stores one history row in INV_HAmount with the taken and stock counts for an item, linked to an
 * action by action_id. Every column except the key has its own named index, and the database fills
 * the key on insert.
 */
package com.talnoro.inventory.model.history;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HAmount")
public class HAmount {
	/**
	 * taken and stock may be null. action_id and item_id are non-null columns, so both must be set
	 * before the row is saved.
	 */
	@Index(name="IDX_HAmount_taken")
	private Long taken;
	@Index(name="IDX_HAmount_stock")
	private Long stock;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HAmount_action")
	private Long action_id;
	@Column(name="item_id",nullable=false)
	@Index(name="IDX_HAmount_item")
	private Long item_id;
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hamount_id;
	
	public Long getTaken() {
		return taken;
	}
	public void setTaken(Long taken) {
		this.taken = taken;
	}
	public Long getStock() {
		return stock;
	}
	public void setStock(Long stock) {
		this.stock = stock;
	}
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getItem_id() {
		return item_id;
	}
	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}
	public Long getHamount_id() {
		return hamount_id;
	}
	public void setHamount_id(Long hamount_id) {
		this.hamount_id = hamount_id;
	}
}
