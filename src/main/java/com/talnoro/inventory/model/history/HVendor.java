/*
 * JPA entity for table INV_HVendor, a stored snapshot of one Vendor together with the action under
 * which it was taken. The copying constructor takes the same fields that Vendor.populate edits, so
 * a snapshot made right after populate holds the submitted form values. It also takes vendor_id
 * but leaves out division_id. After construction the caller still has to set action_id, and only
 * then save the row.
 */
package com.talnoro.inventory.model.history;

import com.talnoro.inventory.model.Vendor;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row that copies a Vendor's edited fields under one action.
 */
@Entity
@Table(name="INV_HVendor")
public class HVendor {

	@Index(name="IDX_HVendor_name")
	private String name;
	/**
	 * Fields without a Column annotation map to nullable columns named after the field.
	 */
	private String site;
	private String address1;
	private String address2;
	private String address3;
	private String zipcode;
	private String contact;
	private String mail;
	private String phone;
	private String fax;
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_HVendor_action")
	private Long action_id;
	/**
	 * Required, so a snapshot cannot be saved without the vendor's id.
	 */
	@Column(name="vendor_id",nullable=false)
	@Index(name="IDX_HVendor_vendor")
	private Long vendor_id;
	/**
	 * The database assigns this on insert; it is independent of vendor_id.
	 */
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long hvendor_id;

	/**
	 * JPA uses this constructor when it loads stored rows.
	 */
	public HVendor() {
	}

	/**
	 * Copies every tracked field except action_id. That column is non-nullable, so the caller must
	 * set it before saving.
	 */
	public HVendor(Vendor vendor) {
		// Strings are immutable, so editing the Vendor afterwards leaves this snapshot unchanged.
		this.name=vendor.getName();
		this.site=vendor.getSite();
		this.address1=vendor.getAddress1();
		this.address2=vendor.getAddress2();
		this.address3=vendor.getAddress3();
		this.zipcode=vendor.getZipcode();
		this.contact=vendor.getContact();
		this.mail=vendor.getMail();
		this.phone=vendor.getPhone();
		this.fax=vendor.getFax();
		// A Vendor that has not been saved still has a null id, and this non-nullable column would
		// then reject the insert, so save the Vendor first.
		this.vendor_id=vendor.getVendor_id();
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getAddress3() {
		return address3;
	}
	public void setAddress3(String address3) {
		this.address3 = address3;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getVendor_id() {
		return vendor_id;
	}
	public void setVendor_id(Long vendor_id) {
		this.vendor_id = vendor_id;
	}
	public Long getHvendor_id() {
		return hvendor_id;
	}
	public void setHvendor_id(Long hvendor_id) {
		this.hvendor_id = hvendor_id;
	}

}
