/*
 * Keeps a snapshot of a Marker as a row in HGP_HMarker. Name, description, start, stop and
 * marker_id come from the copying constructor. Content and action_id must be set afterwards, and
 * action_id must be set before persisting because its column is non-null. The database generates
 * hmarker_id on insert.
 */
package com.talnoro.study.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.study.model.Marker;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HMarker")
public class HMarker {

    public HMarker() {
    }

    /**
     * Description is assigned directly, so the Util.setStringLength step in setDescription does
     * not apply. A Marker returning null for start or stop yields a row that the non-null columns
     * reject on insert.
     */
    public HMarker(Marker marker) {
        this.name = marker.getName();
        this.description = marker.getDescription();
        this.start = marker.getStart();
        this.stop = marker.getStop();
        this.marker_id = marker.getMarker_id();
    }

    @Index(name = "IDX_HMarker_name")
    private String name;
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_HMarker_description")
    private String description;

    @Column(name = "start", nullable = false)
    @Index(name = "IDX_HMarker_start")
    private Long start;
    @Column(name = "stop", nullable = false)
    @Index(name = "IDX_HMarker_stop")
    private Long stop;

    /**
     * Though it has no annotations, this field is persisted like any unmarked field of an entity,
     * here as a binary column.
     */
    private byte[] content;

    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HMarker_action")
    private Long action_id;

    @Index(name = "IDX_HMarker_marker_id")
    private Long marker_id;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hmarker_id;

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
     * Values set here pass through Util.setStringLength with BASIC_VARCHAR_LONG_LENGTH, while
     * field access means rows loaded from the database skip that step.
     */
    public void setDescription(String description) {
        this.description = Util.setStringLength(description, Constants.BASIC_VARCHAR_LONG_LENGTH);
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getStop() {
        return stop;
    }

    public void setStop(Long stop) {
        this.stop = stop;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through this object.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getMarker_id() {
        return marker_id;
    }

    public void setMarker_id(Long marker_id) {
        this.marker_id = marker_id;
    }

    public Long getHmarker_id() {
        return hmarker_id;
    }

    public void setHmarker_id(Long hmarker_id) {
        this.hmarker_id = hmarker_id;
    }
}
