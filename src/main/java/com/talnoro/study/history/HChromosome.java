/*
 * Keeps a snapshot of a Chromosome's name, description and id as a row in HGP_HChromosome. The
 * caller builds it with the copying constructor and sets the non-null action_id before persisting,
 * and the database assigns hchromosome_id on insert.
 */
package com.talnoro.study.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.study.model.Chromosome;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HChromosome")
public class HChromosome {

    public HChromosome() {
    }

    /**
     * Assigns description directly, so the Util.setStringLength step in setDescription does not
     * run for copied values, and action_id stays null here.
     */
    public HChromosome(Chromosome chromosome) {
        this.name = chromosome.getName();
        this.description = chromosome.getDescription();
        this.chromosome_id = chromosome.getChromosome_id();
    }

    @Index(name = "IDX_HChromosome_name")
    private String name;
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_HChromosome_description")
    private String description;

    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HChromosome_action")
    private Long action_id;

    @Index(name = "IDX_HChromosome_chromosome")
    private Long chromosome_id;

    /**
     * IDENTITY leaves this null until insert, when the key the database generates is written back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hchromosome_id;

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

    public Long getChromosome_id() {
        return chromosome_id;
    }

    public void setChromosome_id(Long chromosome_id) {
        this.chromosome_id = chromosome_id;
    }

    public Long getHchromosome_id() {
        return hchromosome_id;
    }

    public void setHchromosome_id(Long hchromosome_id) {
        this.hchromosome_id = hchromosome_id;
    }
}
