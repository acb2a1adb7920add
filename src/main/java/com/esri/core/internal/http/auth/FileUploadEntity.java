/*
 * Wraps one file as a multipart/form-data body. The part header and closing boundary are built
 * once as bytes in the constructor, and the file is read fresh on every getContent or writeTo, so
 * the body can be sent again.
 */
package com.esri.core.internal.http.auth;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A file as a multipart/form-data request body, in the part named "attachment" with the
 * given content type.
 */
final class FileUploadEntity extends AbstractHttpEntity {

	private final File file;
	private final byte[] head;
	private final byte[] tail;

	FileUploadEntity(final File file, final String contentType) throws IOException {
		this.file = file;
		// A random boundary of 36 characters makes it unlikely that the same text appears inside
		// the file.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		// A null or empty content type becomes application/octet-stream.
		String type = contentType == null || contentType.length() == 0
				? "application/octet-stream" : contentType;
		// Quotes are removed from the file name so that it cannot end the quoted filename value
		// early.
		head = ("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"attachment\"; filename=\""
				+ file.getName().replace("\"", "") + "\"\r\n"
				+ "Content-Type: " + type + "\r\n\r\n").getBytes(AuthenticatedHttpBase.CHARSET);
		tail = ("\r\n--" + boundary + "--\r\n").getBytes(AuthenticatedHttpBase.CHARSET);
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	/**
	 * Repeatable because the head and tail are held in memory and the file is reopened on each
	 * read.
	 */
	public boolean isRepeatable() {
		return true;
	}

	public long getContentLength() {
		// The length is the sum of the three parts, and it follows the file's size at the time of
		// the call.
		return head.length + file.length() + tail.length;
	}

	public InputStream getContent() throws IOException {
		return new SequenceInputStream(Collections.enumeration(Arrays.asList(
				new ByteArrayInputStream(head), new FileInputStream(file), new ByteArrayInputStream(tail))));
	}

	public void writeTo(final OutputStream out) throws IOException {
		out.write(head);
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
		}
		out.write(tail);
		out.flush();
	}

	public boolean isStreaming() {
		return false;
	}
}
