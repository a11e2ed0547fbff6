/*
 * Tests the note actions against one parent record that only exists as ids. Each instance derives
 * a record id and a record-type id from one nanosecond stamp, so its notes and note types stay
 * apart from those of other runs. addType creates a note type through /editNoteType and takes the
 * new id from the reply. addNote attaches a note of a given type to the record, and the tests read
 * the results back through /noteType, /noteList and the note type tables.
 */
package com.talnoro.inventory.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ManageNotes noteAdd, noteList, noteType, editNoteType. */
public class NotesTest extends FilesTestSupport {

	/**
	 * Worked example: a stamp of 1234567890123 gives record 567890123 and kind 100000 + 90123 =
	 * 190123.
	 */
	private final long n = System.nanoTime(), record = n % 1000000000L, kind = 100000 + n % 100000;

	private String addType(String name) throws Exception {
		String body = call("/editNoteType", "oper", "add", "id", "_empty", "name", name, "type_id", "" + kind);
		assertTrue(body, body.endsWith("\"message\":\"\"}"));
		// The regex keeps only the digits after row_id; a reply without row_id would come back
		// whole.
		return body.replaceAll("\\D*\"row_id\":(\\d+).*", "$1");
	}

	private String addNote(String type, String name) throws Exception {
		return call("/noteAdd", "note.name", name, "note.comment", "About " + name, "note.parent_id", "" + record,
				"note.parent_type", "" + kind, "note.type", type);
	}

	@Test
	public void notesOfARecordByType() throws Exception {
		signIn();
		call("/notes", "row_id", "" + record, "type_id", "" + kind);
		assertEquals("/WEB-INF/jsp/files/notes.jsp", response.getForwardedUrl());
		String type = addType("Safety" + n);
		assertEquals("{\"code\":\"\",\"name\":null,\"size\":0,\"type\":null}", addNote(type, "First"));
		addNote(type, "Second");
		// Type 0 is listed as Message with its single note, next to the new type with its two.
		addNote("0", "Plain");
		// the new type is listed under the record type it was made for, with its count of notes
		String types = call("/noteType", "row_id", "" + record, "type_id", "" + kind);
		assertTrue(types, types.contains("{\"cell\":[\"0\",\"Message\",\"1\"]"));
		assertTrue(types, types.contains("{\"cell\":[\"" + type + "\",\"Safety" + n + "\",\"2\"]"));
		String notes = call("/noteList", "row_id", "" + record, "parent_type", "" + kind, "type_id", type);
		// Notes of the chosen type come newest first, with author and timestamp, and the Plain
		// note of type 0 is filtered out.
		assertTrue(notes, notes.matches("\\[\\{\"cell\":\\[\"\\d+\",\"Second\",\"About Second\",\"Administrator\",\"[-\\d :]+\"\\]"
				+ ",\"id\":null\\},\\{\"cell\":\\[\"\\d+\",\"First\",.*"));
		assertFalse(notes, notes.contains("Plain"));
	}

	@Test
	public void editKeepsTheOldNameInHistoryAndDeleteHidesTheType() throws Exception {
		signIn();
		String type = addType("Old" + n);
		assertEquals("{\"row_id\":" + type + ",\"message\":\"\"}", call("/editNoteType", "oper", "edit", "id", type, "name", "New" + n));
		// The history table keeps the name from before the edit, while the live table holds the
		// new one.
		assertEquals("Old" + n, value("select name from USE_HNoteType where notetype_id=" + type));
		assertEquals("New" + n, value("select name from USE_NoteType where notetype_id=" + type));
		call("/editNoteType", "oper", "del", "id", type);
		assertFalse(call("/noteType", "row_id", "" + record, "type_id", "" + kind).contains("New" + n));
		// Editing an id that doesn't exist answers with a non-empty message.
		assertFalse(call("/editNoteType", "oper", "edit", "id", "-1", "name", "x").endsWith("\"message\":\"\"}"));
	}
}
