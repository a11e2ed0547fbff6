/*
 * Maps one row of HGP_State, which ties an animal id to a state type id and carries a long comment
 * and two action ids. The comment setter is the only member that does more than store its
 * argument. It passes the text through a shared length helper before keeping it.
 */
package com.talnoro.study.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="HGP_State")
public class State {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long state_id;

	@Index(name="IDX_State_comment")
	@Column(name="comment", columnDefinition="varchar(4096)")
	private String comment;

	/**
	 * Holds a StateType id as a plain value; nothing here loads or checks the referenced row.
	 */
	@Index(name="IDX_State_state_type")
	@Column(name="state_type_id", nullable = false)
	private Long state_type_id;

	@Index(name="IDX_State_animal")
	@Column(name="animal_id", nullable = false)
	private Long animal_id;

	@Index(name="IDX_State_action")
	@Column(name="action_id", nullable = false)
	private Long action_id;

	@Index(name="IDX_State_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;

	public String getComment() {
		return comment;
	}

	/**
	 * Stores what Util.setStringLength returns for the comment and
	 * Constants.BASIC_VARCHAR_LONG_LENGTH, not the argument itself. getComment may therefore
	 * differ from what was passed in. The column is declared varchar(4096).
	 */
	public void setComment(String comment) {
		this.comment = Util.setStringLength(comment, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getState_type_id() {
		return state_type_id;
	}

	public void setState_type_id(Long state_type_id) {
		this.state_type_id = state_type_id;
	}

	public Long getAnimal_id() {
		return animal_id;
	}

	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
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

	public Long getState_id() {
		return state_id;
	}

	public void setState_id(Long state_id) {
		this.state_id = state_id;
	}

}
