/*
 * Stores one gene in HGP_Gene that belongs to a chromosome by id, carries a type id and may point
 * to a parent row through parent_id. It is stamped with the actions that created and closed it.
 * The description is length-limited in its setter, and populate copies the editable text from
 * another gene.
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
@Table(name = "HGP_Gene")
public class Gene {
    /**
     * chromosome_id and type_id are declared not null and must be set before insert; parent_id may
     * be null when there is no parent.
     */
    @Column(name = "chromosome_id", nullable = false)
    @Index(name = "IDX_Gene_chromosome")
    private Long chromosome_id;

    @Column(name = "parent_id", nullable = true)
    @Index(name = "IDX_Gene_parent")
    private Long parent_id;

    @Column(name = "type_id", nullable = false)
    @Index(name = "IDX_Gene_type")
    private Long type_id;

    @Index(name = "IDX_Gene_name")
    private String name;

    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_Gene_description")
    private String description;

    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Gene_action")
    private Long action_id;

    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Gene_action_off")
    private Long action_off_id;

    /**
     * Assigned by the database identity column when the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long gene_id;

    /**
     * Copies name and description only, leaving chromosome, parent, type, action and row ids
     * untouched. The description is assigned directly, so it skips the length limit in
     * setDescription.
     */
    public void populate(Gene gene) {
        this.name = gene.getName();
        this.description = gene.getDescription();
    }

    public Long getChromosome_id() {
        return chromosome_id;
    }

    public void setChromosome_id(Long chromosome_id) {
        this.chromosome_id = chromosome_id;
    }

    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public Long getType_id() {
        return type_id;
    }

    public void setType_id(Long type_id) {
        this.type_id = type_id;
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
     * Applies the same limit as the other models: Util.setStringLength with
     * Constants.BASIC_VARCHAR_LONG_LENGTH.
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

    public Long getGene_id() {
        return gene_id;
    }

    public void setGene_id(Long gene_id) {
        this.gene_id = gene_id;
    }

}
