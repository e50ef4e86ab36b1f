/*
 * Names the mark table that stores bookmarks and builds its create and drop statements; the
 * columns match the fields of Mark, with _id holding its id.
 */
package com.talsavia.book.model.db;

/**
 * 书签
 * 
 */
public class MarkTable {

	// id，自增长主键
	public static final String ID = "_id";

	// 图书id
	public static final String BOOK_ID = "bookId";

	// 书签内容
	public static final String CONTENT = "content";

	// 章节标题
	public static final String CHAPTER_TITLE = "chapterTitle";

	// 书签所在章节百分比
	public static final String PERCENT = "percent";

	// 书签在书中所在的字数
	public static final String BEGIN = "begin";

	// 添加书签的时间
	public static final String TIME = "time";

	// 数据表名
	public static final String TABLE_NAME = "mark";

	// 数据表全部字段
	public static final String[] COLUMNS = new String[] { ID, BOOK_ID, CONTENT, CHAPTER_TITLE, PERCENT, BEGIN, TIME };

	// 创建数据表
	public static String getCreateSQL() {
		// Only bookId is required; percent and time are stored as varchar, so their values compare
		// as text rather than as numbers, while begin is an integer column.
		StringBuilder createStr = new StringBuilder();
		createStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" integer primary key autoincrement, ").append(BOOK_ID).append(" integer not null, ").append(CONTENT).append(" text, ").append(CHAPTER_TITLE).append(" varchar(256), ").append(PERCENT).append(" varchar(50), ").append(BEGIN).append(" integer, ").append(TIME).append(" varchar(50) ").append(")");
		return createStr.toString();
	}

	// 删除数据表
	public static String getDeleteSQL() {
		StringBuilder deleteStr = new StringBuilder();
		deleteStr.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
		return deleteStr.toString();
	}
}
