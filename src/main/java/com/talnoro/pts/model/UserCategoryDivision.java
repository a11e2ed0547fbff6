/*
 * Maps one row of USE_UserCategoryDivision that links a user, a category and a division, with a
 * required action_id, an optional action_off_id and a preset flag. Optional project, experiment,
 * batch, container and laboratory ids and a lastVisited string are stored on the same row. The
 * annotations sit on fields, so JPA reads and writes the fields directly, and the plain getters
 * and setters serve only application code.
 */
package com.talnoro.pts.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "USE_UserCategoryDivision")
public class UserCategoryDivision {

    @Column(name = "user_id", nullable = false)
    @Index(name = "IDX_UserCategoryDivision_user")
    private Long user_id;
    @Column(name = "category_id", nullable = false)
    @Index(name = "IDX_UserCategoryDivision_category")
    private Long category_id;
    /**
     * Only an index is declared here, so the column takes the default name division_id and default
     * nullability, unlike the user and category columns, which are marked not null.
     */
    @Index(name = "IDX_UserCategoryDivision_division")
    private Long division_id;
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_UserCategoryDivision_action")
    private Long action_id;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_UserCategoryDivision_action_off")
    private Long action_off_id;
    /**
     * A primitive boolean that defaults to false, so a new row is not preset unless
     * setPreset(true) is called; its index is named IDX_UserCategoryDivision_current.
     */
    @Index(name = "IDX_UserCategoryDivision_current")
    private boolean preset = false;
    /**
     * The nullable ids below carry no index annotation and may stay null on any row.
     */
    @Column(name = "project_id", nullable = true)
    private Long project_id;
    @Column(name = "experiment_id", nullable = true)
    private Long experiment_id;
    @Column(name = "batch_id", nullable = true)
    private Long batch_id;
    @Column(name = "container_id", nullable = true)
    private Long container_id;
    /**
     * Held as free text rather than a date, so no date parsing or formatting happens on read or
     * write.
     */
    @Column(name = "lastVisited", nullable = true)
    private String lastVisited;
    @Column(name = "laboratory_id", nullable = true)
    private Long laboratory_id;
    /**
     * Generated by the database on insert; it is null on a new instance until persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long usercategorydivision_id;

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public Long getDivision_id() {
        return division_id;
    }

    public void setDivision_id(Long division_id) {
        this.division_id = division_id;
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

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public Long getProject_id() {
        return project_id;
    }

    public void setProject_id(Long project_id) {
        this.project_id = project_id;
    }

    public Long getExperiment_id() {
        return experiment_id;
    }

    public void setExperiment_id(Long experiment_id) {
        this.experiment_id = experiment_id;
    }

    public Long getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(Long batch_id) {
        this.batch_id = batch_id;
    }

    public Long getContainer_id() {
        return container_id;
    }

    public void setContainer_id(Long container_id) {
        this.container_id = container_id;
    }

    public String getLastVisited() {
        return lastVisited;
    }

    public void setLastVisited(String lastVisited) {
        this.lastVisited = lastVisited;
    }

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getUsercategorydivision_id() {
        return usercategorydivision_id;
    }

    public void setUsercategorydivision_id(Long usercategorydivision_id) {
        this.usercategorydivision_id = usercategorydivision_id;
    }
}
