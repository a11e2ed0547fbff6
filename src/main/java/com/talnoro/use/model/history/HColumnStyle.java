/*
 * Persists a snapshot of a ColumnStyle. The copy constructor reads the name, description, type and
 * view ids, units, script, required flag, x/y position and source id from a live ColumnStyle. It
 * leaves action_id for the caller to set before saving. Getters and setters are plain except
 * setDescription, which routes the text through Util.setStringLength with
 * Constants.BASIC_VARCHAR_LONG_LENGTH. The constructor assigns description directly, so a copied
 * description does not go through that call.
 */
package com.talnoro.use.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.use.model.ColumnStyle;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_HColumnStyle")
public class HColumnStyle
{

	@Column(name = "name", nullable = false)
	private String name;

	/**
	 * Declared as varchar(4096) and nullable, so a source style without a description is copied
	 * over as null.
	 */
	@Column(name = "description", columnDefinition = "varchar(4096)", nullable = true)
	private String description;

	@Column(name = "columntype_id", nullable = false)
	@Index(name = "IDX_HColumnStyle_columntype")
	private Long columntype_id;

	/**
	 * Starts at 1, but the copy constructor overwrites it with the source style's value. The
	 * default therefore holds only for instances built with the no-argument constructor.
	 */
	@Index(name = "IDX_HColumnStyle_columnview")
	private Long columnview_id = 1L;

	@Column(name = "units", nullable = true)
	@Index(name = "IDX_HColumnStyle_units")
	private String units;

	@Column(name = "script", nullable = true)
	private String script;

	private boolean required = false;

	/**
	 * The Java default and the column default are both 0. The value is 0 whether this class writes
	 * the row or a row is inserted without the column.
	 */
	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name = "IDX_HColumnStyle_pos_x")
	private int pos_x = 0;

	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name = "IDX_HColumnStyle_pos_y")
	private int pos_y = 0;

	/**
	 * The copy constructor leaves this null. The column is NOT NULL, so it must be set through
	 * setAction_id before the row is persisted.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_HColumnStyle_action")
	private Long action_id;
	
	@Column(name = "columnstyle_id", nullable = false)
	@Index(name = "IDX_HColumnStyle_columnstyle")
	private Long columnstyle_id;

	/**
	 * The database generates this on insert, so it is null until the row is saved. It is separate
	 * from columnstyle_id, which refers back to the source style.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hcolumnstyle_id;

	public HColumnStyle()
	{

	}

	public HColumnStyle(ColumnStyle columnStyle) 
	{
		name = columnStyle.getName();
		description = columnStyle.getDescription();
		columntype_id = columnStyle.getColumntype_id();
		columnview_id = columnStyle.getColumnview_id();
		units = columnStyle.getUnits();
		script = columnStyle.getScript();	
		required = columnStyle.isRequired();
		pos_x = columnStyle.getPos_x();
		pos_y = columnStyle.getPos_y();
		columnstyle_id = columnStyle.getColumnstyle_id();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getColumntype_id()
	{
		return columntype_id;
	}

	public void setColumntype_id(Long columntype_id)
	{
		this.columntype_id = columntype_id;
	}

	public Long getColumnview_id()
	{
		return columnview_id;
	}

	public void setColumnview_id(Long columnview_id)
	{
		this.columnview_id = columnview_id;
	}

	public String getUnits()
	{
		return units;
	}

	public void setUnits(String units)
	{
		this.units = units;
	}

	public String getScript()
	{
		return script;
	}

	public void setScript(String script)
	{
		this.script = script;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public int getPos_x()
	{
		return pos_x;
	}

	public void setPos_x(int pos_x)
	{
		this.pos_x = pos_x;
	}

	public int getPos_y()
	{
		return pos_y;
	}

	public void setPos_y(int pos_y)
	{
		this.pos_y = pos_y;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getColumnstyle_id()
	{
		return columnstyle_id;
	}

	public void setColumnstyle_id(Long columnstyle_id)
	{
		this.columnstyle_id = columnstyle_id;
	}

	public Long getHcolumnstyle_id()
	{
		return hcolumnstyle_id;
	}

	public void setHcolumnstyle_id(Long hcolumnstyle_id)
	{
		this.hcolumnstyle_id = hcolumnstyle_id;
	}
}
