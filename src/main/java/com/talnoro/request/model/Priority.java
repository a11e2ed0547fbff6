/*
 * Maps a WF_Priority row with an indexed name and description, a required action_id, an optional
 * action_off_id, a laboratory id and a generated key. Only the description setter transforms its
 * input, passing it through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH.
 */
package com.talnoro.request.model;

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
@Table(name = "WF_Priority")
public class Priority {

    /**
     * Starts as an empty string, so a new priority satisfies the not-null column even if setName
     * is never called; setName(null) would still violate it.
     */
    @Column(name = "name", nullable = false)
    @Index(name = "IDX_Priority_name")
    private String name = "";
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Priority_description")
    private String description;
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Priority_action")
    private Long action_id;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Priority_action_off")
    private Long action_off_id;
    /**
     * Defaults to 1 and carries only an index annotation, so it maps to a column named
     * laboratory_id with default nullability; callers that want another laboratory must set it.
     */
    @Index(name = "IDX_Priority_laboratory")
    private Long laboratory_id = 1L;

    /**
     * Null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long priority_id;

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

    public Long getAction_off_id() {
        return action_off_id;
    }

    public void setAction_off_id(Long action_off_id) {
        this.action_off_id = action_off_id;
    }

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getPriority_id() {
        return priority_id;
    }

    public void setPriority_id(Long priority_id) {
        this.priority_id = priority_id;
    }
}
