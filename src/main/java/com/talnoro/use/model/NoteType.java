/*
 * NoteType is a JPA entity mapped to USE_NoteType that names one kind of note. The kind belongs to
 * a laboratory and applies to one parent code. It is versioned by action ids like the other rows,
 * and HNoteType keeps copies of its fields.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * A kind of note a laboratory defines for one parent code (parent_type). Notes refer to it
 * through their type.
 */
@Entity
@Table(name = "USE_NoteType")
public class NoteType {

	/**
	 * Required.
	 */
	@Column(name = "name", nullable = false)
	@Index(name = "IDX_NoteType_name")
	private String name;

	/**
	 * Required. It uses the same parent codes as Note.parent_type.
	 */
	@Column(name = "parent_type", nullable = false)
	@Index(name = "IDX_NoteType_parent_type")
	private Long parent_type;

	/**
	 * Defaults to 1 for new note types.
	 */
	@Index(name = "IDX_NoteType_laboratory")
	private Long laboratory_id = 1L;

	/**
	 * Required on insert. It names the action that created this note type.
	 */
	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_NoteType_action")
	private Long action_id;

	/**
	 * Null while the note type is current.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_NoteType_action_off")
	private Long action_off_id;

	/**
	 * Generated by the database on insert. HNoteType copies it, so persist this row before
	 * building its history row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long notetype_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParent_type() {
		return parent_type;
	}

	public void setParent_type(Long parent_type) {
		this.parent_type = parent_type;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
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

	public Long getNotetype_id() {
		return notetype_id;
	}

	public void setNotetype_id(Long notetype_id) {
		this.notetype_id = notetype_id;
	}
}
