/*
 * Stores one event type in HGP_EventType, scoped by species and laboratory and stamped with the
 * actions that created it and closed it. Besides name, description and help text, it holds a
 * free-text action, a raw byte content field, an x/y position pair and a boolean flag. Only the
 * description is length-limited when set; the other text fields are stored as given.
 */
package com.talnoro.study.model;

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
@Table(name = "HGP_EventType")
public class EventType {
    /**
     * Starts as false on every new object.
     */
    @Index(name = "IDX_EventType_type")
    private boolean type = false;
    
    @Index(name = "IDX_EventType_name")
    private String name;

    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_EventType_description")
    private String description;

    @Index(name = "IDX_EventType_help")
    private String help;

    @Index(name = "IDX_EventType_action")
    private String action;

    /**
     * Carries no column options, so its column type is left to the provider's default for a byte
     * array. The getter and setter hand over the same array reference without copying it.
     */
    private byte[] content;

    /**
     * pos_x and pos_y are not null, with a database default of 0, and are also set to 0 in Java. A
     * new object and a row inserted without these columns both start at position 0,0.
     */
    @Column(columnDefinition = "int default 0", nullable = false)
    @Index(name = "IDX_EventType_pos_x")
    private int pos_x = 0;

    @Column(columnDefinition = "int default 0", nullable = false)
    @Index(name = "IDX_EventType_pos_y")
    private int pos_y = 0;

    /**
     * Starts at 1 when no laboratory is given.
     */
    @Index(name = "IDX_EventType_laboratory")
    private Long laboratory_id = 1L;

    @Index(name = "IDX_EventType_species")
    private Long species_id;

    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_EventType_action")
    private Long action_id;

    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_EventType_action_off")
    private Long action_off_id;

    /**
     * Assigned by the database identity column on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long event_type_id;

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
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

    /**
     * Bounds the text with Util.setStringLength and Constants.BASIC_VARCHAR_LONG_LENGTH; name,
     * help and action go in unchanged.
     */
    public void setDescription(String description) {
        this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getPos_x() {
        return pos_x;
    }

    public void setPos_x(int pos_x) {
        this.pos_x = pos_x;
    }

    public int getPos_y() {
        return pos_y;
    }

    public void setPos_y(int pos_y) {
        this.pos_y = pos_y;
    }

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(Long species_id) {
        this.species_id = species_id;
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

    public Long getEvent_type_id() {
        return event_type_id;
    }

    public void setEvent_type_id(Long event_type_id) {
        this.event_type_id = event_type_id;
    }
}
