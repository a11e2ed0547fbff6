/*
 * Holds a snapshot of a Litter as a row in HGP_HLitter, keyed by a database-generated hlitter_id
 * and linked back through litter_id. The copying constructor fills only name, some_id and
 * litter_id. The parent ids, cross type, generation and pedigree number stay null until their
 * setters are called, and laboratory_id keeps its default of 1. The caller must set action_id
 * before persisting, because that column is non-null.
 */
package com.talnoro.study.history;

import com.talnoro.study.model.Litter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HLitter")
public class HLitter {

    public HLitter() {
    }

    /**
     * For example, a Litter in laboratory 7 still yields laboratory_id 1 here unless
     * setLaboratory_id(7L) follows, because the laboratory is not copied.
     */
    public HLitter(Litter litter){
        this.name = litter.getName();
        this.some_id = litter.getSome_id();
        this.litter_id = litter.getLitter_id();
    }

    @Index(name = "IDX_HLitter_name")
    private String name;
    @Index(name = "IDX_HLitter_some")
    private String some_id;
    /**
     * mother_id and father_id are stored as bare ids with no association mapping, so loading a row
     * does not load the parents.
     */
    @Column(name = "mother_id")
    @Index(name = "IDX_HLitter_mother")
    private Long mother_id;
    @Column(name = "father_id")
    @Index(name = "IDX_HLitter_father")
    private Long father_id;
    @Index(name = "IDX_HLitter_type_of_cross")
    private Long type_of_cross_id;
    @Index(name = "IDX_HLitter_generation")
    private Long generation;
    @Index(name = "IDX_HLitter_pedigree_number")
    private String pedigree_number;

    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HLitter_action")
    private Long action_id;
    /**
     * The default of 1 holds under both constructors, as neither assigns this field.
     */
    @Index(name = "IDX_HLitter_laboratory")
    private Long laboratory_id = 1L;
    @Index(name = "IDX_HLitter_littery")
    private Long litter_id;

    /**
     * This stays null until insert, because IDENTITY has the database produce the key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hlitter_id;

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

    public Long getLaboratory_id() {
        return laboratory_id;
    }

    public void setLaboratory_id(Long laboratory_id) {
        this.laboratory_id = laboratory_id;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getLitter_id() {
        return litter_id;
    }

    public void setLitter_id(Long litter_id) {
        this.litter_id = litter_id;
    }

    public Long getHlitter_id() {
        return hlitter_id;
    }

    public void setHlitter_id(Long hlitter_id) {
        this.hlitter_id = hlitter_id;
    }

}
