package com.megvii.apo.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

/**
 * Builds a multipart body in c, using b as the boundary string.
 */
public final class b_2 {
	private final String e = "\r\n";
	private final String f = "Content-Type: ";
	private final String g = "Content-Disposition: ";
	private final String h = "text/plain";
	private final String i = "application/octet-stream";
	private final static char[] d = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	private final byte[] j = "Content-Transfer-Encoding: binary\r\n\r\n"
			.getBytes();
	public final byte[] a = "Content-Transfer-Encoding: 8bit\r\n\r\n"
			.getBytes();

	public String b = null;
	public ByteArrayOutputStream c = new ByteArrayOutputStream();

	public static void a(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public b_2() {
		b = c();
	}

	/**
	 * The boundary is 30 random characters from the 64-character alphabet in d.
	 */
	private static String c() {
		final StringBuffer buf = new StringBuffer();
		final Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(d[rand.nextInt(d.length)]);
		}
		return buf.toString();
	}

	/**
	 * Writes one "--boundary" line with CRLF; the caller writes the part headers and data after
	 * it.
	 */
	public final void a() throws IOException {
		c.write(("--" + b + e).getBytes());
	}

	/**
	 * Returns a copy of the bytes written so far; later writes to c do not change the returned
	 * array.
	 */
	public final byte[] b() {
		ByteArrayOutputStream bodyout = new ByteArrayOutputStream();
		try {
			bodyout.write(c.toByteArray());

		} catch (IOException e) {

		}
		return bodyout.toByteArray();
	}

	/**
	 * The filename attribute is added only when fileName is non-null and non-empty, e.g. ("file",
	 * "a.jpg") gives name="file"; filename="a.jpg".
	 */
	public static byte[] a(final String sid, final String fileName) {
		final StringBuilder header = new StringBuilder();
		header.append("Content-Disposition: form-data; name=\"" + sid + "\"");
		if (fileName != null && !"".equals(fileName))
			header.append("; filename=\"" + fileName + "\"");

		header.append("\r\n");
		return header.toString().getBytes();
	}
}
