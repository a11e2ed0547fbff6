/*
 * Signs in and opens the documents page for a record number taken from nanoTime, then uploads two
 * files of type 7 through FilesTestSupport.upload. It then adds a new version to the first file's
 * folder and checks the document list, the version list, the download and an upload without a
 * file. Ids and counts are read back from USE_Document with value.
 */
package com.talnoro.inventory.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ManageDocuments uploads, versions, lists and the download by document_id. */
public class DocumentsTest extends FilesTestSupport {

	@Test
	public void uploadNewVersionListAndDownload() throws Exception {
		signIn();
		// The modulo keeps the record number to at most nine digits.
		String record = "" + System.nanoTime() % 1000000000L;
		call("/documents", "row_id", record, "style", "7");
		assertEquals("/WEB-INF/jsp/files/documents.jsp", response.getForwardedUrl());
		String body = upload("/uploadDocument", "upload", "protocol v1", "text/plain", "row_id", record, "style", "7");
		// Size 11 is the byte length of "protocol v1". The name begins with the "upload-" prefix
		// that upload gives it, and JSON escapes the slash in the type as "\/".
		assertTrue(body, body.matches("\\{\"code\":\"\",\"name\":\"upload-.*\",\"size\":11,\"type\":\"text\\\\/plain\"\\}"));
		upload("/uploadDocument", "upload", "<p>sop</p>", "text/html", "row_id", record, "style", "7");
		String where = " from USE_Document where parent_id=" + record + " and type=7";
		String first = value("select min(document_id)" + where).toString();
		String folder = value("select documentFolder_id" + where + " and document_id=" + first).toString();
		// Splitting on the Draft/0 cells and subtracting one counts their matches: two matches
		// give three pieces, so 3 - 1 = 2.
		assertEquals(2, call("/listDocuments", "row_id", record, "style", "7").split("\"Draft\",\"0\"").length - 1);

		// a new version replaces the current one of its folder in the list; both stay in the versions
		assertTrue(upload("/updateDocument", "upload", "protocol v2!", "text/plain", "row_id", record, "style", "7",
				"folder_id", folder, "documentStatus", "1").contains("\"code\":\"\""));
		String list = call("/listDocuments", "row_id", record, "style", "7");
		// The folder's row now shows version 2, Approved, and no row starts with the first
		// document's id.
		assertTrue(list, list.contains("\"" + folder + "\",\"2\",\"Approved\",\"1\"") && !list.contains("[\"" + first + "\","));
		String versions = call("/listDocumentVersions", "folder_id", folder);
		// The newest version comes first. The first upload follows as version 1, with a timestamp,
		// the "Administrator" user and Draft status.
		assertTrue(versions, versions.matches("\\[\\{\"cell\":\\[\"\\d+\",[^]]*\"2\",\"\",\"\",\"Approved\",\"1\"\\].*"
				+ "\\{\"cell\":\\[\"" + first + "\",[^]]*\"1\",\"[-\\d :]+\",\"Administrator\",\"Draft\",\"0\"\\].*"));

		// the stored content comes back with its name and type
		assertEquals("protocol v1", call("/downloadDocument", "document_id", first));
		assertEquals("text/plain", response.getContentType());
		assertTrue(response.getHeader("Content-Disposition").matches("attachment;filename=\"upload-.*\\.txt\""));
		// no file: nothing is stored
		assertEquals("null", call("/uploadDocument", "row_id", record, "style", "7"));
		assertEquals(3, ((Number) value("select count(*)" + where)).intValue());
	}
}
