/*
 * Maps one USE_ColumnType row through JPA as a required name, an active flag and a generated id.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Lookup row for the columntype_id of a ColumnStyle. Only active rows are offered in the lists.
 */
@Entity
@Table(name = "USE_ColumnType")
public class ColumnType {

	@Column(name = "name", nullable = false)
	private String name;

	/**
	 * This starts true, so a new type is active unless setActive(false) is called first. Setting
	 * it to false withdraws the type while the row stays in the table.
	 */
	@Column(name = "active", nullable = false)
	private boolean active = true;

	/**
	 * The database assigns this on insert, so it is null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long columntype_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Long getColumntype_id() {
		return columntype_id;
	}

	public void setColumntype_id(Long columntype_id) {
		this.columntype_id = columntype_id;
	}
}
