/*
 * Keeps a snapshot of a Gene's name, description and gene_id as a row in HGP_HGene. The caller
 * builds it with the copying constructor, sets the non-null action_id and then persists it, and
 * the database assigns hgene_id.
 */
package com.talnoro.study.history;

import com.talnoro.base.Constants;
import com.talnoro.base.Util;
import com.talnoro.study.model.Gene;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HGene")
public class HGene {

    public HGene() {
    }

    /**
     * Description is assigned directly, which skips the Util.setStringLength call that
     * setDescription applies.
     */
    public HGene(Gene gene) {
        this.name = gene.getName();
        this.description = gene.getDescription();
        this.gene_id = gene.getGene_id();
    }

    @Index(name = "IDX_HGene_name")
    private String name;
    @Column(name = "description", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_HGene_description")
    private String description;

    /**
     * Neither constructor fills this, so an insert without a prior setAction_id violates the
     * non-null column.
     */
    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HGene_action")
    private Long action_id;

    @Index(name = "IDX_HGene_gene")
    private Long gene_id;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hgene_id;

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
     * Only values set through this method pass through Util.setStringLength with
     * BASIC_VARCHAR_LONG_LENGTH, since field access means loaded rows do not.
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

    public Long getGene_id() {
        return gene_id;
    }

    public void setGene_id(Long gene_id) {
        this.gene_id = gene_id;
    }

    public Long getHgene_id() {
        return hgene_id;
    }

    public void setHgene_id(Long hgene_id) {
        this.hgene_id = hgene_id;
    }
}
