/*
 * Persists rows of USE_Barcode. Each row holds a prefix, a numeric value, a postfix and a name,
 * each indexed, plus a required action id, an optional action_off id, a division id and a
 * generated key.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_Barcode")
public class Barcode {
	
	@Index( name = "IDX_Barcode_prefix") 
    private String prefix;

	@Index( name = "IDX_Barcode_postfix") 
    private String postfix;

	@Index( name = "IDX_Barcode_value") 
	private Long value;
	
	@Index( name = "IDX_Barcode_name" )
	private String name;
	
	/**
	 * Among the mapped fields only this one is declared NOT NULL, apart from the key, so it must
	 * be set before a save.
	 */
	@Column( name = "action_id", nullable = false)
	@Index( name = "IDX_Barcode_action" )
	private Long action_id;
	
	/**
	 * The off action is optional, unlike action_id above it.
	 */
	@Column( name = "action_off_id", nullable = true)
	@Index( name = "IDX_Barcode_action_off" )
	private Long action_off_id;
	
	/**
	 * This defaults to 1, so a barcode saved without setDivision_id stores 1 rather than null.
	 */
	@Index( name = "IDX_Barcode_division") 
	private Long division_id = 1L;

	/**
	 * The database generates this key on insert, so it stays null until then.
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long barcode_id;
	
	public String getPrefix() {
		return prefix;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public String getPostfix() {
		return postfix;
	}
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
	public Long getValue() {
		return value;
	}
	public void setValue(Long value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public Long getDivision_id() {
		return division_id;
	}
	public void setDivision_id(Long division_id) {
		this.division_id = division_id;
	}
	public Long getBarcode_id() {
		return barcode_id;
	}
	public void setBarcode_id(Long barcode_id) {
		this.barcode_id = barcode_id;
	}
	
	
}
