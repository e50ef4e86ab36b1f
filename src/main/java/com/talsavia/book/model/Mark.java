/*
 * Holds one bookmark as a plain serializable value: the book it belongs to, the saved text
 * snippet, chapter title, chapter percentage (kept as text), character position and creation time.
 * Its fields line up one-to-one with the columns built by MarkTable, with id standing for the _id
 * key.
 */
package com.talsavia.book.model;

import java.io.Serializable;

/**
 * 书签
 * 
 */
public class Mark implements Serializable {
    /**
     * Fixed so that serialized Mark objects stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -5894013433161814847L;

    /**
     * Stays -1 until setId is called; the six-argument constructor never sets it, so a freshly
     * built mark carries -1.
     */
    private int id = -1;         // 书签id
    private int bookId;          // 书id
    private String content;      // 书签内容
    private String chapterTitle; // 章节标题
    private String percent;      // 书签所在章节百分比
    private long begin;          // 书签在书中所在的字数
    private String time;         // 添加书签的时间

    public Mark() {

    }

    public Mark(int bookId, String content, String chapterTitle, String percent, long begin, String time) {
        this.bookId = bookId;
        this.content = content;
        this.chapterTitle = chapterTitle;
        this.percent = percent;
        this.begin = begin;
        this.time = time;
    }

    public long getBegin() {
        return begin;
    }

    public int getBookId() {
        return bookId;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getPercent() {
        return percent;
    }

    public String getTime() {
        return time;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
