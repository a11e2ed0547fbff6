/*
 * Document is a JPA entity mapped to USE_Document that holds one stored version of a file: its
 * name, content type, bytes, owning object, status and version number. Versions of the same file
 * are grouped by documentFolder_id, so that folder must exist first. The required columns type,
 * parent_id, status, documentFolder_id, version and action_id must all be set before persisting.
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
 * One version of an uploaded file attached to an object. parent_id is the object and type its
 * parent code (1 item, 2 order, ...). The versions of one file share documentFolder_id; the
 * current one has a null action_off_id.
 */
@Entity
@Table(name = "USE_Document")
public class Document {

	@Index(name = "IDX_Document_name")
	private String name;

	/**
	 * Stored as given, with no length or nullability set here.
	 */
	@Column(name = "contentType")
	private String contentType;

	/**
	 * The file's bytes, stored as bytea.
	 */
	@Column(name = "content")
	private byte[] content;

	/**
	 * Required. Together with parent_id it identifies the owning object.
	 */
	@Column(name = "type", nullable = false)
	@Index(name = "IDX_Document_type")
	private Long type;

	/**
	 * Required. It is a plain id, so no relationship to the owning entity is loaded.
	 */
	@Column(name = "parent_id", nullable = false)
	@Index(name = "IDX_Document_parent")
	private Long parent_id;

	/**
	 * A USE_DocumentStatus row.
	 */
	@Column(name = "status", nullable = false)
	@Index(name = "IDX_Document_status")
	private Long status;

	/**
	 * Required. New versions of an existing file reuse the folder id of the earlier ones.
	 */
	@Column(name = "documentFolder_id", nullable = false)
	@Index(name = "IDX_Document_documentFolder")
	private Long documentFolder_id;

	@Column(name = "version", nullable = false)
	private Long version;

	@Column(name = "action_id", nullable = false)
	@Index(name = "IDX_Document_action")
	private Long action_id;

	/**
	 * Null marks the current version. Setting it retires this version while keeping its bytes.
	 */
	@Column(name = "action_off_id", nullable = true)
	@Index(name = "IDX_Document_action_off")
	private Long action_off_id;

	/**
	 * Generated by the database on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long document_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getDocumentFolder_id() {
		return documentFolder_id;
	}

	public void setDocumentFolder_id(Long documentFolder_id) {
		this.documentFolder_id = documentFolder_id;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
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

	public Long getDocument_id() {
		return document_id;
	}

	public void setDocument_id(Long document_id) {
		this.document_id = document_id;
	}
}
