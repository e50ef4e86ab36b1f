/*
 * Names the book table and its fifteen columns, and builds the SQL that creates or drops it. The
 * constants are shared so that the create statement and any query using COLUMNS refer to the same
 * column names. COLUMNS lists them in the order the create statement declares them. The statements
 * use IF NOT EXISTS and IF EXISTS, so running either one twice does nothing the second time
 * instead of failing.
 */
package com.talsavia.book.model.db;

/**
 * 书籍
 * 
 */
public class BookTable {

    // id，自增长主键
    public static final String ID = "_id";

    // 图书标题
    public static final String TITLE = "title";

    // 作者
    public static final String AUTHOR = "author";

    // 简介
    public static final String INTRO = "intro";

    // 书中的章节数
    public static final String NUM = "num";

    // 图像urL
    public static final String IMAGE_URL = "imageUrl";

    // 文件路径
    public static final String FILE_PATH = "filePath";

    // 文件大小
    public static final String FILE_SIZE = "fileSize";

    // 最后阅读时间
    public static final String LAST_READ_TIME = "lastReadTime";

    // 上次阅读百分比
    public static final String LAST_READ_PERCENT = "lastReadPercent";

    // 上次阅读位置
    public static final String LAST_POS = "lastPos";

    // 上次所用字体大小
    public static final String LAST_FONTSIZE = "lastFontSize";

    // 上次阅读页数
    public static final String LAST_PAGE = "lastPage";

    // 总页数
    public static final String TOTAL_PAGE = "totalPage";

    // 书籍标志
    public static final String BOOK_FLAGS = "bookFlags";

    // 数据表名
    public static final String TABLE_NAME = "book";

    // 数据表全部字段
    public static final String[] COLUMNS = new String[] {
            ID,
            TITLE,
            AUTHOR,
            INTRO,
            NUM,
            IMAGE_URL,
            FILE_PATH,
            FILE_SIZE,
            LAST_READ_TIME,
            LAST_READ_PERCENT,
            LAST_POS,
            LAST_FONTSIZE,
            LAST_PAGE,
            TOTAL_PAGE,
            BOOK_FLAGS
    };

    // 创建数据表
    public static String getCreateSQL() {
        // Builds a single statement of the form CREATE TABLE IF NOT EXISTS book (_id integer
        // primary key autoincrement, title varchar(256), ..., bookFlags integer DEFAULT (0) );
        // every column but the last ends with a comma separator.
        StringBuilder createStr = new StringBuilder();
        // Under SQLite's type affinity rules the declared sizes are not enforced: varchar columns
        // take text affinity, float(20) takes real, and largeint(256) takes integer because the
        // name contains INT. Columns with DEFAULT (0) store 0 when an insert omits them.
        createStr.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append(" (")
                .append(ID)
                .append(" integer primary key autoincrement, ")
                .append(TITLE)
                .append(" varchar(256), ")
                .append(AUTHOR)
                .append(" varchar(50), ")
                .append(INTRO)
                .append(" text, ")
                .append(NUM)
                .append(" integer DEFAULT (0), ")
                .append(IMAGE_URL)
                .append(" varchar(256), ")
                .append(FILE_PATH)
                .append(" varchar(256), ")
                .append(FILE_SIZE)
                .append(" float(20) DEFAULT(0), ")
                .append(LAST_READ_TIME)
                .append(" largeint(256), ")
                .append(LAST_READ_PERCENT)
                .append(" float(20) DEFAULT(0), ")
                .append(LAST_POS)
                .append("  integer DEFAULT (0), ")
                .append(LAST_FONTSIZE)
                .append(" integer DEFAULT (0), ")
                .append(LAST_PAGE)
                .append(" integer DEFAULT (0), ")
                .append(TOTAL_PAGE)
                .append(" integer DEFAULT (0), ")
                .append(BOOK_FLAGS)
                .append(" integer DEFAULT (0) ")
                .append(")");
        return createStr.toString();
    }

    // 删除数据表
    public static String getDeleteSQL() {
        // Produces DROP TABLE IF EXISTS book, which removes the table together with all its rows.
        StringBuilder deleteStr = new StringBuilder();
        deleteStr.append("DROP TABLE IF EXISTS ")
                .append(TABLE_NAME);
        return deleteStr.toString();
    }
}
