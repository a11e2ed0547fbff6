/*
 * Note is a JPA entity mapped to USE_Note that stores a named comment attached to an object
 * identified by parent_id and parent_type. Like the other versioned rows, it is current while
 * action_off_id is null. Only setComment does any work: it limits comment length before the value
 * reaches the 4096-character column.
 */
package com.talnoro.use.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * A note attached to an object. parent_id is the object and parent_type its parent code (1 item,
 * 2 order, ...); type is a NoteType id, or 0 for a plain message.
 */
@Entity
@Table(name = "USE_Note")
public class Note {

	/**
	 * Has no column annotation, so the name may be null.
	 */
	@Index(name = "IDX_Note_name")
	private String name;

	/**
	 * The column holds up to 4096 characters. setComment is the only place in this class that
	 * bounds the text.
	 */
	@Column(name = "comment", columnDefinition = "varchar(4096)")
	private String comment;

	/**
	 * A new note starts as a plain message unless a NoteType id is set.
	 */
	@Index(name = "IDX_Note_type")
	private Long type = 0L;

	/**
	 * parent_id and parent_type are not declared non-null, so a note can be stored without an
	 * owner.
	 */
	@Index(name = "IDX_Note_parent")
	private Long parent_id;

	@Index(name = "IDX_Note_parent_type")
	private Long parent_type;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Note_action")
	private Long action_id;

	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Note_action_off")
	private Long action_off_id;

	/**
	 * Generated by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long note_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		// Null is kept as null without calling Util. Annotations are on fields, so JPA fills
		// comment directly when loading, and stored text never passes through this setter.
		this.comment = comment == null ? null : Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Long getParent_type() {
		return parent_type;
	}

	public void setParent_type(Long parent_type) {
		this.parent_type = parent_type;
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

	public Long getNote_id() {
		return note_id;
	}

	public void setNote_id(Long note_id) {
		this.note_id = note_id;
	}
}
