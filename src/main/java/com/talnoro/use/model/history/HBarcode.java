/*
 * Persists a snapshot of a Barcode as its own row. The copy constructor takes the prefix, postfix,
 * value, name and barcode id from a live Barcode. The caller then supplies action_id through its
 * setter before the row is saved. Each copied field has its own index, so snapshots can be
 * searched by any of them.
 */
package com.talnoro.use.model.history;

import com.talnoro.use.model.Barcode;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_HBarcode")
public class HBarcode
{

	@Index(name = "IDX_HBarcode_prefix")
	private String prefix;
	
	@Index(name = "IDX_HBarcode_postfix")
	private String postfix;
	
	@Index(name = "IDX_HBarcode_value")
	private Long value;
	
	@Index(name = "IDX_HBarcode_name")
	private String name;

	/**
	 * The copy constructor does not set this. The column is declared NOT NULL, so setAction_id
	 * must be called before the entity is persisted.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_HBarcode_action")
	private Long action_id;
	
	/**
	 * Holds the id of the source Barcode, so several snapshot rows can refer to the same barcode.
	 */
	@Column(name = "barcode_id", nullable = false)
	@Index(name = "IDX_HBarcode_barcode")
	private Long barcode_id;	

	/**
	 * The database assigns this on insert, so it stays null on a new instance until the row has
	 * been persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hbarcode_id;

	public HBarcode()
	{

	}
	
	public HBarcode(Barcode barcode) 
	{		
		prefix = barcode.getPrefix();
		postfix = barcode.getPostfix();
		value = barcode.getValue();
		name = barcode.getName();		
		barcode_id = barcode.getBarcode_id();		
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getPostfix()
	{
		return postfix;
	}

	public void setPostfix(String postfix)
	{
		this.postfix = postfix;
	}

	public Long getValue()
	{
		return value;
	}

	public void setValue(Long value)
	{
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getBarcode_id()
	{
		return barcode_id;
	}

	public void setBarcode_id(Long barcode_id)
	{
		this.barcode_id = barcode_id;
	}

	public Long getHbarcode_id()
	{
		return hbarcode_id;
	}

	public void setHbarcode_id(Long hbarcode_id)
	{
		this.hbarcode_id = hbarcode_id;
	}
}
