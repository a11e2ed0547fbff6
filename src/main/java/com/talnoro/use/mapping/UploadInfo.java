package com.talnoro.use.mapping;

/**
 * Outcome of an upload. code stays "" while nothing went wrong and holds the error message otherwise.
 */
public class UploadInfo {
	private String name;
	private String type;
	private long size;
	private String code = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
