/*
 * Persists one value of a column in USE_ColumnValue. The value is always kept as raw text in
 * value, and it may also be kept in one typed field (numerical, moment, scientific or money)
 * chosen by a type code from 1 to 6. setByFormat fills the typed field from text for a given code.
 * get() reads a field back, choosing it by comparing columnstyle_id with the same codes, and
 * returns the raw text when value is empty, when the code has no branch, or when reading the field
 * throws.
 */
package com.talnoro.use.model;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_ColumnValue")
public class ColumnValue {
	@Column( name = "name" , nullable = false)
	private String name;

	/**
	 * These are type codes shared by setByFormat and get. They are boxed Longs, so they are
	 * compared with equals rather than ==.
	 */
	@Transient public static final Long STRING = 1L;
	@Transient public static final Long INTEGER = 2L;
	@Transient public static final Long DATE = 3L;
	@Transient public static final Long DECIMAL = 4L;
	@Transient public static final Long CURRENCY = 5L;
	@Transient public static final Long DATETIME = 6L;
	
	@Column( name = "value", nullable = false ) 
	@Index( name = "IDX_ColumnValue_value" ) 
	private String value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		// The raw text goes through Util.setStringLength with Constants.BASIC_VARCHAR_LENGTH
		// before it is stored.
		this.value = Util.setStringLength(value, Constants.BASIC_VARCHAR_LENGTH);
	}

	@Column( name = "numerical" , nullable = true)
	@Index( name = "IDX_ColumnValue_numerical" ) 
	private Long numerical;
	public Long getNumerical() {
		return numerical;
	}
	public void setNumerical(Long numerical) {
		this.numerical = numerical;
	}

	@Column( name = "moment" , nullable = true)
	@Index( name = "IDX_ColumnValue_moment" ) 	
	private Date moment;
	public Date getMoment() {
		return moment;
	}
	public void setMoment(Date moment) {
		this.moment = moment;
	}

	/**
	 * The pattern keeps one integer digit and up to two fraction digits in scientific notation, so
	 * 12345.0 becomes "1.23E4".
	 */
	private String getScientific() {
		DecimalFormat formatter = new DecimalFormat("0.##E0");
		return formatter.format( scientific );
	}
	/**
	 * This is private, so inside the class only setByFormat writes scientific. It accepts null so
	 * the catch block can clear the field.
	 */
	private void setScientific(Double scientific) {
		this.scientific = scientific;
	}
	@Column( name = "scientific" , nullable = true)
	@Index( name = "IDX_ColumnValue_scientific" ) 	
	private Double scientific;

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}

	@Index( name = "IDX_ColumnValue_money" ) 
	private String money;
	
	@Column( name = "units" , nullable = true)
	@Index( name = "IDX_ColumnValue_units" ) 
	private String units;
	public String getUnits() {
		return units;
	}
	public void setUnits(String units) {
		this.units = units;
	}

	@Column( name = "action_id" , nullable = false) 
	@Index( name = "IDX_ColumnValue_action" ) 
	private Long action_id;
	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	
	@Column( name = "action_off_id" , nullable = true) 
	@Index( name = "IDX_ColumnValue_action_off" ) 
	private Long action_off_id;
	public Long getAction_off_id() {
		return action_off_id;
	}
	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}

	@Column( name = "structure_id" , nullable = false) 
	@Index( name = "IDX_ColumnValue_structure" ) 
	private Long structure_id;
	public Long getStructure_id() {
		return structure_id;
	}
	public void setStructure_id(Long structure_id) {
		this.structure_id = structure_id;
	}

	/**
	 * Besides its column role, get() uses this id as the type code that picks which field to read.
	 */
	@Column( name = "columnstyle_id" , nullable = false)
	@Index( name = "IDX_ColumnValue_columnstyle") 
	private Long columnstyle_id;
	public Long getColumnstyle_id() {
		return columnstyle_id;
	}
	public void setColumnstyle_id(Long columnstyleId) {
		columnstyle_id = columnstyleId;
	}

	/**
	 * The database generates this key on insert.
	 */
	@Id 
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long columnvalue_id;

	public Long getColumnvalue_id() {
		return columnvalue_id;
	}
	public void setColumnvalue_id(Long columnvalueId) {
		columnvalue_id = columnvalueId;
	}

	/**
	 * Always stores str as the raw value first. An empty str skips all parsing. STRING, and any
	 * code not listed, keeps only the raw text. A parse failure is printed and clears the typed
	 * fields, so get() falls back to the raw value. str must not be null.
	 */
	public void setByFormat(Long id, String str){

		setValue(str);
		if(!str.equals("")){	
			try {
				// A null id throws inside the try, so it also ends in the catch and clears the
				// typed fields.
				if(id.equals(INTEGER)) {
					// Text such as "1.5" throws NumberFormatException here. Numerical is then
					// cleared below.
					setNumerical(Long.valueOf(str));					
				} else if(id.equals(DATE)){
					// SimpleDateFormat is lenient by default: parse reads only the leading text
					// that fits the pattern and rolls an out-of-range month or day over into the
					// next one.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					setMoment(formatter.parse(str));						
				} else if(id.equals(DECIMAL)){
					// Double.parseDouble also accepts forms such as "1e3" and "NaN".
					setScientific(Double.parseDouble(str));
				} else if(id.equals(DATETIME)){
					// This pattern needs both the date and hours:minutes, so date-only text throws
					// ParseException and lands in the catch.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					setMoment( formatter.parse( str ) );
				} else if(id.equals(CURRENCY)){
					// Currency text is copied without any check, so this branch cannot fail.
					setMoney(str); 
				}
			} catch (Exception e) {
				// Only the message is printed and nothing is rethrown. A caller can detect the
				// failure only by finding the typed fields null. money is not cleared here.
				System.out.println(e.getMessage());	
				setNumerical(null);
				setMoment(null);
				setScientific(null);
			}
		}		

	}

	/**
	 * A typed field left null by a failed parse makes toString or format throw; the catch then
	 * prints the message and the raw value is returned. Example: with columnstyle_id 4 and
	 * scientific 12345.0 this returns "1.23E4". A code with no branch, such as DATETIME (6),
	 * returns value unchanged. CURRENCY returns money even when it is null.
	 */
	public String get(){
		Long id = this.columnstyle_id;

		// An empty value returns "" before the type code is read. A null value throws here,
		// outside the try.
		if(this.value.equals("")) return "";
		
		try {
			if(id.equals(STRING)) {
				return this.value;
			} else if(id.equals(INTEGER)) {
				return this.numerical.toString();
			} else if(id.equals(DATE)){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				return formatter.format(this.moment);
			} else if(id.equals(DECIMAL)){
				DecimalFormat formatter = new DecimalFormat("0.##E0");
				return formatter.format(this.scientific);
			} else if(id.equals(CURRENCY)){
				return this.money; 
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());	
		}
		return this.value;
	}

}
