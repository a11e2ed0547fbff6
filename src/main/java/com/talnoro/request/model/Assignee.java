/*
 * Maps one WF_Assignee row that ties a user to a work item by their required ids, with an optional
 * long description, a required action_id, an optional action_off_id and a database-generated key.
 * Setters store their arguments unchanged, except the description, which goes through a shared
 * length helper.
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
@Table(name = "WF_Assignee")
public class Assignee {

    @Column(name = "work_id", nullable = false)
    @Index(name = "IDX_Assignee_work")
    private Long work_id;
    @Column(name = "user_id", nullable = false)
    @Index(name = "IDX_Assignee_user")
    private Long user_id;
    /**
     * Starts as an empty string, so a row saved without calling setDescription gets an empty
     * description rather than null.
     */
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Assignee_description")
    private String description = "";
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Assignee_action")
    private Long action_id;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Assignee_action_off")
    private Long action_off_id;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long assignee_id;

    /**
     * JPA needs a no-argument constructor to build instances when it loads rows; declaring it
     * explicitly keeps it available if other constructors are added.
     */
    public Assignee(){

    }

    public Long getWork_id() {
        return work_id;
    }

    public void setWork_id(Long work_id) {
        this.work_id = work_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // The helper runs even on null input, so what null becomes depends on
        // Util.setStringLength.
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

    public Long getAssignee_id() {
        return assignee_id;
    }

    public void setAssignee_id(Long assignee_id) {
        this.assignee_id = assignee_id;
    }
}
