/*
 * HNoteType is a JPA entity mapped to USE_HNoteType that stores a snapshot of a NoteType. Each
 * snapshot carries the source's id and an action id. It has no action_off_id, so rows are not
 * retired, and a snapshot does not follow later edits to its NoteType. The copying constructor
 * fills every column except action_id and the generated key.
 */
package com.talnoro.use.model.history;

import com.talnoro.use.model.NoteType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * History row holding a copy of one NoteType's fields. It links back to the source by notetype_id
 * and to an action by action_id.
 */
@Entity
@Table(name = "USE_HNoteType")
public class HNoteType
{

	/**
	 * Apart from action_id and notetype_id, the copied columns are not declared non-null, so a
	 * copy of a partly filled NoteType still stores.
	 */
	@Index(name = "IDX_HNoteType_name")
	private String name;

	@Index(name = "IDX_HNoteType_parent_type")
	private Long parent_type;

	@Index(name = "IDX_HNoteType_laboratory")
	private Long laboratory_id;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_HNoteType_action")
	private Long action_id;

	/**
	 * Required. It is copied from the source, so that NoteType must already have its generated id.
	 */
	@Column(name = "notetype_id", nullable = false)
	@Index(name = "IDX_HNoteType_notetype")
	private Long notetype_id;

	/**
	 * Generated by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long hnotetype_id;

	/**
	 * JPA uses this constructor to load rows. It leaves every field null.
	 */
	public HNoteType()
	{

	}

	/**
	 * Copies the NoteType's fields but not action_id. That column is declared non-null, so set
	 * action_id before persisting.
	 */
	public HNoteType(NoteType noteType)
	{
		// Values are read through the getters, so a null argument throws NullPointerException. A
		// NoteType that has not been persisted yields a null notetype_id, and inserting that fails
		// on the non-null column.
		name = noteType.getName();
		parent_type = noteType.getParent_type();
		laboratory_id = noteType.getLaboratory_id();
		notetype_id = noteType.getNotetype_id();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getParent_type()
	{
		return parent_type;
	}

	public void setParent_type(Long parent_type)
	{
		this.parent_type = parent_type;
	}

	public Long getLaboratory_id()
	{
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id)
	{
		this.laboratory_id = laboratory_id;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getNotetype_id()
	{
		return notetype_id;
	}

	public void setNotetype_id(Long notetype_id)
	{
		this.notetype_id = notetype_id;
	}

	public Long getHnotetype_id()
	{
		return hnotetype_id;
	}

	public void setHnotetype_id(Long hnotetype_id)
	{
		this.hnotetype_id = hnotetype_id;
	}
}
