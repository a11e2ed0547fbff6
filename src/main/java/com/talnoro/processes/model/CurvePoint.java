/*
 * JPA entity stored in table USE_CurvePoint that holds one x/y pair of a curve, tied to its owning
 * measurement row through measurement_id. The database generates curve_id on insert, so it stays
 * null until the object is persisted.
 */
package com.talnoro.processes.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_CurvePoint")
public class CurvePoint {

	/**
	 * numeric(38, 18) allows 38 digits in total with 18 after the decimal point, which leaves 20
	 * digits for the integer part; BigDecimal keeps the value exact instead of rounding it as a
	 * double would.
	 */
	@Column(columnDefinition = "numeric(38, 18)")
	private BigDecimal x;

	@Column(columnDefinition = "numeric(38, 18)")
	private BigDecimal y;

	// *******   foreign keys   ***********************************************
	
	@Column(name = "measurement_id", nullable = false)
	@Index(name = "IDX_CurvePoint_measurement")
	private Long measurement_id;
	
	// *******   primary key  *************************************************

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long curve_id;

	// *******  getters setters  **********************************************

	public CurvePoint() {
		// Reference fields are already null by default, so these assignments leave a new point
		// with both coordinates unset.
		this.x = null;
		this.y = null;
	}
	
	public BigDecimal getX() {
		return x;
	}

	public void setX(BigDecimal x) {
		this.x = x;
	}

	public BigDecimal getY() {
		return y;
	}

	public void setY(BigDecimal y) {
		this.y = y;
	}
	
	public Long getMeasurement_id() {
		return measurement_id;
	}

	public void setMeasurement_id(Long measurementId) {
		this.measurement_id = measurementId;
	}

	/**
	 * Filled in by the database's identity column when the row is inserted, so it is null on a
	 * point that has not been saved yet.
	 */
	public Long getCurve_id() {
		return curve_id;
	}

	public void setCurve_id(Long curveId) {
		this.curve_id = curveId;
	}

}
