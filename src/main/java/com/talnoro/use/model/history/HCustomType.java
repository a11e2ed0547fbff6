/*
 * Persists a snapshot of a CustomType. The copy constructor takes the name, description, type id,
 * x position and source id, and leaves action_id for the caller to set before saving.
 * setDescription passes the text through Util.setStringLength with
 * Constants.BASIC_VARCHAR_LONG_LENGTH. The constructor assigns description directly instead.
 */
package com.talnoro.use.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.use.model.CustomType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_HCustomType")
public class HCustomType
{
	/**
	 * Starts as an empty string rather than null. The copy constructor replaces it with the source
	 * name, whatever that holds.
	 */
	@Column(name = "name", nullable = false)
	@Index(name = "IDX_HCustomType_name")
	private String name = "";
	
	@Column(name = "description", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_HCustomType_description")
	private String description; // max 4096
	
	@Column(name = "type_id", nullable = false)
	@Index(name = "IDX_HCustomType_type")
	private Long type_id;
	
	/**
	 * Not copied from the CustomType. The column is NOT NULL, so setAction_id must run before the
	 * entity is persisted.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_HCustomType_action")
	private Long action_id;
	
	/**
	 * The Java default and the column default are both 0, so the row always holds a position even
	 * when none is given.
	 */
	@Column(columnDefinition = "int default 0", nullable = false)
	@Index(name = "IDX_HCustomType_pos_x")
	private int pos_x = 0;
	
	@Column(name = "customtype_id", nullable = false)
	@Index(name = "IDX_HCustomType_customtype")
	private Long customtype_id;
	
	/**
	 * The database generates this on insert, so it is null until the row is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hcustomtype_id;

	public HCustomType()
	{

	}
	public HCustomType(CustomType customType) 
	{
		name = customType.getName();
		description = customType.getDescription();
		type_id = customType.getType_id();
		pos_x = customType.getPos_x();
		customtype_id = customType.getCustomtype_id();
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
	public Long getType_id()
	{
		return type_id;
	}
	public void setType_id(Long type_id)
	{
		this.type_id = type_id;
	}
	public Long getAction_id()
	{
		return action_id;
	}
	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}
	public int getPos_x()
	{
		return pos_x;
	}
	public void setPos_x(int pos_x)
	{
		this.pos_x = pos_x;
	}
	public Long getCustomtype_id()
	{
		return customtype_id;
	}
	public void setCustomtype_id(Long customtype_id)
	{
		this.customtype_id = customtype_id;
	}
	
	public Long getHcustomtype_id()
	{
		return hcustomtype_id;
	}
	public void setHcustomtype_id(Long hcustomtype_id)
	{
		this.hcustomtype_id = hcustomtype_id;
	}
}
