/*
 * Offers helpers for the file tests. upload builds a request in the current session, as
 * TestSupport's call does, but also places a temporary file in the parameter map the way the
 * fileUpload interceptor hands files to an action: a File array under the field name, plus
 * FileName and ContentType arrays. Unlike call, it does not reset the ActionContext or clear the
 * entity manager, and it lets a ServletException propagate. rows and value run native SQL on the
 * test's entity manager.
 */
package com.talnoro.inventory.files;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talnoro.TestSupport;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Uploads and SQL reads for the files part's tests. */
public abstract class FilesTestSupport extends TestSupport {

	/** Sends a request carrying an uploaded file, as Struts' fileUpload hands it to the action. */
	protected String upload(String uri, String field, String content, String contentType, String... parameters) throws Exception {
		// The temporary file always ends in .txt, so a downloaded name ends in .txt whatever the
		// content type.
		final File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		final Map<String, Object> files = new HashMap<String, Object>();
		files.put(field, new File[] { file });
		// The file name is the field plus "-" plus the temporary name, for example
		// "upload-upload123.txt".
		files.put(field + "FileName", new String[] { field + "-" + file.getName() });
		files.put(field + "ContentType", new String[] { contentType });
		MockHttpSession session = (MockHttpSession) request.getSession();
		request = new MockHttpServletRequest(servletContext) {
			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public Map<String, String[]> getParameterMap() {
				// Each call copies the ordinary parameters and adds the file entries, so those
				// entries never pass through addParameter.
				Map map = new HashMap(super.getParameterMap());
				map.putAll(files);
				return map;
			}
		};
		request.setSession(session);
		response = new MockHttpServletResponse();
		for (int i = 0; i + 1 < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		return executeAction(uri);
	}

	protected List<?> rows(String sql) {
		return entityManager().createNativeQuery(sql).getResultList();
	}

	protected Object value(String sql) {
		return entityManager().createNativeQuery(sql).getSingleResult();
	}
}
