/*
 * Maps one row of HGP_Marker: a named marker on an animal id, with type, allele and chromosome
 * ids, a start/stop pair, a long description and a raw byte payload. Related rows are referred to
 * by Long id values, not by entity references. populate lets an existing instance take edited
 * values from another one while keeping its own id.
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
@Table(name="HGP_Marker")
public class Marker {

	/**
	 * Assigned by the database on insert, so it is null on a new instance until that instance is
	 * saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long marker_id;


	/**
	 * Copies only name and start from a_rec, so stop, the ids, description and content keep their
	 * current values. A null a_rec throws NullPointerException.
	 */
	public void populate(Marker a_rec)
	{
		name = a_rec.name;

		start = a_rec.start;
	}

	@Index(name="IDX_Marker_animal")
	@Column(name="animal_id", nullable = false)
	private Long animal_id;

	@Index(name="IDX_Marker_name")
	private String name;

	/**
	 * Declared varchar(4096), which is wider than JPA's default string length of 255.
	 */
	@Index(name="IDX_Marker_description")
	@Column(name="description", columnDefinition="varchar(4096)")
	private String description;

	@Index(name="IDX_Marker_type")
	@Column(name="type_id", nullable = false)
	private Long type_id;

	@Index(name="IDX_Marker_allele")
	@Column(name="allele", nullable = false)
	private Boolean allele;

	@Index(name="IDX_Marker_allele_id")
	@Column(name="allele_id", nullable = false)
	private Long allele_id;

	@Index(name="IDX_Marker_chromosome")
	@Column(name="chromosome_id", nullable = false)
	private Long chromosome_id;

	/**
	 * Both start and stop are declared NOT NULL, but populate carries over only start.
	 */
	@Index(name="IDX_Marker_start")
	@Column(name="start", nullable = false)
	private Long start;

	@Index(name="IDX_Marker_stop")
	@Column(name="stop", nullable = false)
	private Long stop;

	/**
	 * Unannotated, so it is still persisted with the provider's default mapping for a byte array.
	 * The getter and setter pass the same array reference in and out.
	 */
	private byte[] content;


	@Index(name="IDX_Marker_action")
	@Column(name="action_id", nullable = false)
	private Long action_id;

	@Index(name="IDX_Marker_action_off")
	@Column(name="action_off_id", nullable = true)
	private Long action_off_id;

	public Long getAnimal_id() {
		return animal_id;
	}

	public void setAnimal_id(Long animal_id) {
		this.animal_id = animal_id;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getType_id() {
		return type_id;
	}

	public void setType_id(Long type_id) {
		this.type_id = type_id;
	}

	public Boolean getAllele() {
		return allele;
	}

	public void setAllele(Boolean allele) {
		this.allele = allele;
	}

	public Long getAllele_id() {
		return allele_id;
	}

	public void setAllele_id(Long allele_id) {
		this.allele_id = allele_id;
	}

	public Long getChromosome_id() {
		return chromosome_id;
	}

	public void setChromosome_id(Long chromosome_id) {
		this.chromosome_id = chromosome_id;
	}

	public Long getStart() {
		return start;
	}

	public void setStart(Long start) {
		this.start = start;
	}

	public Long getStop() {
		return stop;
	}

	public void setStop(Long stop) {
		this.stop = stop;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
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

	public Long getMarker_id() {
		return marker_id;
	}

	public void setMarker_id(Long marker_id) {
		this.marker_id = marker_id;
	}

}
