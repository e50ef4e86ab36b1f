/*
 * Process-wide singleton holding the books loaded from DBService. init fills the list once.
 * getAllBooks hands out copies sorted by last read time. getWholeBook loads a book's chapters,
 * marks and summaries on demand and keeps only a few such books, stripping the heavy data from the
 * oldest.
 */
package com.talsavia.book.model;

import com.talsavia.book.model.db.DBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class BookManager {
	private ArrayList<Book> mBooks;
	private static BookManager mInstance = new BookManager();
	private Comparator<Book> mReadTimeComparator;
	
	private LinkedList<Book> mWholeBooks;
	private static final int WHOLE_BOOK_LIMIT = 3;
	
	private BookManager() {
		mBooks = new ArrayList<>();
		mWholeBooks = new LinkedList<>();
		mReadTimeComparator = new Comparator<Book>() {
			@Override
			public int compare(Book o1, Book o2) {
				// Sorts the most recently read first; null entries and equal times compare as 0.
				if(o1 != null && o2 != null) {
					long timeA = o1.getLastReadTime();
					long timeB = o2.getLastReadTime();
					
					if(timeA > timeB) {
						return -1;
					} else if(timeA < timeB) {
						return 1;
					}
				}
				return 0;
			}
		};
	}
	
	private void manageWholeBook(Book book) {
		// Evicts before adding once more than three are held, so the list settles at four. With
		// four present, the oldest is stripped and removed, then the new one is added. A book
		// already held (one with no chapters is loaded again on each open) is not held twice.
		mWholeBooks.remove(book);
		if(mWholeBooks.size() > WHOLE_BOOK_LIMIT) {
			// 释放资源
			Book removedBook = mWholeBooks.remove(0);
			removedBook.setChapters(null);
			removedBook.setMarks(null);
			removedBook.setSummaries(null);
		}
		mWholeBooks.add(book);
	}
	
	public static BookManager getInstance() {
		return mInstance;
	}
	
	public ArrayList<Book> getAllBooks() {
		ArrayList<Book> books = new ArrayList<>();
		// Works on a copy, so sorting and any changes by callers never reorder mBooks.
		books.addAll(mBooks);
		Collections.sort(books, mReadTimeComparator);
		return books;
	}
	
	public Book getBook(int id) {
		if(mBooks != null) {
			for(Book b : mBooks) {
				if(b.getId() == id) {
					return b;
				}
			}
		}
		
		return null;
	}
	
	public Book getWholeBook(int id) {
		Book book = getBook(id);
		// getChapters never returns null, so this is effectively the emptiness test. Books
		// stripped on eviction therefore get their data reloaded here.
		if (book != null && (book.getChapters() == null || book.getChapters().isEmpty())) {
			book.setChapters(DBService.getAllChapter(book));
			book.setMarks(DBService.getAllMark(book));
			book.setSummaries(DBService.getAllSummary(book));
			manageWholeBook(book);
		}
		return book;
	}
	
	public void init() {
		// 如果不为空，则不用重复初始化
		if(!mBooks.isEmpty()) {
			return;
		}
		
		ArrayList<Book> books = DBService.getAllBook();
		mBooks.clear();
		
		if(books != null && books.size() > 0) {
			for(Book b : books) {
				mBooks.add(b);
			}
		}
	}
}
