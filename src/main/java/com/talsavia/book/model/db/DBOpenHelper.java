/*
 * Opens the app's books.db database at schema version 1, creating the book, chapter, mark and
 * summary tables from their table classes. When the database file is missing, it first copies a
 * prebuilt books.db from the assets to the database path and opens that copy; otherwise opening is
 * left to DbSQLiteOpenHelper. An upgrade drops all four tables and recreates them empty, so stored
 * books, chapters, bookmarks and excerpts do not survive a version bump.
 */
package com.talsavia.book.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talsavia.book.ShuApplication;
import com.talsavia.common.log.Logger;
import com.talsavia.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 数据库帮助类
 * 
 */
public class DBOpenHelper extends DbSQLiteOpenHelper {

	// 数据库版本号
	private static final int VERSION = 1;

	// 数据库名称
	private static final String DB_NAME = "books.db";
	
	// 分段数据库文件名前缀
	private static final String DB_PART_PREFIX = "xa";

	/**
	 * Passes the application context, so the helper holds no reference to a short-lived context
	 * such as an Activity.
	 */
	public DBOpenHelper(Context context) {
		// 数据库名称与版本号
		super(context.getApplicationContext(), DB_NAME, null, VERSION);
	}

	/**
	 * 数据表创建
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so running this on a database copied from the assets
		// that already holds these tables leaves them untouched.
		Logger.info("db onCreate");
		// book表
		db.execSQL(BookTable.getCreateSQL());

		// chapter表
		db.execSQL(ChapterTable.getCreateSQL());

		// mark表
		db.execSQL(MarkTable.getCreateSQL());

		// summary表
		db.execSQL(SummaryTable.getCreateSQL());
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 数据表更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables before recreating them because the create statements would otherwise
		// skip tables that still exist and leave the old columns in place.
		Logger.info("db onUpgrade");
		// 删除book表
		db.execSQL(BookTable.getDeleteSQL());

		// 删除chapter表
		db.execSQL(ChapterTable.getDeleteSQL());

		// 删除mark表
		db.execSQL(MarkTable.getDeleteSQL());

		// 删除summary表
		db.execSQL(SummaryTable.getDeleteSQL());

		// 重新创建
		onCreate(db);

		// 更新数据库版本号
		db.setVersion(newVersion);
	}
	/*
	 * 数据库文件不存在时，从assets复制预置的数据库文件后再打开
	 */
	@Override
	public SQLiteDatabase onCreateDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		if (context == null) {
			return null;
		}
		File dbFile = context.getDatabasePath(name);
		// On first launch no books.db exists yet, so the parent folder is created, the asset is
		// copied in, and the copy is opened in private mode.
		if (!dbFile.exists()) {
			String dbPath = dbFile.getParentFile().getAbsolutePath() + File.separator;
			FileUtil.ensureDirectoryPath(dbPath);
			copyDataBaseTotal(context, dbFile.getAbsolutePath());
			return context.openOrCreateDatabase(name, Context.MODE_PRIVATE, factory);
		}
		return super.onCreateDatabase(context, name, factory);
	}
	/**
	 * Returns true only when the asset stream opened and FileUtil.copyStreamToFile reported the
	 * whole copy; any exception is logged and gives false.
	 */
	private boolean copyDataBaseTotal(Context context, String myDbPath) {
		boolean isSuccess = false;
		try {
			InputStream sourceDb = context.getAssets().open(DB_NAME);
			File targetDb = new File(myDbPath);
			isSuccess = FileUtil.copyStreamToFile(sourceDb, targetDb);
		} catch (Exception e) {
			Logger.error(e);
		}
		return isSuccess;
	}
	private void copyDataBaseDivide(String myDbPath) {
		Logger.info("db copyDataBase");
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			fileOutputStream = new FileOutputStream(myDbPath);
			for (int i = 1; i < 8; i++) {
				inputStream = ShuApplication.getAppContext().getAssets().open(DB_PART_PREFIX + i);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, count);
				}
				fileOutputStream.flush();
				inputStream.close();
			}
		} catch (IOException e) {
			Logger.warn("copy db failed");
		} finally {
			// close the files after copy
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				Logger.info("close db file failed");
				e.printStackTrace();
			}
		}
	}

}
