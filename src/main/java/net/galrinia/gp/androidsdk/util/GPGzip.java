/*
 * Compresses and decompresses whole byte arrays in memory with gzip; decode reverses what encode
 * produces.
 */
package net.galrinia.gp.androidsdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 圧縮・展開（アプリデータの受け渡し用）
 */
public class GPGzip {

	public static byte[] encode(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		// Closing before toByteArray makes the stream write its remaining compressed data and the
		// gzip trailer. Reading out earlier would give a truncated stream.
		gz.close();
		return out.toByteArray();
	}

	public static byte[] decode(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			// Closed in finally so the inflater is released even when corrupt data makes read
			// throw.
			in.close();
		}
		return out.toByteArray();
	}
}
