/*
 * JPA entity for table INV_HLocation. Each row ties free-text location to an item id and an action
 * id, and the database generates its own key on insert. Both ids are plain indexed columns rather
 * than mapped relations, so finding an item's locations means querying on item_id by value.
 */
package com.talnoro.inventory.model.history;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row holding the location an item was given under one action. action_id and item_id are
 * non-nullable columns, so both must be set before saving.
 */
@Entity
@Table(name="INV_HLocation")
public class HLocation {
	/**
	 * Indexed so rows can be searched by location text; the column is nullable.
	 */
	@Index(name="IDX_HLocation_location")
	private String location;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HLocation_action")
	private Long action_id;
	@Column(name="item_id",nullable=false)
	@Index(name="IDX_HLocation_item")
	private Long item_id;
	/**
	 * Generated by the database identity column, so it is null until the row is saved.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hlocation_id;

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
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
	public Long getHlocation_id() {
		return hlocation_id;
	}
	public void setHlocation_id(Long hlocation_id) {
		this.hlocation_id = hlocation_id;
	}
}
