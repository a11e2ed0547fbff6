/*
 * Holds a history copy of a Task in USE_HTask: the task's name, description, id and horizontal
 * position, plus an action id and a generated key of its own. The constructor that takes a Task
 * copies four of these values and leaves action_id for setAction_id.
 */
package com.talnoro.processes.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.processes.model.Task;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="USE_HTask")
public class HTask 
{
	public HTask()
	{
		
	}
	
	public HTask(Task task)
	{
		this.name 			= task.getName();
		this.description 	= task.getDescription();
		this.task_id 		= task.getTask_id();
		this.pos_x 			= task.getPos_x();
	}
	
	@Index(name="IDX_HTask_name")
	private String			name;
	
	@Column(name="description", columnDefinition="varchar(4096)")		
    @Index(name="IDX_HTask_description")
	private String			description;

	// Action (present potentially parent) Links
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HTask_action")
	private Long			action_id;

	/**
	 * Starts at 1 and, unlike action_id, is nullable; the copying constructor overwrites it with
	 * the source task's id.
	 */
	@Column(name="task_id", nullable=true)
    @Index(name="IDX_HTask_task")
	private Long			task_id = 1L;

	/**
	 * Has a database default of 0 as well as a Java default, so rows inserted without this column
	 * also read 0.
	 */
	@Column(columnDefinition="int default 0", nullable=false)
    @Index(name="IDX_HTask_pos_x")
	private int				pos_x = 0;
	
	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long			htask_id;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Runs the text through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH before
	 * storing it; the copying constructor skips this step.
	 */
	public void setDescription(String description) 
	{
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}

	public Long getAction_id() {
		return action_id;
	}

	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}

	public Long getTask_id() {
		return task_id;
	}

	public void setTask_id(Long task_id) {
		this.task_id = task_id;
	}

	public int getPos_x() {
		return pos_x;
	}

	public void setPos_x(int pos_x) {
		this.pos_x = pos_x;
	}

	public Long getHtask_id() {
		return htask_id;
	}

	public void setHtask_id(Long htask_id) {
		this.htask_id = htask_id;
	}
}
