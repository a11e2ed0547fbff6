/*
 * DocumentFolder is a JPA entity mapped to USE_DocumentFolder whose generated id groups the
 * versions of one document. It stores only that id and a required laboratory id.
 */
package com.talnoro.use.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Groups the versions of one uploaded document. Each first upload creates one.
 */
@Entity
@Table(name = "USE_DocumentFolder")
public class DocumentFolder {

	/**
	 * Defaults to 1 for new folders.
	 */
	@Column(name = "laboratory_id", nullable = false)
	@Index(name = "IDX_DocumentFolder_laboratory")
	private Long laboratory_id = 1L;

	/**
	 * Assigned by the database on insert. The folder has to be persisted and flushed before its id
	 * can go into Document.documentFolder_id, which is non-null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long documentFolder_id;

	public Long getLaboratory_id() {
		return laboratory_id;
	}

	public void setLaboratory_id(Long laboratory_id) {
		this.laboratory_id = laboratory_id;
	}

	public Long getDocumentFolder_id() {
		return documentFolder_id;
	}

	public void setDocumentFolder_id(Long documentFolder_id) {
		this.documentFolder_id = documentFolder_id;
	}
}
