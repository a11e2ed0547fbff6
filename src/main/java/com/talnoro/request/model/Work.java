/*
 * Maps a WF_Work row for a requested piece of work: optional parent and task ids, a name and
 * description, a required action_id and priority, an expiration date, an optional reaction and
 * action_off_id, a response with its date, a confidentiality flag and a laboratory id. The mapping
 * annotations sit on the fields, so JPA uses the fields directly, while the public accessors
 * convert the expiration between Date and String for callers. Request and response dates are kept
 * as plain strings.
 */
package com.talnoro.request.model;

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
@Table(name = "WF_Work")
public class Work {

    @Column(name = "parent_id", nullable = true)
    @Index(name = "IDX_Work_parent")
    private Long parent_id;
    @Index(name = "IDX_Work_name")
    private String name;
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Work_description")
    private String description;
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Work_action")
    private Long action_id;
    private String requestDate;
    @Column(name = "task_id", nullable = true)
    @Index(name = "IDX_Work_task")
    private Long task_id;
    /**
     * Declared not null, so a work must have a priority value before it is inserted.
     */
    @Column(name = "priority", nullable = false)
    @Index(name = "IDX_Work_priority")
    private Long priority;
    @Index(name = "IDX_Work_expiration")
    private Date expiration;
    @Column(name = "reaction", nullable = true)
    @Index(name = "IDX_Work_reaction")
    private Long reaction;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Work_action_off")
    private Long action_off_id;
    @Column(name = "response", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Work_response")
    private String response;
    @Index(name = "IDX_Work_responseDate")
    private String responseDate;
    /**
     * A primitive boolean, so a new work is not confidential unless setConfidential(true) is
     * called.
     */
    private boolean confidential;
    /**
     * Defaults to 1 until a caller sets another laboratory.
     */
    @Index(name = "IDX_Work_laboratory")
    private Long laboratory_id = 1L;

    /**
     * Assigned by the database on insert; null on a new instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long work_id;

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public Long getTask_id() {
        return task_id;
    }

    public void setTask_id(Long task_id) {
        this.task_id = task_id;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    /**
     * Returns the raw Date; getExpiration returns the formatted string instead, or null when no
     * date is set.
     */
    public Date expiration(){
        return expiration;
    }

    public String getExpiration(){
        if(expiration == null){
            return null;
        } else {
            return Util.setSimpleDateFormat(expiration);
        }
    }

    /**
     * Tries Util.setSimpleDateFormat first and, on any exception, retries with
     * setSimpleDateFormat_XLS. If the retry also throws, its exception propagates and the previous
     * expiration stays unchanged, since neither assignment completed.
     */
    public void setExpiration(String expiration) throws Exception{
        try{
            this.expiration = Util.setSimpleDateFormat(expiration);
        }catch (Exception e){
            this.expiration = Util.setSimpleDateFormat_XLS(expiration);
        }
    }

    /**
     * A no-argument overload that clears the date, since the String setter always parses its
     * input.
     */
    public void setExpiration() {
        this.expiration = null;
    }

    public Long getReaction() {
        return reaction;
    }

    public void setReaction(Long reaction) {
        this.reaction = reaction;
    }

    public Long getAction_off_id() {
        return action_off_id;
    }

    public void setAction_off_id(Long action_off_id) {
        this.action_off_id = action_off_id;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        // Null is kept as null without calling the helper; any other value is stored as
        // Util.setStringLength returns it.
        this.response = response == null ? null : Util.setStringLength(response, Constants.BASIC_VARCHAR_LONG_LENGTH);
    }

    public String getResponseDate() {
        return responseDate;
    }

    public void setResponseDate(String responseDate) {
        this.responseDate = responseDate;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getWork_id() {
        return work_id;
    }

    public void setWork_id(Long work_id) {
        this.work_id = work_id;
    }
}
