package com.megvii.apo.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

/**
 * Builds a multipart body in {@code body}, using {@code boundary} as the boundary string.
 */
public final class MultipartBody {
	private final String lineEnd = "\r\n";
	private final String contentTypePrefix = "Content-Type: ";
	private final String contentDispositionPrefix = "Content-Disposition: ";
	private final String textPlain = "text/plain";
	private final String octetStream = "application/octet-stream";
	/**
	 * The alphabet has 64 characters: '-', '_', ten digits and 52 letters.
	 */
	private final static char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	/**
	 * Both encoding headers end in CRLF CRLF, so part data may be written directly after them.
	 */
	private final byte[] binaryTransferEncoding = "Content-Transfer-Encoding: binary\r\n\r\n"
			.getBytes();
	public final byte[] eightBitTransferEncoding = "Content-Transfer-Encoding: 8bit\r\n\r\n"
			.getBytes();

	/**
	 * This is public and assignable; each write uses the current value, so a change must come
	 * before the first part.
	 */
	public String boundary = null;
	public ByteArrayOutputStream body = new ByteArrayOutputStream();

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Close failures are printed and never thrown.
				e.printStackTrace();
			}
		}
	}

	public MultipartBody() {
		boundary = newBoundary();
	}

	/**
	 * The boundary is 30 random characters from the 64-character alphabet in BOUNDARY_CHARS.
	 */
	private static String newBoundary() {
		final StringBuffer buf = new StringBuffer();
		// Random is enough here; 30 characters from 64 give 64^30 = 2^180 possible boundaries, so
		// a clash with part content is unlikely.
		final Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		return buf.toString();
	}

	/**
	 * Writes one "--boundary" line with CRLF; the caller writes the part headers and data after
	 * it.
	 */
	public final void writeBoundary() throws IOException {
		body.write(("--" + boundary + lineEnd).getBytes());
	}

	/**
	 * Returns a copy of the bytes written so far; later writes to body do not change the returned
	 * array.
	 */
	public final byte[] toByteArray() {
		ByteArrayOutputStream bodyout = new ByteArrayOutputStream();
		try {
			// ByteArrayOutputStream never throws on write, so the empty catch only satisfies the
			// declared IOException.
			bodyout.write(body.toByteArray());

		} catch (IOException e) {

		}
		return bodyout.toByteArray();
	}

	/**
	 * The filename attribute is added only when fileName is non-null and non-empty, e.g. ("file",
	 * "a.jpg") gives name="file"; filename="a.jpg".
	 */
	public static byte[] contentDisposition(final String sid, final String fileName) {
		final StringBuilder header = new StringBuilder();
		header.append("Content-Disposition: form-data; name=\"" + sid + "\"");
		if (fileName != null && !"".equals(fileName))
			header.append("; filename=\"" + fileName + "\"");

		header.append("\r\n");
		// getBytes uses the platform default charset, so a non-ASCII name or file name is encoded
		// with it.
		return header.toString().getBytes();
	}
}
