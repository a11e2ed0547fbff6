/*
 * Stores one litter in HGP_Litter, holding the parents by id along with cross type, generation,
 * pedigree number and laboratory. It is stamped with the actions that opened and closed it. Its
 * breeding fields share names and types with those on Animal, but nothing here copies values
 * between the two classes.
 */
package com.talnoro.study.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_Litter")
public class Litter {
    /**
     * name and some_id are plain indexed strings stored as given, with no length limit applied.
     */
    @Index(name = "IDX_Litter_name")
    private String name;

    @Index(name = "IDX_Litter_some")
    private String some_id;

    /**
     * No nullable setting is given, so by the JPA default mother_id and father_id may be null,
     * unlike action_id below.
     */
    @Column(name = "mother_id")
    @Index(name = "IDX_Litter_mother")
    private Long mother_id;

    @Column(name = "father_id")
    @Index(name = "IDX_Litter_father")
    private Long father_id;

    @Index(name = "IDX_Litter_type_of_cross")
    private Long type_of_cross_id;

    @Index(name = "IDX_Litter_generation")
    private Long generation;

    @Index(name = "IDX_Litter_pedigree_number")
    private String pedigree_number;

    /**
     * Declared not null; set it before inserting a litter.
     */
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Litter_action")
    private Long action_id;

    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Litter_action_off")
    private Long action_off_id;

    /**
     * Starts at 1 when no laboratory is given.
     */
    @Index(name = "IDX_Litter_laboratory")
    private Long laboratory_id = 1L;

    /**
     * Filled by the database identity column on insert; null until the litter is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long litter_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSome_id() {
        return some_id;
    }

    public void setSome_id(String some_id) {
        this.some_id = some_id;
    }

    public Long getMother_id() {
        return mother_id;
    }

    public void setMother_id(Long mother_id) {
        this.mother_id = mother_id;
    }

    public Long getFather_id() {
        return father_id;
    }

    public void setFather_id(Long father_id) {
        this.father_id = father_id;
    }

    public Long getType_of_cross_id() {
        return type_of_cross_id;
    }

    public void setType_of_cross_id(Long type_of_cross_id) {
        this.type_of_cross_id = type_of_cross_id;
    }

    public Long getGeneration() {
        return generation;
    }

    public void setGeneration(Long generation) {
        this.generation = generation;
    }

    public String getPedigree_number() {
        return pedigree_number;
    }

    public void setPedigree_number(String pedigree_number) {
        this.pedigree_number = pedigree_number;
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

    public Long getLitter_id() {
        return litter_id;
    }

    public void setLitter_id(Long litter_id) {
        this.litter_id = litter_id;
    }
}
