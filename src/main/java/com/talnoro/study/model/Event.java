/*
 * Records one event on an animal in HGP_Event, linking an event type and an animal by id and
 * carrying a date, a comment and a laboratory. The date can be set from a Date or from text parsed
 * by two formats in turn. It can be read either raw or as formatted text.
 */
package com.talnoro.study.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_Event")
public class Event {
	@Column(name = "comment", columnDefinition = "varchar(4096)")
	@Index(name = "IDX_Event_comment")
	private String comment;

	/**
	 * event_type_id and animal_id are both declared not null, so each must be set before the event
	 * is inserted.
	 */
	@Column(name = "event_type_id", nullable = false)
	@Index(name = "IDX_Event_event_type")
	private Long event_type_id;

	@Column(name = "animal_id", nullable = false)
	@Index(name = "IDX_Event_animal")
	private Long animal_id;

	@Index(name = "IDX_Event_event_date")
	private Date event_date;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Event_action")
	private Long action_id;

	/**
	 * Starts at 1 when no laboratory is given.
	 */
	@Index(name = "IDX_Event_laboratory")
	private Long laboratory_id = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long event_id;

	public String getComment() {
		return comment;
	}

	/**
	 * The comment is bounded through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH
	 * before it is stored.
	 */
	public void setComment(String comment) {
		this.comment = Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getEvent_type_id() {
		return event_type_id;
	}

	public void setEvent_type_id(Long event_type_id) {
		this.event_type_id = event_type_id;
	}

	public Long getAnimal_id() {
		return animal_id;
	}

	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
	}

	/**
	 * Raw Date accessor; getEvent_date returns the same value as formatted text, or null when no
	 * date is set.
	 */
	public Date event_date() {
		return event_date;
	}

	public String getEvent_date() {
		if (event_date == null) return null;
		return Util.setSimpleDateFormat(event_date);
	}

	/**
	 * Tries Util.setSimpleDateFormat first and falls back to Util.setSimpleDateFormat_XLS on any
	 * exception. If the fallback also fails, its exception propagates and event_date keeps its
	 * previous value.
	 */
	public void setEvent_date(String event_date) throws Exception {
		try {
			this.event_date = Util.setSimpleDateFormat(event_date);
		} catch (Exception e) {
			this.event_date = Util.setSimpleDateFormat_XLS(event_date);
		}
	}

	public void setEvent_date(Date event_date) {
		this.event_date = event_date;
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getEvent_id() {
		return event_id;
	}

	public void setEvent_id(Long event_id) {
		this.event_id = event_id;
	}
}
