/*
 * Holds one reader excerpt as a serializable value, mirroring the SummaryTable columns with id
 * standing for _id. Besides the text, chapter title, percentage and time, it keeps four numeric
 * positions: the begin and end addresses in the file, an offset between the content start and the
 * excerpt text start, and a length.
 */
package com.talsavia.book.model;

import java.io.Serializable;

/**
 * 摘要
 * 
 */
public class Summary implements Serializable {
    /**
     * Fixed so that serialized Summary objects survive compatible class changes.
     */
    private static final long serialVersionUID = -5694013433161814847L;

    /**
     * Stays -1 until setId is called; the nine-argument constructor leaves it unset.
     */
    private int id = -1;         // 摘要id
    private int bookId;          // 书id
    private String content;      // 摘要内容
    private String chapterTitle; // 章节标题
    /**
     * Kept as text rather than a number, matching the varchar column in SummaryTable.
     */
    private String percent;      // 摘要所在章节百分比
    private long begin;          // 摘要在文件中的起始地址
    private long end;            // 摘要在文件中的终止地址
    private long offset;         // 摘要内容的起始地址与摘要文本起始地址的偏移量
    private long length;         // 摘要的长度
    private String time;         // 添加摘要的时间

    public Summary() {

    }

    /**
     * Takes every field but id, in the same order as SummaryTable.COLUMNS after its _id entry, so
     * id keeps -1.
     */
    public Summary(int bookId, String content, String chapterTitle, String percent, long begin, long end, long offset,
            long length, String time) {
        this.bookId = bookId;
        this.content = content;
        this.chapterTitle = chapterTitle;
        this.percent = percent;
        this.begin = begin;
        this.end = end;
        this.offset = offset;
        this.length = length;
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

    public long getEnd() {
        return end;
    }

    public int getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public long getOffset() {
        return offset;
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

    public void setEnd(long end) {
        this.end = end;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
