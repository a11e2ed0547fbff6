/*
 * Persists a snapshot of a ColumnValue's name, value and units together with the source id. The
 * copy constructor fills those four fields but not action_id. The caller has to set action_id
 * before the row is saved.
 */
package com.talnoro.use.model.history;

import com.talnoro.use.model.ColumnValue;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_HColumnValue")
public class HColumnValue
{

	@Column(name = "name", nullable = false)
	private String name;

	/**
	 * Stored as a string and indexed. Because the column is NOT NULL, copying a ColumnValue whose
	 * value is null gives a row that is rejected on insert.
	 */
	@Column(name = "value", nullable = false)
	@Index(name = "IDX_HColumnValue_value")
	private String value;

	@Column(name = "units", nullable = true)
	@Index(name = "IDX_HColumnValue_units")
	private String units;
	
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_HColumnValue_action")
	private Long action_id;
	
	@Column(name = "columnvalue_id", nullable = false)
	@Index(name = "IDX_HColumnValue_columnvalue")
	private Long columnvalue_id;

	/**
	 * The database assigns this on insert, so it is null before the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hcolumnvalue_id;

	public HColumnValue()
	{

	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Copies only four fields; action_id and hcolumnvalue_id stay null until they are set or
	 * generated.
	 */
	public HColumnValue(ColumnValue columnValue) 
	{
		name = columnValue.getName();
		value = columnValue.getValue();
		units = columnValue.getUnits();
		columnvalue_id = columnValue.getColumnvalue_id();
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getUnits()
	{
		return units;
	}

	public void setUnits(String units)
	{
		this.units = units;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getColumnvalue_id()
	{
		return columnvalue_id;
	}

	public void setColumnvalue_id(Long columnvalue_id)
	{
		this.columnvalue_id = columnvalue_id;
	}

	public Long getHcolumnvalue_id()
	{
		return hcolumnvalue_id;
	}

	public void setHcolumnvalue_id(Long hcolumnvalue_id)
	{
		this.hcolumnvalue_id = hcolumnvalue_id;
	}
}
