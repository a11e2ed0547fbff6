/*
 * Maps one row of HGP_Strain: a strain name with free-text mutation types, alleles and genes, a
 * species id that may be null, and two action ids. populate copies the four text fields from
 * another instance, so an existing instance can take edited values while keeping its ids. Each
 * text field is a single String column, not a collection.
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
@Table(name="HGP_Strain")
public class Strain {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long strain_id;

	/**
	 * Reads a_rec through its getters rather than its fields, unlike the other populate methods
	 * here. species_id, strain_id and the action ids are not copied. A null a_rec throws
	 * NullPointerException.
	 */
	public void populate(Strain a_rec)
	{
		name = a_rec.getName();
		mutationTypes = a_rec.getMutationTypes();
		alleles = a_rec.getAlleles();
		genes = a_rec.getGenes();
	}

	/**
	 * Declared nullable, so a strain may be saved without a species.
	 */
	@Index(name="IDX_Strain_species")
	@Column(name="species_id", nullable = true)
	private Long species_id;

	@Index(name="IDX_Strain_name")
	private String name;

	@Index(name="IDX_Strain_mutation_types")
	private String mutationTypes;

	@Index(name="IDX_Strain_alleles")
	private String alleles;

	@Index(name="IDX_Strain_genes")
	private String genes;

	@Index(name="IDX_Strain_action")
	@Column(name="action_id", nullable = false)
	private Long action_id;

	@Index(name="IDX_Strain_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;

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

	public Long getAction_off_id() {
		return action_off_id;
	}

	public void setAction_off_id(Long action_off_id) {
		this.action_off_id = action_off_id;
	}

	public Long getStrain_id() {
		return strain_id;
	}

	public void setStrain_id(Long strain_id) {
		this.strain_id = strain_id;
	}

}
