/*
 * Stores a copy of a Cage's fields as a row of table HGP_HCage. Each row links back to its cage
 * through cage_id and is tagged by action_id. A caller builds it from a Cage with the copying
 * constructor, then must call setAction_id before persisting, because that column is non-null and
 * the constructor leaves it unset. The database fills hcage_id on insert.
 */
package com.talnoro.study.history;

import com.talnoro.study.model.Cage;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HCage")
public class HCage {

    public HCage(){
    }

    /**
     * Copies six values, and each assignment replaces the field default, so a Cage returning null
     * for getLaboratory_id leaves laboratory_id null, not 1.
     */
    public HCage(Cage cage) {
        this.name = cage.getName();
        this.location = cage.getLocation();
        this.location_id = cage.getLocation_id();
        this.laboratory_id = cage.getLaboratory_id();
        this.item_id = cage.getItem_id();
        this.cage_id = cage.getCage_id();
    }

    @Index(name = "IDX_HCage_name")
    private String name;
    @Index(name = "IDX_HCage_location")
    private String location; // e.g. 11 or A56
    @Index(name = "IDX_HCage_location_id")
    private Long location_id; // location_id - id from facility
    @Index(name = "IDX_HCage_item")
    private Long item_id;
    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HCage_action")
    private Long action_id;
    /**
     * The default of 1 survives only on the no-argument path, since the Cage constructor
     * overwrites it.
     */
    @Index(name = "IDX_HCage_laboratory")
    private Long laboratory_id = 1L;
    @Index(name = "IDX_HCage_cage")
    private Long cage_id = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hcage_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Long location_id) {
        this.location_id = location_id;
    }

    public Long getItem_id() {
        return item_id;
    }

    public void setItem_id(Long item_id) {
        this.item_id = item_id;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getCage_id() {
        return cage_id;
    }

    public void setCage_id(Long cage_id) {
        this.cage_id = cage_id;
    }

    public Long getHcage_id() {
        return hcage_id;
    }

    public void setHcage_id(Long hcage_id) {
        this.hcage_id = hcage_id;
    }
}
