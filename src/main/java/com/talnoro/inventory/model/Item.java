/*
 * Maps one inventory item in the INV_Item table, with its category and vendor ids, stock amount,
 * threshold, expiration, barcode and location. Parse fills it from CSV rows, setting the vendor by
 * name in a field that is not stored and the expiration from text. The expiration is kept as a
 * Date and read back either raw or as a formatted string. Billing, like vendor, exists only in
 * memory.
 */
package com.talnoro.inventory.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_Item")
public class Item {
	
    @Column(name="description",columnDefinition="varchar(4096)")
    @Index(name="IDX_Item_description")
    private String description;
    
    @Index(name="IDX_Item_catalog")
    private String catalog;
    
    @Index(name="IDX_Itemcategory_id")
    private Long category_id;
    
    @Index(name="IDX_Item_vendor")
    private Long vendor_id;
    
    /**
     * Not stored; holds the vendor name taken from a CSV row, while vendor_id is the stored link.
     */
    @Transient
    private String vendor;
    
    @Index(name="IDX_Item_amount")
    private Long amount;
    
    private String units;
    
    @Index(name="IDX_Item_threshold")
    private Long threshold;
    
    @Index(name="IDX_Item_expiration")
    private Date expiration;
    
    @Index(name="IDX_Item_barcode")
    private String barcode; 
    
    @Index(name="IDX_Item_location")
    private String location;
    
    @Index(name="IDX_Item_locationid")
    private Long location_id;
    
	/**
	 * Not stored in the table.
	 */
	@Transient
    private Long billing;
	
    @Index(name="IDX_Item_udate")
    private Long udate;
    
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_Item_action")
	private Long action_id;
	
	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_Item_action_off")
	private Long action_off_id;
    
	/**
	 * Generated by the database identity column on insert; the id-only CSV format sets it directly
	 * from the file.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long item_id; 

	
	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		// Truncated to Constants.BASIC_VARCHAR_LONG_LENGTH through Util.setStringLength.
		this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
	}


	public String getCatalog() {
		return catalog;
	}


	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}


	public Long getCategory_id() {
		return category_id;
	}


	public void setCategory_id(Long category_id) {
		this.category_id = category_id;
	}


	public Long getVendor_id() {
		return vendor_id;
	}


	public void setVendor_id(Long vendor_id) {
		this.vendor_id = vendor_id;
	}


	public String getVendor() {
		return vendor;
	}


	public void setVendor(String vendor) {
		this.vendor = vendor;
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


	/**
	 * Returns the raw Date, while getExpiration returns the same value formatted by
	 * Util.setSimpleDateFormat, or null when unset.
	 */
	public Date expiration() {
		return expiration;
	}
	
	public String getExpiration() {
		if(expiration== null ) return null;
		return Util.setSimpleDateFormat(this.expiration);
	}


	/**
	 * Tries Util.setSimpleDateFormat first and falls back to Util.setSimpleDateFormat_XLS on any
	 * exception. If both throw, the second exception propagates and the previous expiration stays
	 * unchanged.
	 */
	public void setExpiration(String expiration) throws Exception {
		try {
			this.expiration = Util.setSimpleDateFormat(expiration);
		} catch (Exception e) {
			this.expiration = Util.setSimpleDateFormat_XLS(expiration);
		}
	}
	
	/**
	 * The no-argument overload clears the expiration.
	 */
	public void setExpiration() {
		this.expiration = null;
	}


	public String getBarcode() {
		return barcode;
	}


	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	
	public Long getLocation_id() {
		return location_id;
	}


	public void setLocation_id(Long location_id) {
		this.location_id = location_id;
	}


	public Long getBilling() {
		return billing;
	}


	public void setBilling(Long billing) {
		this.billing = billing;
	}


	public Long getUdate() {
		return udate;
	}


	public void setUdate(Long udate) {
		this.udate = udate;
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


	public Long getItem_id() {
		return item_id;
	}


	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}

}
