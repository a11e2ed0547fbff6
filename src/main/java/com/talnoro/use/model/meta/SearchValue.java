/*
 * SearchValue is a JPA entity mapped to USE_SearchValue that stores one value searched for in one
 * custom column. Both ids are plain Long columns without relationships, so a saved search gathers
 * its criteria by querying on structure_id.
 */
package com.talnoro.use.model.meta;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * One custom-column criterion of a saved SearchQuery: structure_id is the SearchQuery and
 * columnstyle_id the column searched.
 */
@Entity
@Table(name = "USE_SearchValue")
public class SearchValue
{
	@Column(name = "structure_id", nullable = false)
	@Index(name = "IDX_SearchValue_structure")
	private Long structure_id;

	/**
	 * Required. It is the only link to the column being searched.
	 */
	@Column(name = "columnstyle_id", nullable = false)
	@Index(name = "IDX_SearchValue_columnstyle")
	private Long columnstyle_id;

	/**
	 * The only field that may be null. It is stored without length limits set here.
	 */
	@Column(name = "value")
	private String value;

	/**
	 * Generated by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long searchvalue_id;

	public Long getStructure_id()
	{
		return structure_id;
	}

	public void setStructure_id(Long structure_id)
	{
		this.structure_id = structure_id;
	}

	public Long getColumnstyle_id()
	{
		return columnstyle_id;
	}

	public void setColumnstyle_id(Long columnstyle_id)
	{
		this.columnstyle_id = columnstyle_id;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public Long getSearchvalue_id()
	{
		return searchvalue_id;
	}

	public void setSearchvalue_id(Long searchvalue_id)
	{
		this.searchvalue_id = searchvalue_id;
	}
}
