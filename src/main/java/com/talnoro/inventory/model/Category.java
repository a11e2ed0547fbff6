/*
 * Stores a named inventory category for one laboratory in the INV_Category table, with action_id
 * and action_off_id columns. Parse treats a row whose action_off_id is null as the live one.
 * Identity for hashing and equality rests on the name alone. The two-argument constructor builds a
 * new category from a name and laboratory and marks it with the transient persist flag.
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
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name="INV_Category")
public class Category {
	
	@Index(name="IDX_Category_name")
	private String name;
	
	@Column(name="description",columnDefinition="varchar(4096)")
	@Index(name="IDX_Category_description")
	private String description;
	
	/**
	 * Defaults to 1 and cannot be null in the table.
	 */
	@Column(name="category_type_id",nullable=false)
	@Index(name="IDX_Category_category_type")
	private Long category_type_id= 1L;
	
	@Column(name="action_id",nullable=false)
	@Index(name="IDX_Category_action")
	private Long action_id;
	
	@Column(name="action_off_id",nullable=true)
	@Index(name="IDX_Category_action_off")
	private Long action_off_id;
	
	/**
	 * Defaults to 1; the two-argument constructor overwrites it.
	 */
	@Index(name="IDX_Category_laboratory")
	private Long laboratory_id= 1L;
	
	/**
	 * Not stored in the table; it is true only for the two-argument constructor unless setPersist
	 * changes it.
	 */
	@Transient
	private boolean persist=false;
	
	/**
	 * Assigned by the database identity column on insert, so it is null before then.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long category_id;
	
	public Category() {}
	
	public Category(String __name,Long __laboratory_id) {
		name= __name;
		laboratory_id= __laboratory_id;
		persist=true;
	}

	
	
	/**
	 * Hashes only the name, matching equals. Two categories with the same name but different
	 * laboratories or ids are equal, and renaming one while it is a map key makes it unreachable
	 * in that map.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * The exact class check means an instance of a subclass never equals a plain Category.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Category other = (Category) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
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
		// Cut to Constants.BASIC_VARCHAR_LONG_LENGTH by Util.setStringLength before storing; the
		// column itself is varchar(4096).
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

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean persist) {
		this.persist = persist;
	}

	public Long getCategory_id() {
		return category_id;
	}

	public void setCategory_id(Long category_id) {
		this.category_id = category_id;
	}

	
}
