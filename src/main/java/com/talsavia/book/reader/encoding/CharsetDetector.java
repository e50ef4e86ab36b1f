package com.talsavia.book.reader.encoding;

import com.talsavia.common.log.Logger;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Guesses a text file's charset with juniversalchardet; GBK text comes back as GB18030, its
 * superset. Unknown or unsupported results fall back to GBK, like EncodingDetector.
 */
public class CharsetDetector {

	private static final String DEFAULT_CHARSET = "GBK";

	public String detect(File file) {
		try {
			String charset = UniversalDetector.detectCharset(file);
			if (charset != null && Charset.isSupported(charset)) {
				return charset;
			}
		} catch (IOException e) {
			Logger.log(e.toString());
		}
		return DEFAULT_CHARSET;
	}
}
