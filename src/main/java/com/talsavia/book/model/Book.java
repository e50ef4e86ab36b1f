/*
 * Serializable record of one book: catalog data, reading progress (position, page, percent, font
 * size, time), chapters, bookmarks, summaries and a flag bit set. Chapters, marks and summaries
 * may be null until loaded. The mark and summary getters create and store empty lists on demand,
 * but getChapters returns a throwaway empty list. Chapters are found either by a position range or
 * by chapterId, which is treated as a 1-based index into the list.
 */
package com.talsavia.book.model;

import com.talsavia.common.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class Book implements Serializable {
	private static final long serialVersionUID = 6141085060143548492L;
	@SuppressWarnings("unused")
    private static final String TAG = "Book";
	public static final String LOCAL_PATH_IMG = "assets_img/";

	/**
	 * Bit flags kept in bookFlags; each is a distinct power of two so setBookFlags can change one
	 * without touching the other.
	 */
	public static final int FLAG_NEW_READ = 1;
	public static final int FLAG_STYLED_BOOK = 2;

	/**
	 * -1 means no id has been assigned yet.
	 */
	private int id = -1;

	/**
	 * 书名.
	 */
	private String title;

	/**
	 * 书籍图片链接.
	 */
	private String imageUrl;

	/**
	 * 资源路径.
	 */
	private String filePath;

	/**
	 * 文件大小.
	 */
	private float fileSize;

	/**
	 * 上次阅读的位置.
	 */
	private int lastPos;

	/**
	 * 上次阅读到的百分比.
	 */
	private float lastReadPercent;

	/**
	 * the last font size user set.
	 */
	private float lastFontSize = 22;

	/**
	 * 上次阅读时间.
	 */
	private long lastReadTime;

	/**
	 * 章节
	 */
	private ArrayList<Chapter> chapters;

	/**
	 * -1 means no page has been recorded.
	 */
	private int lastPage = -1;

	private int totalPage;
	private int num;

	private LinkedList<Mark> marks;
	private LinkedList<Summary> summaries;

	/**
	 * A combination of the FLAG_ values; for example, 3 means both new and styled.
	 */
	private int bookFlags = 0x0;

	private String author;

	private String intro;

	/**
	 * Marks are added at the head, so the list runs newest first and getCurrentMark finds the
	 * latest mark with a given begin.
	 */
	public void addMark(Mark mark) {
		if(mark != null) {
			getMarks().addFirst(mark);
		}
	}

	public void addSummary(Summary summary) {
		if(summary != null) {
			getSummaries().addFirst(summary);
		}
	}

	public void clearAllMarks() {
		if(marks != null) {
			marks.clear();
		}
	}

	public void clearAllSummaries() {
		if(summaries != null) {
			summaries.clear();
		}
	}

	public String getAuthor() {
		return author;
	}

	public int getBookFlags() {
		return bookFlags;
	}

	/**
	 * Returns the stored instance equal to the argument, or the argument itself when nothing
	 * matches or no chapters are loaded.
	 */
	public Chapter getChapter(Chapter chapter) {
		if(chapter != null && chapters != null && chapters.size() > 0) {
			for(int i = 0; i < chapters.size(); i++) {
				if(chapter.equals(chapters.get(i))) {
					return chapters.get(i);
				}
			}
		}
		return chapter;
	}

	public ArrayList<Chapter> getChapters() {
		// The empty list is not stored, so adding to it leaves the book unchanged; use setChapters
		// instead.
		return (chapters == null) ? new ArrayList<Chapter>() : chapters;
	}

	public Chapter getCurrentChapter(long curPosInBook) {
		if (chapters != null && chapters.size() > 0) {
			for(int i = 0, size = chapters.size(); i < size; ++i) {
				Chapter chapter = chapters.get(i);
				// The range is half-open: a chapter starting at 100 with length 50 covers 100 to
				// 149, and 150 belongs to the next chapter.
				if(chapter.getStartPos() <= curPosInBook && chapter.getStartPos() + chapter.getLength() > curPosInBook) {
					return chapter;
				}
			}
			Logger.log("Don't find the chapter by the given position : " + curPosInBook + ".");
		} else {
			Logger.log("The book's chapters is null or the chapters' size is less 0.");
		}
		// Null when there are no chapters or no range contains the position.
		return null;
	}
	
	public int getCurrentChapterIndex(int curPosInBook) {
		// Stays -1 when chapters are missing or no range contains the position.
		int index = -1;
		if (chapters != null && chapters.size() > 0) {
			for(int i = 0, size = chapters.size(); i < size; ++i) {
				Chapter chapter = chapters.get(i);
				if(chapter.getStartPos() <= curPosInBook && chapter.getStartPos() + chapter.getLength() > curPosInBook) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Requires an exact match on begin and returns the first match in list order.
	 */
	public Mark getCurrentMark(int begin) {
		if(marks != null) {
			for(Mark mark : marks) {
				if(mark.getBegin() == begin) {
					return mark;
				}
			}
		}
		return null;
	}

	public String getFilePath() {
		return filePath;
	}

	public float getFileSize() {
		return fileSize;
	}

	public int getId() {
		return id;
	}

	/**
	 * Strips the extension and appends a slash, so "books/a.txt" gives "books/a/". filePath must
	 * be non-null and contain a dot, or this throws.
	 */
	public String getImageFolder() {
		String path = getFilePath();
		int lastDotPos = path.lastIndexOf(".");
		StringBuilder buffer = new StringBuilder(path.substring(0, lastDotPos)).append("/");
		return buffer.toString();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIntro() {
		return intro;
	}

	public float getLastFontSize() {
		return lastFontSize;
	}

	public int getLastPage() {
		return lastPage;
	}

	public int getLastPos() {
		return lastPos;
	}

	public float getLastReadPercent() {
		return lastReadPercent;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public LinkedList<Mark> getMarks() {
		if(marks == null) {
			marks = new LinkedList<>();
		}
		return marks;
	}

	/**
	 * Treats chapterId as a 1-based position, so get(chapterId) is the following chapter. For
	 * example, id 3 returns index 3, the fourth entry; the result is null once the id reaches the
	 * list size.
	 */
	public Chapter getNextChapter(Chapter currentChapter) {
		int currentChapterId;
		if (currentChapter != null
				&& chapters != null
				&& chapters.size() > 0
				&& chapters.size() > (currentChapterId = currentChapter.getChapterId())) {
			return chapters.get(currentChapterId);
		}
		return null;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Id 3 returns index 1, the second entry. Ids of 1 or less give null, as do ids past the list
	 * size.
	 */
	public Chapter getPreChapter(Chapter currentChapter) {
		int currentChapterId;
		if (currentChapter != null && chapters != null && chapters.size() > 0
				&& chapters.size() >= (currentChapterId = currentChapter.getChapterId()) && currentChapterId > 1) {

			return chapters.get(currentChapterId - 2);
		}
		return null;
	}

	public LinkedList<Summary> getSummaries() {
		if(summaries == null) {
			summaries = new LinkedList<>();
		}
		return summaries;
	}

	public String getTitle() {
		return title;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public boolean hasChapters() {
		return (chapters != null && !chapters.isEmpty());
	}

	public boolean isFirstChapter(Chapter chapter) {
		if (chapter != null && chapters != null && chapters.size() > 0) {
			Chapter firstChapter = chapters.get(0);
			// Matches on equals or on chapterId, so a different object with the same chapterId
			// also counts.
			return (chapter.equals(firstChapter) || chapter.getChapterId() == firstChapter.getChapterId());
		}
		return false;
	}

	public boolean isLastChapter(Chapter chapter) {
		if (chapter != null && chapters != null && chapters.size() > 0) {
			Chapter lastChapter = chapters.get(chapters.size() - 1);
			return (chapter.equals(lastChapter) || chapter.getChapterId() == lastChapter.getChapterId());
		}
		return false;
	}

	public boolean isNew() {
		return ((bookFlags & FLAG_NEW_READ) == FLAG_NEW_READ);
	}

	/**
	 * True only for exactly one chapter; false when chapters are null.
	 */
	public boolean isSingleChapterBook() {
		return (chapters != null && chapters.size() == 1);
	}

	public boolean isStyledBook() {
		return ((bookFlags & FLAG_STYLED_BOOK) == FLAG_STYLED_BOOK);
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Replaces every flag at once, unlike setNew and setStyledBook, which change a single bit.
	 */
	public void setBookFlags(int bookFlags) {
		this.bookFlags = bookFlags;
	}
	
	private void setBookFlags(int flag, int mask) {
		// Clears the bits in mask, then sets those of them that are also in flag. For example,
		// bookFlags 3 with setNew(false) gives (0 & 1) | (3 & ~1) = 2, leaving the styled bit set.
		bookFlags = (flag & mask) | (bookFlags & ~mask);
	}

	public void setChapters(ArrayList<Chapter> chapters) {
		this.chapters = chapters;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public void setFileSize(float size) {
		fileSize = size;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setLastFontSize(float lastFontSize) {
		this.lastFontSize = lastFontSize;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public void setLastPos(int lastPos) {
		this.lastPos = lastPos;
	}

	public void setLastReadPercent(float lastReadPercent) {
		this.lastReadPercent = lastReadPercent;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setMarks(LinkedList<Mark> marks) {
		this.marks = marks;
	}

	public void setNew(boolean isNew) {
		setBookFlags((isNew ? FLAG_NEW_READ : 0), FLAG_NEW_READ);
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setStyledBook(boolean isStyledBook) {
		setBookFlags((isStyledBook ? FLAG_STYLED_BOOK : 0), FLAG_STYLED_BOOK);
	}

	public void setSummaries(LinkedList<Summary> summaries) {
		this.summaries = summaries;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
