/*
 * Serializable description of one chapter: a database id, a chapterId giving its place in the
 * book, a title, and a span beginning at startPos with the given length. Book uses the span to map
 * a reading position to a chapter.
 */
package com.talsavia.book.model;

import java.io.Serializable;

public class Chapter implements Serializable {
	private static final long serialVersionUID = -5874013433161814847L;
	
    private int id = -1;
    /**
     * Book treats this as a 1-based index into its chapter list.
     */
    private int chapterId = 0;
    
    private String title;
    private long startPos;
    private long length;

	public int getChapterId() {
		return chapterId;
	}

	public int getId() {
		return id;
	}

	/**
	 * Exclusive end: start 100 with length 50 gives 150, which is the first position outside this
	 * chapter.
	 */
	public long getLastPos() {
		return startPos + length;
	}
	
	public long getLength() {
		return length;
	}

	public long getStartPos() {
		return startPos;
	}

	public String getTitle() {
		return title;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
