/*
 * Keeps a history copy of a Measurement in USE_HMeasurement: its name, description, axis labels
 * and measurement id, plus an action id and a generated key of its own. The copying constructor
 * fills these fields straight from the source, while setDescription first routes the text through
 * Util.setStringLength.
 */
package com.talnoro.processes.model.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.processes.model.Measurement;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name="USE_HMeasurement")
public class HMeasurement 
{
	public HMeasurement()
	{
		
	}
	/**
	 * Assigns description directly, so it skips the handling in setDescription. action_id is left
	 * null and must be set before saving, since its column is declared not nullable.
	 */
	public HMeasurement(Measurement measurement)
	{
		this.name 			= measurement.getName();
		this.description 	= measurement.getDescription();
		this.xaxis			= measurement.getXaxis();
		this.yaxis			= measurement.getYaxis();
		this.measurement_id = measurement.getMeasurement_id();
	}
	@Column(name="name", nullable=false)
    @Index(name="IDX_HMeasurement_name")
	private String			name;
	
	@Column(name="description", columnDefinition="varchar(4096)")
    @Index(name="IDX_HMeasurement_description")
	private String			description;
	
	/**
	 * Both axis fields carry no column annotation, so they are mapped under their field names with
	 * default settings.
	 */
	private String			xaxis;
	private String			yaxis;
	
	// Action (present potentially parent) Links
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HMeasurement_action")
	private Long			action_id;
	@Column(name="measurement_id", nullable=false)
    @Index(name="IDX_HMeasurement_measurement")
	private Long			measurement_id;

	@Id @GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long			hmeasurement_id;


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
	 * Passes the text through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH before
	 * storing it.
	 */
	public void setDescription(String description) 
	{
		this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
	}
	public String getXaxis() {
		return xaxis;
	}
	public void setXaxis(String xaxis) {
		this.xaxis = xaxis;
	}
	public String getYaxis() {
		return yaxis;
	}
	public void setYaxis(String yaxis) {
		this.yaxis = yaxis;
	}
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getMeasurement_id() {
		return measurement_id;
	}
	public void setMeasurement_id(Long measurement_id) {
		this.measurement_id = measurement_id;
	}
	public Long getHmeasurement_id() {
		return hmeasurement_id;
	}
	public void setHmeasurement_id(Long hmeasurement_id) {
		this.hmeasurement_id = hmeasurement_id;
	}
}
