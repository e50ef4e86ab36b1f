/*
 * Stores books and their marks, chapters and summaries in SQLite through one static DBOpenHelper
 * that every method shares. Each public getter runs a query and turns rows into model objects with
 * a private readXFromCursor helper. Each writer builds ContentValues with a setXValues helper, and
 * inserts read the new rowid back into the model's id. init must run before anything else: every
 * read and write reaches the helper inside a try block, so earlier calls catch the failure and
 * return null, false, an empty list or nothing. Errors are logged and never rethrown.
 */
package com.talsavia.book.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.talsavia.book.model.Book;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.Summary;
import com.talsavia.common.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBService {
	
	/**
	 * The one helper behind every query. init replaces it and close closes it, and only those two
	 * methods are synchronized, so the other methods read it without locking.
	 */
	private static DBOpenHelper sDbOpenHelper;
	
	/**
	 * Closes any earlier helper before creating a new one, so calling init again does not leave a
	 * second helper open.
	 */
	public static synchronized void init(Context context) {	
		Logger.log("db init");
		close();
		sDbOpenHelper = new DBOpenHelper(context);	
		try {
			// Opens the database now, so an open failure is logged during init rather than on the
			// first query.
			sDbOpenHelper.getWritableDatabase();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * The null check makes close a no-op before the first init. The field keeps pointing at the
	 * closed helper afterwards.
	 */
	public static synchronized void close() {		
		Logger.log("db close");
		try {
			if (null != sDbOpenHelper) sDbOpenHelper.close();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Unlike the other getters, this returns null rather than an empty list when the table has no
	 * rows, the database is null or the query fails, so callers must check for null.
	 */
	public static ArrayList<Book> getAllBook() {
		Logger.log("db getAllBook");
		ArrayList<Book> books = null;
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = sDbOpenHelper.getReadableDatabase();
			if (db == null) return null;
			cursor = db.rawQuery("select * from book", null);
			// moveToFirst is false on an empty result, so the list is never created and null is
			// returned.
			if (cursor != null && cursor.moveToFirst()) {
				books = new ArrayList<Book>();
				do {
					Book book = new Book();
					readBookFromCursor(cursor, book);
					books.add(book);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();		
		} finally {
			if (cursor != null)	cursor.close();			
		}
		return books;
	}
	
	/**
	 * A null book gives an empty list. If an exception stops the loop, the marks read so far are
	 * still returned.
	 */
	public static LinkedList<Mark> getAllMark(Book book) {
		Logger.log("db getAllMark");
		if (book == null) return new LinkedList<Mark>();
		LinkedList<Mark> marks = new LinkedList<Mark>();		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = sDbOpenHelper.getReadableDatabase();
			if (db == null) return marks;
			// Rows come back in descending order of the time column, and only for this book's id.
			cursor = db.rawQuery("select * from mark where bookId = ? order by time desc", new String[] {String.valueOf(book.getId())});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Mark mark = new Mark();
					readMarkFromCursor(cursor, mark);
					marks.add(mark);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		} finally {
			if (cursor != null)	cursor.close();
		}		
		return marks;		
	}
	
	/**
	 * Returns chapters in ascending chapterId order. As with marks, a failure partway through
	 * returns the rows already read.
	 */
	public static ArrayList<Chapter> getAllChapter(Book book) {
		Logger.log("db getAllChapter");
		if (book == null) return new ArrayList<Chapter>();
		ArrayList<Chapter> chapters = new ArrayList<Chapter>();		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = sDbOpenHelper.getReadableDatabase();
			if (db == null) return chapters;
			cursor = db.rawQuery("select * from chapter where bookId = ? order by chapterId", new String[] {String.valueOf(book.getId())});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Chapter chapter = new Chapter();
					readChapterFromCursor(cursor, chapter);
					chapters.add(chapter);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		} finally {
			if (cursor != null)	cursor.close();
		}		
		return chapters;
	}
	
	/**
	 * Same pattern as getAllMark, filtered by book id and sorted by descending time.
	 */
	public static LinkedList<Summary> getAllSummary(Book book) {
		Logger.log("db getAllSummary");
		if (book == null) return new LinkedList<Summary>();
		LinkedList<Summary> summaries = new LinkedList<Summary>();		
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = sDbOpenHelper.getReadableDatabase();
			if (db == null) return summaries;			
			cursor = db.rawQuery("select * from summary where bookId = ? order by time desc", new String[] {String.valueOf(book.getId())});
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Summary summary = new Summary();
					readSummaryFromCursor(cursor, summary);
					summaries.add(summary);
				} while (cursor.moveToNext());
			}
		} catch(Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();	
		} finally {
			if (cursor != null)	cursor.close();
		}
		return summaries;
	}
	
	/**
	 * Each column is looked up by name, so the order of columns returned by select * does not
	 * matter.
	 */
	private static void readBookFromCursor(Cursor cursor, Book book) {
		book.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		book.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		book.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
		book.setNum(cursor.getInt(cursor.getColumnIndex("num")));
		book.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
		book.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
		book.setFileSize(cursor.getFloat(cursor.getColumnIndex("fileSize")));
		book.setLastReadTime(cursor.getLong(cursor.getColumnIndex("lastReadTime")));
		book.setLastReadPercent(cursor.getFloat(cursor.getColumnIndex("lastReadPercent")));
		book.setLastPos(cursor.getInt(cursor.getColumnIndex("lastPos")));
		book.setLastFontSize(cursor.getInt(cursor.getColumnIndex("lastFontSize")));
		book.setLastPage(cursor.getInt(cursor.getColumnIndex("lastPage")));
		book.setTotalPage(cursor.getInt(cursor.getColumnIndex("totalPage")));
		book.setBookFlags(cursor.getInt(cursor.getColumnIndex("bookFlags")));
	}
	
	/**
	 * _ID is left out, so an insert lets SQLite assign the rowid and an update never changes a
	 * book's id.
	 */
	private static ContentValues setBookValues(Book book) {
		ContentValues values = new ContentValues();
		values.put("title", book.getTitle());
		values.put("author", book.getAuthor());
		values.put("intro", book.getIntro());
		values.put("num", book.getNum());
		values.put("imageUrl", book.getImageUrl());
		values.put("filePath", book.getFilePath());
		values.put("fileSize", book.getFileSize());
		values.put("lastReadTime", book.getLastReadTime());
		values.put("lastReadPercent", book.getLastReadPercent());
		values.put("lastPos", book.getLastPos());
		values.put("lastFontSize", book.getLastFontSize());
		values.put("lastPage", book.getLastPage());
		values.put("totalPage", book.getTotalPage());
		values.put("bookFlags", book.getBookFlags());
		return values;
	}
	
	/**
	 * percent and time are read as strings, not numbers.
	 */
	private static void readMarkFromCursor(Cursor cursor, Mark mark) {
		mark.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		mark.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
		mark.setContent(cursor.getString(cursor.getColumnIndex("content")));
		mark.setChapterTitle(cursor.getString(cursor.getColumnIndex("chapterTitle")));
		mark.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
		mark.setBegin(cursor.getInt(cursor.getColumnIndex("begin")));
		mark.setTime(cursor.getString(cursor.getColumnIndex("time")));
	}
	
	/**
	 * _ID is left out here too. The mark's own bookId field decides which book the row belongs to.
	 */
	private static ContentValues setMarkValues(Mark mark) {
		ContentValues values = new ContentValues();
		values.put("bookId", mark.getBookId());
		values.put("content", mark.getContent());
		values.put("chapterTitle", mark.getChapterTitle());
		values.put("percent", mark.getPercent());
		values.put("begin", mark.getBegin());
		values.put("time", mark.getTime());
		return values;
	}
	
	private static void readChapterFromCursor(Cursor cursor, Chapter chapter) {
		chapter.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		chapter.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
		chapter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		chapter.setStartPos(cursor.getInt(cursor.getColumnIndex("startPos")));
		chapter.setLength(cursor.getInt(cursor.getColumnIndex("length")));
	}
	
	/**
	 * bookId comes from the book argument, not from the chapter, so the rows are filed under
	 * whichever book is passed in.
	 */
	private static ContentValues setChapterValues(Book book, Chapter chapter) {
		ContentValues values = new ContentValues();
		values.put("bookId", book.getId());
		values.put("chapterId", chapter.getChapterId());
		values.put("title", chapter.getTitle());
		values.put("startPos", chapter.getStartPos());
		values.put("length", chapter.getLength());
		return values;
	}
	
	/**
	 * Same column mapping as a mark, plus end, offset and length.
	 */
	private static void readSummaryFromCursor(Cursor cursor, Summary summary) {
		summary.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
		summary.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
		summary.setContent(cursor.getString(cursor.getColumnIndex("content")));
		summary.setChapterTitle(cursor.getString(cursor.getColumnIndex("chapterTitle")));
		summary.setPercent(cursor.getString(cursor.getColumnIndex("percent")));
		summary.setBegin(cursor.getInt(cursor.getColumnIndex("begin")));
		summary.setEnd(cursor.getInt(cursor.getColumnIndex("end")));
		summary.setOffset(cursor.getInt(cursor.getColumnIndex("offset")));
		summary.setLength(cursor.getInt(cursor.getColumnIndex("length")));
		summary.setTime(cursor.getString(cursor.getColumnIndex("time")));
	}
	
	/**
	 * offset, together with bookId, is the key that deleteSummary and the merging addSummary use
	 * to find rows to delete.
	 */
	private static ContentValues setSummaryValues(Summary summary) {
		ContentValues values = new ContentValues();
		values.put("bookId", summary.getBookId());
		values.put("content", summary.getContent());
		values.put("chapterTitle", summary.getChapterTitle());
		values.put("percent", summary.getPercent());
		values.put("begin", summary.getBegin());
		values.put("end", summary.getEnd());
		values.put("offset", summary.getOffset());
		values.put("length", summary.getLength());
		values.put("time", summary.getTime());
		return values;
	}
	
	/**
	 * True only when a row with the book's id was updated; an unknown id returns false.
	 */
	public static boolean updateBook(Book book) {
		Logger.log("db updateBook");
		if (book == null) return false;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			// Every column from setBookValues is written over the row that matches the id.
			return db.update("book", setBookValues(book), BaseColumns._ID + " = ?", new String[] {String.valueOf(book.getId())}) > 0;
		} catch (Exception ex){
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		}
	}
	
	public static boolean saveBook(Book book) {
		Logger.log("db saveBook");
		if (book == null) return false;
		Cursor cursor = null;
		Cursor pathCursor = null;

		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			// select 1 returns only a count of rows with this filePath, and the branch below uses
			// that count.
			pathCursor = db.rawQuery("select 1 from book where filePath = ?", new String[] {book.getFilePath()});
			// A new row is inserted only when the book has no id yet and no stored row has the
			// same filePath; otherwise this is an update by id, and false is returned when no row
			// has that id (a book with id <= 0 whose path already exists is not saved).
			if (book.getId() <= 0 && pathCursor.getCount() <= 0) {
				db.insert("book", null, setBookValues(book));
				// LAST_INSERT_ROWID gives the rowid of the last insert on this connection, so it
				// must run right after the insert. For example, if the new row gets rowid 7,
				// book.id becomes 7 and later saveBook calls take the update branch.
				cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
				if (cursor != null && cursor.moveToFirst()) {
					book.setId(cursor.getInt(0));
				}
			} else if (db.update("book", setBookValues(book), BaseColumns._ID + " = ?", new String[] {String.valueOf(book.getId())}) <= 0) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		} finally {
			// Both cursors are closed on every path, including the early return false.
			if (cursor != null) cursor.close();		
			if (pathCursor != null) pathCursor.close();
		}
	}
	
	/**
	 * Updates the one row keyed by bookId and chapterId. When no row matches, nothing changes and
	 * nothing is reported.
	 */
	public static void updateChapter(Book book, Chapter chapter) {
		Logger.log("db updateChapter");
		if (book == null || chapter == null) return;		
		SQLiteDatabase db = null;
		
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;
			// endTransaction in finally rolls the update back unless setTransactionSuccessful was
			// reached.
			db.beginTransaction();
			db.update("chapter", setChapterValues(book, chapter), "bookId = ? and chapterId = ?", new String[] {String.valueOf(book.getId()), String.valueOf(chapter.getChapterId())});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Only a negative id stops early, so id 0 goes ahead here, while saveBook treats id 0 as
	 * unsaved.
	 */
	public static void updateAllChapter(Book book, List<Chapter> chapters) {
		Logger.log("db updateAllChapter");
		if (book == null || chapters == null || book.getId() < 0) return;		
		SQLiteDatabase db = null;
		
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;
			// The sentinel is replaced by the lowest chapterId in the list. For example, incoming
			// ids 5, 6 and 7 give 5, so stored chapters 5 and above are deleted, including a
			// stored 8 that is not in the list. An empty list keeps 9999999 and inserts nothing.
			int minChapterId = 9999999;
			for (Chapter tmp: chapters) {
				if (tmp.getChapterId() < minChapterId) {
					minChapterId = tmp.getChapterId();
				}
			}
			// The minimum is found before the transaction starts, so the delete and every insert
			// commit together or roll back together.
			db.beginTransaction();
			// stored chapters from the lowest incoming chapterId onward are replaced
			db.delete("chapter", "bookId = ? and chapterId >= ?", new String[] {String.valueOf(book.getId()), String.valueOf(minChapterId)});
			for (Chapter chapter : chapters) {
				db.insert("chapter", null, setChapterValues(book, chapter));
				// Each chapter gets its new rowid right after its own insert.
				Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
				if (cursor != null && cursor.moveToFirst()) {
					chapter.setId(cursor.getInt(0));
				}
				if (cursor != null) cursor.close();
			}			
			// If a later insert throws, the database rolls back, but ids already set on earlier
			// chapter objects stay set in memory.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception ex) {
				}
			}
		}
		Logger.log("db updateAllChapter end");
	}
	
	/**
	 * Not in a transaction. The new rowid is written back into mark.id.
	 */
	public static void addMark(Mark mark) {
		Logger.log("db addMark");
		if (mark == null) return;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;
			db.insert("mark", null, setMarkValues(mark));
			Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
			if (cursor != null && cursor.moveToFirst()) {
				mark.setId(cursor.getInt(0));
			}
			if (cursor != null) cursor.close();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * getMarks is called outside the try, so the list must be non-null. Each row uses the mark's
	 * own bookId, not this book's id.
	 */
	public static void addAllMark(Book book) {
		Logger.log("db addAllMark");
		if (book == null) return;
		List<Mark> marks = book.getMarks();
		if (marks.isEmpty()) return;
		
		SQLiteDatabase db = null;
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;
			// One transaction covers all the inserts, so a failure on any mark leaves none of them
			// stored.
			db.beginTransaction();
			for(Mark mark : marks) {
				db.insert("mark", null, setMarkValues(mark));
				Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
				if (cursor != null && cursor.moveToFirst()) {
					mark.setId(cursor.getInt(0));
				}
				if (cursor != null) cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Matches on bookId and begin rather than id, so every mark of that book at the same begin
	 * position is removed. Returns true even when no row matched.
	 */
	public static boolean deleteMark(Mark mark) {
		Logger.log("db deleteMark");
		if (mark == null) return false;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			db.delete("mark", "bookId = ? and begin = ?", new String[] {""+mark.getBookId(), ""+mark.getBegin()});
			return true;
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Removes all of the book's marks. Returns true even when none existed.
	 */
	public static boolean deleteAllMark(Book book) {
		Logger.log("db deleteAllMark");
		if (book == null) return false;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			db.delete("mark", "bookId = ?", new String[] {""+book.getId()});
			return true;
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Single insert without a transaction. The new rowid is written into summary.id.
	 */
	public static void addSummary(Summary summary) {
		Logger.log("db addSummary");
		if (summary == null) return;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;			
			db.insert("summary", null, setSummaryValues(summary));
			Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
			if (cursor != null && cursor.moveToFirst()) {
				summary.setId(cursor.getInt(0));
			}
			if (cursor != null) cursor.close();			
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * First deletes each listed summary by bookId and offset, then inserts the new one, all in one
	 * transaction, so the merged-away rows and the new row are committed together or not at all.
	 */
	public static void addSummary(Summary summary, List<Summary> mergeToDeleteSummary) {
		Logger.log("db addSummary2");
		if (summary == null) return;
		SQLiteDatabase db = null;
		
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;			
			db.beginTransaction();
			if (mergeToDeleteSummary != null && mergeToDeleteSummary.size() > 0) {
				for (Summary tmp : mergeToDeleteSummary) {
					db.delete("summary", "bookId = ? and offset = ?", new String[] {""+tmp.getBookId(), ""+tmp.getOffset()});
				}
			}
			db.insert("summary", null, setSummaryValues(summary));
			Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
			if (cursor != null && cursor.moveToFirst()) {
				summary.setId(cursor.getInt(0));
			}
			if (cursor != null) cursor.close();
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * Same pattern as addAllMark. The list must be non-null, and each row uses the summary's own
	 * bookId.
	 */
	public static void addAllSummary(Book book) {
		Logger.log("db addAllSummary");
		if (book == null) return;
		List<Summary> summaries = book.getSummaries();
		if (summaries.isEmpty()) return;
		
		SQLiteDatabase db = null;
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return;
			db.beginTransaction();
			for(Summary summary : summaries) {
				db.insert("summary", null, setSummaryValues(summary));
				Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID()", null);
				if (cursor != null && cursor.moveToFirst()) {
					summary.setId(cursor.getInt(0));
				}
				if (cursor != null) cursor.close();
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception ex) {}
			}
		}
	}
	
	/**
	 * With an id of 0 or less, only book rows whose title matches are deleted. Child rows are left
	 * alone and the id is unchanged. A positive id removes the book and its marks, chapters and
	 * summaries in one transaction.
	 */
	public static boolean deleteBook(Book book) {
		Logger.log("db deleteBook");
		if (book == null) return false;
		SQLiteDatabase db = null;
		
		try {
			db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			db.beginTransaction();
			if (book.getId() <= 0) {
				db.delete("book", "title = ?", new String[] {book.getTitle()});
			} else {
				db.delete("book", BaseColumns._ID + " = ?", new String[] {""+book.getId()});				
				db.delete("mark", "bookId = ?", new String[] {""+book.getId()});
				db.delete("chapter", "bookId = ?", new String[] {""+book.getId()});
				db.delete("summary", "bookId = ?", new String[] {""+book.getId()});
				// Setting the id to -1 means a later saveBook finds id <= 0 and, since this book's
				// path row is gone, inserts it again as a new book.
				book.setId(-1);
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		} finally {
			if (null != db) {
				try {
					db.endTransaction();
				} catch (Exception ex) {}
			}
		}
		return true;
	}
	
	/**
	 * Uses the same bookId and offset key as the merging addSummary, so every summary of that book
	 * at that offset is removed. Returns true even when nothing matched.
	 */
	public static boolean deleteSummary(Summary summary) {
		Logger.log("db deleteSummary");
		if (summary == null) return false;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			db.delete("summary", "bookId = ? and offset = ?", new String[] {""+summary.getBookId(), ""+summary.getOffset()});
			return true;
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Removes all of the book's summaries. Returns true whether or not any existed.
	 */
	public static boolean deleteAllSummary(Book book) {
		Logger.log("db deleteAllSummary");
		if (book == null) return false;
		try {
			SQLiteDatabase db = sDbOpenHelper.getWritableDatabase();
			if (db == null) return false;
			db.delete("summary", "bookId = ?", new String[] {""+book.getId()});
			return true;
		} catch (Exception ex) {
			Logger.log(ex.toString());
			ex.printStackTrace();
			return false;
		}
	}
}
