/*
 * Maps one row of HGP_Transfer, recording an animal id moved to a cage id on a date, with a
 * comment and two action ids. The date is held as a Date, but its bean accessors format and parse
 * Strings through Util helpers. Because @Id sits on a field, JPA reads and writes the fields
 * directly, so only callers go through those conversions.
 */
package com.talnoro.study.model;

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
@Table(name="HGP_Transfer")
public class Transfer {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long transfer_id;

	@Index(name="IDX_Transfer_comment")
	private String comment;

	@Index(name="IDX_Transfer_animal_id")
	@Column(name="animal_id", nullable = false)
	private Long animal_id;
	
	@Index(name="IDX_Transfer_cage_id")
	@Column(name="cage_id", nullable = false)
	private Long cage_id;
	
	@Index(name="IDX_Transfer_transfer_date")
	private Date transfer_date;

	@Index(name="IDX_Transfer_action")
	@Column(name="action_id", nullable = false)
	private Long action_id;

	@Index(name="IDX_Transfer_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;

	public Long getTransfer_id() {
		return transfer_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getAnimal_id() {
		return animal_id;
	}

	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
	}

	public Long getCage_id() {
		return cage_id;
	}

	public void setCage_id(Long cage_id) {
		this.cage_id = cage_id;
	}

	/**
	 * Returns the stored Date itself, whereas the getter below returns a formatted String.
	 */
	public Date transfer_date() {
		return transfer_date;
	}

	/**
	 * Returns null for an unset date instead of passing null to the formatter.
	 */
	public String getTransfer_date() {
		if (transfer_date==null)
				return null;
		return Util.setSimpleDateFormat(transfer_date);
	}
	
	/**
	 * Tries Util.setSimpleDateFormat first. If that throws any exception, it retries with
	 * Util.setSimpleDateFormat_XLS. An exception from the second call reaches the caller, and
	 * transfer_date then keeps its previous value.
	 */
	public void setTransfer_date(String a_value) throws Exception {
		try
		{
			transfer_date = Util.setSimpleDateFormat(a_value);
		}
		catch (Exception e)
		{
			transfer_date = Util.setSimpleDateFormat_XLS(a_value);
		}
	}
	
	public void setTransfer_date(Date a_value) {
		transfer_date = a_value;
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

	public void setTransfer_id(Long transfer_id) {
		this.transfer_id = transfer_id;
	}

}
