/*
 * Stores one animal in table HGP_Animal, holding ids for species, strain, parents, cross type,
 * litters, laboratory and actions, plus fields that are kept only in memory. Because @Id sits on a
 * field, JPA reads and writes the fields directly, so the accessors only shape how callers see
 * values. The date of birth can be read as a raw Date or as formatted text. Its text setter, and
 * the one for transfer date, parse with one format first and then with a spreadsheet format.
 */
package com.talnoro.study.model;

import com.talnoro.base.Util;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "HGP_Animal")
public class Animal {
    @Column(name = "species_id", nullable = true)
    @Index(name = "IDX_Animal_species")
    private Long species_id;

    @Column(name = "strain_id", nullable = true)
    @Index(name = "IDX_Animal_strain")
    private Long strain_id;

    /**
     * Not stored; holds strain as text next to the stored strain_id, and nothing in this class
     * keeps the two in step.
     */
    @Transient
    private String strain;

    @Index(name = "IDX_Animal_name")
    private String name;

    @Index(name = "IDX_Animal_some")
    private String some_id;

    @Index(name = "IDX_Animal_breeding")
    private boolean breeding;

    @Index(name = "IDX_Animal_type_of_cross")
    private Long type_of_cross_id;

    @Index(name = "IDX_Animal_generation")
    private Long generation;

    @Index(name = "IDX_Animal_pedigree_number")
    private String pedigree_number;

    @Column(name = "mother_id", nullable = true)
    @Index(name = "IDX_Anima_mother")
    private Long mother_id;

    @Column(name = "father_id", nullable = true)
    @Index(name = "IDX_Anima_father")
    private Long father_id;

    /**
     * Parent names as text, not persisted; mother_id and father_id are the stored links, and this
     * class never syncs them with these strings.
     */
    @Transient
    private String mother;

    @Transient
    private String father;

    /**
     * Not persisted; the order and meaning of the entries are left to the code that fills the
     * list.
     */
    @Transient
    private List<String> custom_values;

    @Column(name = "litter_id", nullable = true)
    @Index(name = "IDX_Animal_litter")
    private Long litter_id;

    @Index(name = "IDX_Animal_date_of_birth")
    private Date date_of_birth;

    @Index(name = "IDX_Animal_date_of_death")
    private Date date_of_death;

    @Index(name = "IDX_Animal_gender")
    private Long gender;

    @Column(name = "last_litter_id", nullable = true)
    @Index(name = "IDX_Animal_last_litter")
    private Long last_litter_id;

    /**
     * Cage id and transfer date are not columns of HGP_Animal; they live only on the object in
     * memory and are lost once it is reloaded.
     */
    @Transient
    private Long cage_id;

    @Transient
    private Date transfer_date;

    @Transient
    private int line; // номер строки в файле

    /**
     * Starts at 1, so a new animal saved without an explicit laboratory gets laboratory id 1.
     */
    @Index(name = "IDX_Animal_laboratory")
    private Long laboratory_id = 1L;

    /**
     * Declared not null, so action_id must be set before the animal is inserted; action_off_id
     * below may stay null.
     */
    @Column(name = "action_id", nullable = false)
    @Index(name = "IDX_Animal_action")
    private Long action_id;

    @Column(name = "action_off_id", nullable = true)
    @Index(name = "IDX_Animal_action_off")
    private Long action_off_id;

    /**
     * Starts false on every new object; stored and indexed, so rows flagged true can be queried
     * directly.
     */
    @Index(name = "IDX_Animal_error")
    private boolean error = false;

    /**
     * Filled by the database identity column on insert; it is null on a new object until that
     * object is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long animal_id;

    public Long getSpecies_id() {
        return species_id;
    }

    public void setSpecies_id(Long species_id) {
        this.species_id = species_id;
    }

    public Long getStrain_id() {
        return strain_id;
    }

    public void setStrain_id(Long strain_id) {
        this.strain_id = strain_id;
    }

    public String getStrain() {
        return strain;
    }

    public void setStrain(String strain) {
        this.strain = strain;
    }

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

	public boolean isBreeding() {
        return breeding;
    }

    public void setBreeding(boolean breeding) {
        this.breeding = breeding;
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

    /**
     * Returns the stored Date itself, while getDate_of_birth returns it as text; null when no
     * birth date is set.
     */
    public Date date_of_birth() {
        return date_of_birth;
    }

    /**
     * Formats through Util.setSimpleDateFormat for display and returns null, without calling the
     * formatter, when no date is set. The stored column stays a Date because mapping uses fields,
     * not getters.
     */
    public String getDate_of_birth() {
        if (date_of_birth == null) return null;
        return Util.setSimpleDateFormat(date_of_birth);
    }

    public void setDate_of_birth(Date date_of_birth){
        this.date_of_birth =  date_of_birth;
    }

    /**
     * Parses with Util.setSimpleDateFormat and, on any exception, retries with
     * Util.setSimpleDateFormat_XLS. If the retry also throws, that exception reaches the caller
     * and date_of_birth keeps its previous value, because neither assignment completes.
     */
    public void setDate_of_birth(String date_of_birth) throws Exception {
        try {
            this.date_of_birth = Util.setSimpleDateFormat(date_of_birth);
        } catch (Exception e) {
            this.date_of_birth = Util.setSimpleDateFormat_XLS(date_of_birth);
        }
    }

    public Date getDate_of_death() {
        return date_of_death;
    }

    public void setDate_of_death(Date date_of_death) {
        this.date_of_death = date_of_death;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public String getMother() {
        return mother;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }

    public List<String> getCustom_values() {
        return custom_values;
    }

    public void setCustom_values(List<String> custom_values) {
        this.custom_values = custom_values;
    }

    public Long getLitter_id() {
        return litter_id;
    }

    public void setLitter_id(Long litter_id) {
        this.litter_id = litter_id;
    }

    public Long getLast_litter_id() {
        return last_litter_id;
    }

    public void setLast_litter_id(Long last_litter_id) {
        this.last_litter_id = last_litter_id;
    }

    public Long getCage_id() {
        return cage_id;
    }

    public void setCage_id(Long cage_id) {
        this.cage_id = cage_id;
    }

    public Date getTransfer_date() {
        return transfer_date;
    }

    /**
     * Uses the same two-step parse as the text setter for date of birth. There is no Date
     * overload, so a caller holding a Date must pass it as text that one of the two formats
     * accepts.
     */
    public void setTransfer_date(String transfer_date) throws Exception {
        try {
            this.transfer_date = Util.setSimpleDateFormat(transfer_date);
        } catch (Exception e) {
            this.transfer_date = Util.setSimpleDateFormat_XLS(transfer_date);
        }
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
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

    public Long getAction_off_id() {
        return action_off_id;
    }

    public void setAction_off_id(Long action_off_id) {
        this.action_off_id = action_off_id;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public Long getAnimal_id() {
        return animal_id;
    }

    public void setAnimal_id(Long animal_id) {
        this.animal_id = animal_id;
    }
}
