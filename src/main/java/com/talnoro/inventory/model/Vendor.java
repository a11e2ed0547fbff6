/*
 * Vendor is a JPA entity mapped to INV_Vendor that holds one vendor's name, site, address, contact
 * and phone text, plus the division it belongs to and the two action ids that version the row. The
 * persist flag is not stored in the table, so it only lives on the in-memory object. populate
 * moves edited text onto an entity already loaded, which lets its identity and version ids stay
 * untouched.
 */
package com.talnoro.inventory.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

/**
 * Persistent vendor of a division. Items refer to it through vendor_id. Rows with a null
 * action_off_id are the current ones.
 */
@Entity
@Table(name="INV_Vendor")
public class Vendor {

	@Index(name="IDX_Vendor_name")
	private String name;

	private String site;

	private String address1;

	private String address2;

	private String address3;

	private String zipcode;

	private String contact;

	private String mail;

	private String phone;

	private String fax;

	@Index(name="IDX_Vendor_division")
	private Long division_id= 1L;

	/**
	 * The column is declared non-null, so a new vendor needs an action id before it is persisted.
	 * Copying with populate does not supply one.
	 */
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_Vendor_action")
	private Long action_id;

	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_Vendor_action_off")
	private Long action_off_id;

	@Transient
	private boolean persist=false;

	/**
	 * The database assigns the id during insert, so it reads null until the entity has been
	 * persisted and flushed.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long vendor_id;

	public Vendor() {}

	/**
	 * Only this constructor sets persist, which marks a vendor built from an upload rather than
	 * loaded by JPA through the no-arg constructor.
	 */
	public Vendor(String __name,Long __division_id) {
		name= __name;
		division_id= __division_id;
		persist=true;
	}

	/**
	 * Copies the fields the vendor form edits. vendor_id, division_id, action_id and
	 * action_off_id are left as they were.
	 */
	public void populate(Vendor vendor) {
		// Fields are read straight from the argument, so a null vendor throws NullPointerException
		// before any field changes. A null field in the argument overwrites the value here with
		// null.
		this.name= vendor.name;
		this.site= vendor.site;
		this.address1= vendor.address1;
		this.address2= vendor.address2;
		this.address3= vendor.address3;
		this.zipcode= vendor.zipcode;
		this.contact= vendor.contact;
		this.mail= vendor.mail;
		this.phone= vendor.phone;
		this.fax= vendor.fax;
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

	public Long getDivision_id() {
		return division_id;
	}

	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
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

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
	}

	public Long getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(Long vendor_id) {
		this.vendor_id = vendor_id;
	}

}
