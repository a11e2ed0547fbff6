package com.talnoro.processes.model.history;

import com.talnoro.base.Util;
import com.talnoro.processes.model.ProcessScheduler;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/** History of a ProcessScheduler
 *	It captures changes, this class does no real work other than to 
 *  collect / publish information.
 * 
 * @table USE_HProcessScheduler
 *
 * @field start_date- 	When the process should start
 * @field start_age-    Age of the animal, in days, at which the process starts
 * @field continue_every-how often do we do this?    
 * @field end_date-		When to stop running this
 */
@Entity
@Table(name="USE_HProcessScheduler")
public class HProcessScheduler 
{
	public HProcessScheduler()
	{
		
	}
	/**
	 * Copies every scheduling field, including action_id, from the ProcessScheduler. Only the
	 * generated hprocessScheduler_id is left for the database to assign.
	 */
	public HProcessScheduler(ProcessScheduler processScheduler)
	{
		this.start_date = processScheduler.start_date();
		this.start_time = processScheduler.getStart_time();
		this.duration = processScheduler.getDuration();
		this.start_age = processScheduler.getStart_age();
		this.continue_every = processScheduler.getContinue_every();
		this.end_date = processScheduler.end_date();
		this.action_id = processScheduler.getAction_id();
		this.processScheduler_id = processScheduler.getProcessScheduler_id();
	}

	
	@Index(name="IDX_HProcessScheduler_start_date")
	private Date start_date;
	
	/**
	 * Kept as the raw string given; no time parsing or validation happens here.
	 */
	@Index(name="IDX_HProcessScheduler_start_time")
	private String start_time;
	
	@Index(name="IDX_HProcessScheduler_start_duration")
	private Integer duration;
	
	@Index(name="IDX_HProcessScheduler_start_age")
	private Long start_age;
	
	@Index(name="IDX_HProcessScheduler_continue_every")
	private Long continue_every;
	
	@Index(name="IDX_HProcessScheduler_end_date")
	private Date end_date;
	
	@Column(name="action_id", nullable=false)
    @Index(name="IDX_HProcessScheduler_action")
	private Long action_id;

	/**
	 * Points back to the source scheduler. Many history rows can share one value, one per captured
	 * change.
	 */
	@Index(name="IDX_HProcessScheduler_processScheduler")
	private Long processScheduler_id;
	
	@Id @GeneratedValue (strategy=GenerationType.IDENTITY)
	private Long hprocessScheduler_id;
	
	/** Date that actually starts the process
	 */
	public Date start_date() {
		return start_date;
	}
	/**
	 * The bean getter returns a formatted String, while start_date() returns the stored Date. A
	 * null date gives null, not an empty string.
	 */
	public String getStart_date() 						{ if (start_date == null) return null; return Util.setSimpleDateFormat(start_date); }
	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}

	// Falls back to the XLS date format when the standard format fails
	public void setStart_date(String start_date) throws Exception 
	{
		// If both formats fail, the XLS parser's exception propagates and start_date keeps its
		// previous value, because the failed assignment never happens.
		try 		{ this.start_date = Util.setSimpleDateFormat(start_date); }
		catch( Exception e)	{ this.start_date = Util.setSimpleDateFormat_XLS(start_date); }
	}

	public String getStart_time() 						{ return start_time; }
	public void setStart_time(String start_time) 		{ this.start_time = start_time;  }
	
	public Integer getDuration() 						{ return duration; }
	public void setDuration(Integer duration) 			{ this.duration = duration;  }
	
	public Long getStart_age() {
		return start_age;
	}
	public void setStart_age(Long start_age) {
		this.start_age = start_age;
	}

	public Long getContinue_every() {
		return continue_every;
	}
	public void setContinue_every(Long continue_every) {
		this.continue_every = continue_every;
	}
	
	/** Date that actually ends the process
	 */
	public Date end_date()	 
	{
		return end_date;
	}
	/**
	 * Same split as start_date: this returns formatted text and end_date() returns the Date. A
	 * null date stays null.
	 */
	public String getEnd_date() 						{ if (end_date == null) return null; return Util.setSimpleDateFormat(end_date); }
	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}
	
	// Falls back to the XLS date format when the standard format fails
	public void setEnd_date(String end_date) throws Exception 
	{
		// If neither format parses, the XLS parser's exception propagates and end_date is left
		// unchanged.
		try 		{ this.end_date = Util.setSimpleDateFormat(end_date); }
		catch( Exception e)	{ this.end_date = Util.setSimpleDateFormat_XLS(end_date); }
	}

	public Long getAction_id() {
		return action_id;
	}
	public void setAction_id(Long action_id) {
		this.action_id = action_id;
	}
	public Long getProcessScheduler_id() {
		return processScheduler_id;
	}
	public void setProcessScheduler_id(Long processScheduler_id) {
		this.processScheduler_id = processScheduler_id;
	}
	public Long getHprocessScheduler_id() {
		return hprocessScheduler_id;
	}
	public void setHprocessScheduler_id(Long hprocessScheduler_id) {
		this.hprocessScheduler_id = hprocessScheduler_id;
	}
	
}
