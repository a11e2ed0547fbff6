/*
 * JPA entity for table USE_Level: a required name plus a database-generated id.
 * LabUserLevel.level_id refers to these rows by the id value alone, with no mapped relation.
 */
package com.talnoro.pts.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Access level of a user in a laboratory (1 manager, 2 member; lower means more rights).
 */
@Entity
@Table(name = "USE_Level")
public class Level {

    @Column(name = "name", nullable = false)
    private String name;
    /**
     * Generated on insert, so it is null on an unsaved Level.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long level_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getLevel_id() {
        return level_id;
    }

    public void setLevel_id(Long level_id) {
        this.level_id = level_id;
    }
}
