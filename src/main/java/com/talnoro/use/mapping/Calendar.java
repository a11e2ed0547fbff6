package com.talnoro.use.mapping;

/**
 * One calendar event. start and end are date-time text passed through as given; end stays null for
 * an open event.
 */
public class Calendar {
	private String id;
	private String title;
	private String start;
	private String end;
	private String className;

	public Calendar(String id, String title, String start) {
		this.id = id;
		this.title = title;
		this.start = start;
	}
	public Calendar(String id, String title, String start, String end) {
		this(id, title, start);
		this.end = end;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getStart() {
		return start;
	}
	public String getEnd() {
		return end;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
}
