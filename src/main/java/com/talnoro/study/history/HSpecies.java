/*
 * Keeps a snapshot of a Species as a row in HGP_HSpecies, linked back by species_id and keyed by a
 * database-generated hspecies_id. The copying constructor takes the name, the Long values
 * breedingAge, estrousCycle, gestation and weaningAge, and the id. Comment and action_id are set
 * afterwards, and action_id must be set before persisting since its column is non-null.
 */
package com.talnoro.study.history;

import com.talnoro.study.model.Species;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_HSpecies")
public class HSpecies {

    public HSpecies() {
    }

    /**
     * Comment is not copied, so it stays null unless setComment is called, and the four Long
     * values are copied as they are, including nulls.
     */
    public HSpecies(Species species){
        this.name = species.getName();
        this.breedingAge = species.getBreedingAge();
        this.estrousCycle = species.getEstrousCycle();
        this.gestation = species.getGestation();
        this.weaningAge = species.getWeaningAge();
        this.species_id = species.getSpecies_id();
    }

    @Index(name = "IDX_HSpecies_name")
    private String name;
    /**
     * Unlike description in the other history classes, setComment stores the value unchanged, with
     * no Util.setStringLength step before it reaches the varchar(4096) column.
     */
    @Column(name = "comment", columnDefinition = "varchar(4096)")
    @Index(name = "IDX_HSpecies_comment")
    private String comment;

    private Long breedingAge;
    private Long estrousCycle;
    private Long gestation;
    private Long weaningAge;

    /**
     * Neither constructor sets this, so persisting with it still null violates the non-null
     * column.
     */
    @Column(name = "action_id", unique = false, nullable = false)
    @Index(name = "IDX_HSpecies_action")
    private Long action_id;

    @Index(name = "IDX_HSpecies_species")
    private Long species_id;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long hspecies_id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getBreedingAge() {
        return breedingAge;
    }

    public void setBreedingAge(Long breedingAge) {
        this.breedingAge = breedingAge;
    }

    public Long getEstrousCycle() {
        return estrousCycle;
    }

    public void setEstrousCycle(Long estrousCycle) {
        this.estrousCycle = estrousCycle;
    }

    public Long getGestation() {
        return gestation;
    }

    public void setGestation(Long gestation) {
        this.gestation = gestation;
    }

    public Long getWeaningAge() {
        return weaningAge;
    }

    public void setWeaningAge(Long weaningAge) {
        this.weaningAge = weaningAge;
    }

    public Long getAction_id() {
        return action_id;
    }

    public void setAction_id(Long action_id) {
        this.action_id = action_id;
    }

    public Long getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(Long species_id) {
        this.species_id = species_id;
    }

    public Long getHspecies_id() {
        return hspecies_id;
    }

    public void setHspecies_id(Long hspecies_id) {
        this.hspecies_id = hspecies_id;
    }
}
