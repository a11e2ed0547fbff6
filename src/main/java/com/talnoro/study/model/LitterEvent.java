/*
 * Maps one row of HGP_LitterEvent, which links a litter id to an event id and records two action
 * ids. All links are plain Long values, not entity associations. The database assigns the primary
 * key.
 */
package com.talnoro.study.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="HGP_LitterEvent")
public class LitterEvent
{
	/**
	 * Left null until the row is inserted. IDENTITY means the database generates the value, so
	 * callers normally do not set it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long litter_event_id;

	public Long getLitter_id()
	{
		return litter_id;
	}

	public void setLitter_id(Long litter_id)
	{
		this.litter_id = litter_id;
	}

	public Long getEvent_id()
	{
		return event_id;
	}

	public void setEvent_id(Long event_id)
	{
		this.event_id = event_id;
	}

	public Long getAction_id()
	{
		return action_id;
	}

	public void setAction_id(Long action_id)
	{
		this.action_id = action_id;
	}

	public Long getAction_off_id()
	{
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id)
	{
		this.action_off_id = action_off_id;
	}

	public Long getLitter_event_id()
	{
		return litter_event_id;
	}

	public void setLitter_event_id(Long litter_event_id)
	{
		this.litter_event_id = litter_event_id;
	}

	@Index(name="IDX_LitterEvent_litter")
	@Column(name="litter_id", nullable = false)
	private Long litter_id;

	@Index(name="IDX_LitterEvent_event")
	@Column(name="event_id", nullable = false)
	private Long event_id;

	@Index(name="IDX_LitterEvent_action")
	@Column(name="action_id", nullable = false)
	private Long action_id;

	/**
	 * This is the only column here declared nullable. litter_id, event_id and action_id are
	 * declared NOT NULL, so all three must be set before the row is saved.
	 */
	@Index(name="IDX_LitterEvent_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;
}
