/*
 * Returns a character-set name for a book's file, taken from a shared detector when the file
 * exists and GBK otherwise.
 */
package com.talsavia.book.reader.encoding;

import com.talsavia.book.model.Book;

import java.io.File;

public class EncodingDetector {

	private static CharsetDetector detector = new CharsetDetector();
	
	/**
	 * detect the encoding of file
	 */
	public static String detectEncoding(Book book) {
		File file = new File(book.getFilePath());
		if (!file.exists())
			return "GBK";

		return detector.detect(file);
	}
}
