/*
 * Stores one chromosome in HGP_Chromosome, tied to a species by id and stamped with the actions
 * that created it and closed it. Its description goes through a length limit when set through the
 * setter. populate copies the editable text from another instance onto this one.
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
@Table(name = "HGP_Chromosome")
public class Chromosome {
    @Column(name = "species_id", nullable = true)
    @Index(name = "IDX_Chromosome_species")
    private Long species_id;

    @Index(name = "IDX_Chromosome_name")
    private String name;

    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Chromosome_description")
    private String description;

    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Chromosome_action")
    private Long action_id;

    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Chromosome_action_off")
    private Long action_off_id;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long chromosome_id;

    /**
     * Copies only name and description from the other chromosome; species, action and row ids stay
     * as they are. The description is assigned straight to the field, so here it does not pass
     * through the length limit in setDescription.
     */
    public void populate(Chromosome chromosome) {
        this.name = chromosome.getName();
        this.description = chromosome.getDescription();
    }

    public Long getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(Long species_id) {
        this.species_id = species_id;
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
     * Passes the text through Util.setStringLength with Constants.BASIC_VARCHAR_LONG_LENGTH before
     * storing it, so each value set this way is bounded by that constant.
     */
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

    public Long getChromosome_id() {
        return chromosome_id;
    }

    public void setChromosome_id(Long chromosome_id) {
        this.chromosome_id = chromosome_id;
    }
}
