/*
 * Names the chapter table and its columns and builds its create and drop statements; each chapter
 * row ties a bookId to a chapter number, a title, a start position and a length.
 */
package com.talsavia.book.model.db;

/**
 * 章节
 * 
 */
public class ChapterTable {

	// id，自增长主键
	public static final String ID = "_id";

	// 图书id
	public static final String BOOK_ID = "bookId";

	// 章节id
	public static final String CHAPTER_ID = "chapterId";

	// 章节名称
	public static final String TITLE = "title";

	// 章节起始位置
	public static final String START_POS = "startPos";

	// 章节长度
	public static final String LENGTH = "length";

	// 数据表名
	public static final String TABLE_NAME = "chapter";

	// 数据表全部字段
	public static final String[] COLUMNS = new String[] { ID, BOOK_ID, CHAPTER_ID, TITLE, START_POS, LENGTH };

	// 创建数据表
	public static String getCreateSQL() {
		// bookId is declared not null, so an insert without it fails; chapterId, startPos and
		// length are plain integers with no default and read back as null when omitted.
		StringBuilder createStr = new StringBuilder();
		createStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" integer primary key autoincrement, ").append(BOOK_ID).append(" integer not null, ").append(CHAPTER_ID).append(" integer, ").append(TITLE).append(" varchar(512), ").append(START_POS).append(" integer, ").append(LENGTH).append(" integer ").append(")");
		return createStr.toString();
	}

	// 删除数据表
	public static String getDeleteSQL() {
		StringBuilder deleteStr = new StringBuilder();
		deleteStr.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
		return deleteStr.toString();
	}
}
