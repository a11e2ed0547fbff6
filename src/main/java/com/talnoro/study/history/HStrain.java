/*
 * Keeps a snapshot of a Strain as a row in HGP_HStrain. The copying constructor fills name,
 * mutationTypes, alleles, genes and strain_id. The caller adds species_id, which may stay null,
 * and action_id, which must be set before persisting because its column is non-null. The database
 * assigns hstrain_id on insert.
 */
package com.talnoro.study.history;

import com.talnoro.study.model.Strain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HStrain")
public class HStrain {

    public HStrain(){
    }

    /**
     * mutationTypes, alleles and genes arrive as single strings from the Strain getters and are
     * stored as they are, with no length step.
     */
    public HStrain(Strain strain) {
        this.name = strain.getName();
        this.mutationTypes = strain.getMutationTypes();
        this.alleles = strain.getAlleles();
        this.genes = strain.getGenes();
        this.strain_id = strain.getStrain_id();
    }

    /**
     * nullable = true lets a row be saved with no species, which is the state the copying
     * constructor leaves.
     */
    @Column(name = "species_id", nullable = true)
    @Index(name = "IDX_HStrain_species")
    private Long species_id;

    @Index(name = "IDX_HStrain_name")
    private String name;
    @Index(name = "IDX_HStrain_mutation_types")
    private String mutationTypes;
    @Index(name = "IDX_HStrain_alleles")
    private String alleles;
    @Index(name = "IDX_HStrain_genes")
    private String genes;

    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HStrain_action")
    private Long action_id;

    @Index(name = "IDX_HStrain_strain")
    private Long strain_id;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hstrain_id;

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

    public String getMutationTypes() {
        return mutationTypes;
    }

    public void setMutationTypes(String mutationTypes) {
        this.mutationTypes = mutationTypes;
    }

    public String getAlleles() {
        return alleles;
    }

    public void setAlleles(String alleles) {
        this.alleles = alleles;
    }

    public String getGenes() {
        return genes;
    }

    public void setGenes(String genes) {
        this.genes = genes;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getStrain_id() {
        return strain_id;
    }

    public void setStrain_id(Long strain_id) {
        this.strain_id = strain_id;
    }

    public Long getHstrain_id() {
        return hstrain_id;
    }

    public void setHstrain_id(Long hstrain_id) {
        this.hstrain_id = hstrain_id;
    }

}
