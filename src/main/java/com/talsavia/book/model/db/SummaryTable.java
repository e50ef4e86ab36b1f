/*
 * Names the summary table that stores excerpts and builds its create and drop statements; the
 * columns follow the fields of Summary in the same order, with _id holding its id.
 */
package com.talsavia.book.model.db;

/**
 * 摘录
 * 
 */
public class SummaryTable {

	// id，自增长主键
	public static final String ID = "_id";

	// 图书id
	public static final String BOOK_ID = "bookId";

	// 摘要内容
	public static final String CONTENT = "content";

	// 章节标题
	public static final String CHAPTER_TITLE = "chapterTitle";

	// 摘要所在章节百分比
	public static final String PERCENT = "percent";

	// 摘要起始地址
	public static final String BEGIN = "begin";

	// 摘要结束地址
	public static final String END = "end";

	// 摘要文本偏移量
	public static final String OFFSET = "offset";

	// 摘要长度
	public static final String LENGTH = "length";

	// 添加摘要的时间
	public static final String TIME = "time";

	// 数据表名
	public static final String TABLE_NAME = "summary";

	// 数据表全部字段
	public static final String[] COLUMNS = new String[] { ID, BOOK_ID, CONTENT, CHAPTER_TITLE, PERCENT, BEGIN, END, OFFSET, LENGTH, TIME };

	// 创建数据表
	public static String getCreateSQL() {
		// begin, end, offset and length are integer columns that can hold the long values of
		// Summary, since SQLite integers are 64-bit; only bookId is declared not null.
		StringBuilder createStr = new StringBuilder();
		createStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" integer primary key autoincrement, ").append(BOOK_ID).append(" integer not null, ").append(CONTENT).append(" text, ").append(CHAPTER_TITLE).append(" varchar(256), ").append(PERCENT).append(" varchar(50), ").append(BEGIN).append(" integer, ").append(END).append(" integer, ").append(OFFSET).append(" integer, ").append(LENGTH).append(" integer, ").append(TIME).append(" varchar(50) ").append(")");
		return createStr.toString();
	}

	// 删除数据表
	public static String getDeleteSQL() {
		// Dropping removes every stored excerpt; DBOpenHelper.onUpgrade runs this before the
		// tables are rebuilt.
		StringBuilder deleteStr = new StringBuilder();
		deleteStr.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
		return deleteStr.toString();
	}
}
