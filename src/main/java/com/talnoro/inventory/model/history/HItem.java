/*
 * Copies an Item's stock-tracking fields into one row of INV_HItem: description, catalog, vendor,
 * amount, units, threshold, expiration, barcode, location text and location id. The copying
 * constructor fills everything except action_id and the generated key. The caller must set
 * action_id before saving because that column is non-null, as is item_id.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.inventory.model.Item;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_HItem")
public class HItem {
	@Column(name="description",columnDefinition="varchar(4096)")
	@Index(name="IDX_HItem_description")
	private String description;
	@Index(name="IDX_HItem_catalog")
	private String catalog;
	@Index(name="IDX_HItem_vendor")
	private Long vendor_id;
	@Index(name="IDX_HItem_amount")
	private Long amount;
	/**
	 * units is the only data field without an index of its own.
	 */
	private String units;
	@Index(name="IDX_HItem_threshold")
	private Long threshold;
	/**
	 * Expiration is kept as a String, so ordering by it in queries follows text order, not date
	 * order.
	 */
	@Index(name="IDX_HItem_expiration")
	private String expiration;
	@Index(name="IDX_HItem_barcode")
	private String barcode;
	/**
	 * Free-text location and location_id are separate columns, and each is copied as-is from the
	 * Item.
	 */
	@Index(name="IDX_HItem_location")
	private String location;
	@Index(name="IDX_HItem_locationid")
	private Long location_id;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HItem_action")
	private Long action_id;
	@Column(name="item_id",nullable=false)
	@Index(name="IDX_HItem_item")
	private Long item_id;
	/**
	 * Stays null until insert, when the identity column supplies it.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hitem_id;
	

	public HItem() {}

	/**
	 * Direct assignment skips setDescription, so the description is not passed through
	 * Util.setStringLength. A null item throws on the first getter call.
	 */
	public HItem(Item item) {
		this.description=item.getDescription();
		this.catalog=item.getCatalog();
		this.vendor_id=item.getVendor_id();
		this.amount=item.getAmount();
		this.units=item.getUnits();
		this.threshold=item.getThreshold();
		this.expiration=item.getExpiration();
		this.barcode=item.getBarcode();
		this.location=item.getLocation();
		this.location_id=item.getLocation_id();
		this.item_id=item.getItem_id();
	}


	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		// Applies Util.setStringLength with BASIC_VARCHAR_LONG_LENGTH. Catalog, barcode and the
		// other strings are stored as given.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public String getCatalog() {
		return catalog;
	}
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	public Long getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(Long vendor_id) {
		this.vendor_id = vendor_id;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public Long getThreshold() {
		return threshold;
	}
	public void setThreshold(Long threshold) {
		this.threshold = threshold;
	}
	public String getExpiration() {
		return expiration;
	}
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Long getLocation_id() {
		return location_id;
	}
	public void setLocation_id(Long location_id) {
		this.location_id = location_id;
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
	public Long getHitem_id() {
		return hitem_id;
	}
	public void setHitem_id(Long hitem_id) {
		this.hitem_id = hitem_id;
	}
	
}
