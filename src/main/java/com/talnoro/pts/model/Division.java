/*
 * Persists a division row in USE_Division through JPA field mappings: a required name, an optional
 * long description, a required action_id, an optional action_off_id with both action columns
 * indexed, and a database-generated key. Setters store their arguments as given, except the
 * description, which goes through a shared length helper.
 */
package com.talnoro.pts.model;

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
@Table(name = "USE_Division")
public class Division {

    @Column(name = "name", nullable = false)
    private String name;
    @Column(name = "description", columnDefinition = "varchar(4096)")
    private String description;
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Division_action")
    private Long action_id;
    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Division_action_off")
    private Long action_off_id;
    /**
     * IDENTITY generation means the database assigns the key on insert, so it stays null on a new
     * instance until it is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long division_id;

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
        // Stores whatever Util.setStringLength returns for the argument and
        // Constants.BASIC_VARCHAR_LONG_LENGTH, not the raw text.
        this.description = Util.setStringLength(description,Constants.BASIC_VARCHAR_LONG_LENGTH);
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

    public Long getDivision_id() {
        return division_id;
    }

    public void setDivision_id(Long division_id) {
        this.division_id = division_id;
    }
}
