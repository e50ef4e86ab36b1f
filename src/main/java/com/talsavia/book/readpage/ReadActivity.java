/*
 * Runs the full-screen reading screen for one book, chosen by the "bookid" extra that launch puts
 * on the intent. onCreate loads the book, measures the display, wires the views and opens the book
 * in the shared ReaderController, which the PageWidget draws from. Toolbar, seek bar, key,
 * pull-down and selection events each go to the controller and then to a page refresh;
 * pageListener redraws when the controller reports a finished task. The mark field caches the
 * bookmark of the page on screen and is re-read from the controller after every page change.
 * onPause saves the position and the book.
 */
package com.talsavia.book.readpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavia.adv.AdHelper;
import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.Summary;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.reader.PageWidget;
import com.talsavia.book.reader.PageWidgetListener;
import com.talsavia.book.reader.ReaderController;
import com.talsavia.book.reader.TouchCallback;
import com.talsavia.book.reader.layout.HighlightRects;
import com.talsavia.book.reader.selector.SelectorPopMenu;
import com.talsavia.book.reader.selector.Selection;
import com.talsavia.book.task.BaseTask;
import com.talsavia.book.task.TaskListener;
import com.talsavia.book.task.TaskParams;
import com.talsavia.book.task.TaskResult;
import com.talsavia.book.ui.view.ReadToolbar;
import com.talsavia.book.util.BrightnessUtil;
import com.talsavia.book.util.ColorUtil;
import com.talsavia.book.util.StorageUtil;
import com.talsavia.common.BaseActivity;
import com.talsavia.common.log.Logger;
import com.talsavia.common.pref.Preferences;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click and toolbar listener; the seek bar, selection handles, summary
 * menu and page widget each get one of the inner classes below, all of which read and write this
 * activity's fields.
 */
public class ReadActivity extends BaseActivity implements
		View.OnClickListener,
		ReadToolbar.ToolbarListener {

	private int screenWidth;
	private int screenHeight;
	private PageLayout readerTheme;

	private Book book;
	private ReaderController pageController;

	/**
	 * System UI flags of the decor view before onCreate first enters full screen;
	 * setFullScreen(false) puts them back on API 19 and later.
	 */
	private int originalUiFlags;
	/**
	 * Bookmark of the page on screen, or null when it has none. toggleBookmark uses it to choose
	 * between adding and removing.
	 */
	private Mark mark;

	private PageWidget pageWidget;
	private ImageView bookmarkFlag;
	private View errorView;
	private View addMarkView;
	private TextView pulldownText;
	private ImageView pulldownImage;
	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast;
	
	private ReadToolbar toolbar;
	private RollboxController rollbox;
	private SummaryMenu summaryMenu;
	/**
	 * Cleared by updateChapterInfo so that the next onProgressChanged call keeps the title just
	 * set instead of the chapter its progress maps to; that call sets the flag back to true.
	 */
	private boolean chapterInfoEnabled = true;

	/**
	 * Labels loaded from resource arrays in initViews. The item click handlers compare the clicked
	 * label with known strings, so the actions follow the labels, not fixed positions.
	 */
	private List<String> summaryMenuItems;
	private List<String> selectorMenuItems;

	/**
	 * The controller calls this when one of its tasks finishes; the page is redrawn without a turn
	 * animation.
	 */
	private TaskListener pageListener = new TaskListener() {
		@Override
		public void onResult(TaskResult result) {
			refreshPage(false);
		}
	};

	/**
	 * Request code 1 is the one onActivityResult checks for, and "curpos" lets the catalog start
	 * at the reading position. The toolbar view is hidden directly so it is not left on screen
	 * behind the catalog.
	 */
	private void openCatalog() {
		Intent intent = new Intent();
		intent.setClass(this, BookTagActivity.class);
		intent.putExtra("bookid", book.getId());
		intent.putExtra("curpos", pageController.getCurrentPosition());
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.push_left_in, R.anim.keep_loaction);
		hideToolbarView();
	}

	/**
	 * Entry point for other screens; only the book id is passed, and onCreate finishes at once if
	 * it does not resolve to a book.
	 */
	public static void launch(Context context, int bookid) {
		Intent intent = new Intent();
		intent.setClass(context, ReadActivity.class);
		intent.putExtra("bookid", bookid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);
	}

	/**
	 * Sets the toolbar title and seek bar to the given chapter after a chapter jump. With a null
	 * chapter or no chapters only the toolbar is invalidated and chapterInfoEnabled stays as it
	 * was.
	 */
	private void updateChapterInfo(Chapter chapter) {
		ArrayList<Chapter> chapters = book.getChapters();
		int num = chapters.size();

		if (chapter != null && num > 0) {
			chapterInfoEnabled = false;
			String info = String.format(
					getString(R.string.chapter_information),
					chapter.getChapterId(), num);
			toolbar.setChapterTitle(info);

			// The least progress that ChapterSeekListener reads back as this chapter:
			// ceil((id - 1) * 100 / n). Chapter 3 of 10 gives 20, chapter 3 of 3 gives 67.
			int progress = ((chapter.getChapterId() - 1) * 100 + num - 1) / num;
			toolbar.setSeekBarProgress(progress);
		}

		toolbar.invalidate();
	}

	/**
	 * Returns false for a null intent, a missing or negative id (the default is -1) or an id the
	 * manager cannot resolve; the book field is then left unchanged. On success the last-read time
	 * and new flag change only in memory, and onPause writes them through DBService.saveBook.
	 */
	private boolean loadBook(final Intent intent) {
		if (intent != null) {
			int bookid = intent.getIntExtra("bookid", -1);
			if (bookid >= 0) {
				Book newBook = BookManager.getInstance().getWholeBook(bookid);
				if (newBook != null) {
					book = newBook;
					book.setLastReadTime(new Date().getTime());
					book.setNew(false);
					return true;
				}
			}
		}
		return false;
	}

	private void copyToClipboard(String string) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(string);
		showToastById(R.string.copy_to_clipboard);
	}

	/**
	 * At the first chapter only a toast is shown; otherwise the page jumps to the chapter start,
	 * the toolbar is updated from the chapter the controller now reports, and the page refreshes
	 * with paging.
	 */
	private void goToPreviousChapter() {
		Chapter previous = book.getPreChapter(pageController.getCurrentChapter());
		if (previous == null) {
			showToast(getString(R.string.first_chapter));
			return;
		}
		pageController.goToPage((int) previous.getStartPos());
		updateChapterInfo(pageController.getCurrentChapter());
		refreshPage(true);
	}

	private void shareText(String content) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getResources().getString(
				R.string.share_to)));
	}

	/**
	 * The flag is passed to PageWidget.refresh; callers pass true after the position or layout
	 * moved and false when only drawing changed.
	 */
	private void refreshPage(boolean paging) {
		pageWidget.refresh(paging);
	}

	/**
	 * Mirror of goToPreviousChapter, with a toast at the last chapter.
	 */
	private void goToNextChapter() {
		Chapter next = book.getNextChapter(pageController.getCurrentChapter());
		if (next == null) {
			showToast(getString(R.string.last_chapter));
			return;
		}
		pageController.goToPage((int) next.getStartPos());
		updateChapterInfo(pageController.getCurrentChapter());
		refreshPage(true);
	}

	/**
	 * The text is URL-encoded before it is appended as the query; a channel value of 1 selects the
	 * first search address and any other value the second.
	 */
	private void searchWeb(String content) {
		Uri uri;
		if (AdHelper.getChannel() == 1) {
			uri = Uri.parse("https://www.google.com/search?q="
					+ URLEncoder.encode(content));
		} else {
			uri = Uri.parse("https://www.baidu.com/s?wd="
					+ URLEncoder.encode(content));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * API levels 12 to 18 hide only the status bar; 19 and later also hide the navigation bar in
	 * sticky immersive mode, so a swipe shows the bars briefly. Below 12 nothing changes. Leaving
	 * full screen sets VISIBLE on 12 to 18 and restores originalUiFlags on 19 and later.
	 */
	private void setFullScreen(boolean enable) {
		if (enable) {
			if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { 
				View v = this.getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				
			} else if (Build.VERSION.SDK_INT >= 19) {
				View decorView = getWindow().getDecorView();
				int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				decorView.setSystemUiVisibility(uiFlags);
			}
		} else {
			if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
				View v = this.getWindow().getDecorView();
				v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else if (Build.VERSION.SDK_INT >= 19) {
				getWindow().getDecorView().setSystemUiVisibility(originalUiFlags);
			}
		}
	}

	/**
	 * Hides the toolbar first, then adds or removes depending on the cached mark.
	 */
	private void toggleBookmark() {
		hideToolbar();

		if (mark == null) {
			addBookmark();
		} else {
			removeBookmark();
		}
	}

	/**
	 * The controller returns null when it cannot add a mark, which selects the failure toast;
	 * refreshBookmarkState then re-reads the mark from the controller.
	 */
	private void addBookmark() {
		mark = pageController.addMark();
		showToastById(mark == null ? R.string.add_mark_failed
				: R.string.add_mark_succ);
		refreshBookmarkState();
	}

	private void removeBookmark() {
		pageController.removeMark(mark);
		mark = null;
		showToastById(R.string.delete_mark_succ);
		refreshBookmarkState();
	}

	/**
	 * Re-reads the current mark, so it also corrects the cache after page changes. With animation
	 * type 2 the flag stays hidden and the pull-down text is not touched; otherwise flag and text
	 * follow whether the page has a mark.
	 */
	private void refreshBookmarkState() {
		mark = pageController.getCurrentMark();
		if (readerTheme.getAnimType() == 2) {
			bookmarkFlag.setVisibility(View.GONE);
		} else if (mark != null) {
			bookmarkFlag.setVisibility(View.VISIBLE);
			pulldownText.setText(R.string.pulldown_tv_del_normal);
			rotatePulldownUp();
		} else {
			bookmarkFlag.setVisibility(View.GONE);
			pulldownText.setText(R.string.pulldown_tv_add_normal);
			rotatePulldownUp();
		}
	}

	/**
	 * Turns the pull-down arrow from -180 to 0 degrees about its centre in 180 ms; fillAfter keeps
	 * the final angle, and clearAnimation first drops a rotation still running.
	 */
	private void rotatePulldownUp() {
		pulldownImage.clearAnimation();
		Animation a = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(180);
		a.setFillAfter(true);
		pulldownImage.startAnimation(a);
	}

	/**
	 * Reverse of rotatePulldownUp, from 0 to -180 degrees, used when a pull is far enough to act.
	 */
	private void rotatePulldownDown() {
		pulldownImage.clearAnimation();
		Animation a = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(180);
		a.setFillAfter(true);
		pulldownImage.startAnimation(a);
	}

	// ///////////////////////////////////////////
	// init
	// ///////////////////////////////////////////

	private void initScreenSize() {
		// On API 17 and later getRealSize includes the system bars; older levels use getSize,
		// which leaves out screen decorations. The theme and the controller are then obtained for
		// that size and must exist before initViews, which passes both to the widget, toolbar and
		// selection handles.
		Point realScreen = new Point();
		if (Build.VERSION.SDK_INT >= 17) {
			getWindowManager().getDefaultDisplay().getRealSize(realScreen);
		} else {
			getWindowManager().getDefaultDisplay().getSize(realScreen);
		}

		screenWidth = realScreen.x;
		screenHeight = realScreen.y;

		readerTheme = PageLayout.getInstance(screenWidth, screenHeight);
		pageController = ReaderController.getInstance(screenWidth, screenHeight);
		pageController.setListener(pageListener);
	}

	/**
	 * Order matters: each item list is loaded before the menu built from it, and SummaryMenu reads
	 * summaryMenuItems in its constructor. The page widget is set up last with the controller from
	 * initScreenSize.
	 */
	private void initViews() {
		setContentView(R.layout.act_read);
		pageWidget = (PageWidget) findViewById(R.id.reading_pagewidget);
		bookmarkFlag = (ImageView) findViewById(R.id.reading_bookmark_flag);
		errorView = findViewById(R.id.reading_error_view);
		addMarkView = findViewById(R.id.reading_add_mark_view);
		pulldownText = (TextView) addMarkView.findViewById(R.id.pulldown_text);
		pulldownImage = (ImageView) addMarkView.findViewById(R.id.pulldown_image);

		selectorMenuItems = Arrays.asList(ColorUtil.getStringArray(R.array.selector_menu));
		this.rollbox = new RollboxController(
				this.pageWidget.createSelectorMenu(selectorMenuItems, this.readerTheme));
		this.rollbox.bindRollboxEvents();
		
		summaryMenuItems = Arrays.asList(ColorUtil.getStringArray(R.array.summary_menu));
		this.summaryMenu = new SummaryMenu();

		toolbar = (ReadToolbar) findViewById(R.id.book_tool_bar);
		toolbar.setListeners(this, this, new ChapterSeekListener());
		toolbar.setReader(readerTheme);
		bookmarkFlag.setOnClickListener(this);

		pageWidget.setup(screenWidth, screenHeight, pageController);
		pageWidget.setPageWidgetListener(new PageWidgetHandler());
	}

	/**
	 * Needs both the book and the views, so it runs after initViews in onCreate and again in
	 * onNewIntent. The page is drawn only when opening succeeds.
	 */
	private void loadPages() {
		Logger.log("updatePageFactory");
		try {
			pageController.open(book);
		} catch (IOException e) {
			Logger.logException(e);
			// the book can't be read: the error view covers the page, and back leaves
			errorView.setVisibility(View.VISIBLE);
			return;
		}
		pageWidget.redraw();
		// the flag and the pull hint follow the page the book opens at
		refreshBookmarkState();
	}

	// ///////////////////////////////////////////
	// visibility
	// ///////////////////////////////////////////

	private void toggleToolbar() {
		// Shows the toolbar when it is not on screen and hides it otherwise; a null toolbar does
		// nothing.
		if (toolbar != null) {
			if (!toolbar.isShown()) {
				showToolbar();
			} else {
				hideToolbar();
			}
		}
	}

	/**
	 * Leaves full screen while the toolbar is up. A single-chapter book shows the reading
	 * percentage; otherwise the seek bar shows the chapter progress, e.g. chapter 5 of 8 gives
	 * (400 + 7) / 8 = 50. With no current chapter the title is empty and the progress is 0.
	 */
	private void showToolbar() {
		setFullScreen(false);
		Chapter chapter = pageController.getCurrentChapter();
		ArrayList<Chapter> chapters = book.getChapters();

		int progress = 0;

		if (book.isSingleChapterBook()) {
			progress = pageController.getProgressPercent();
		} else {
			if (chapter != null && chapters.size() > 0) {
				progress = ((chapter.getChapterId() - 1) * 100 + chapters.size() - 1)
						/ chapters.size();
			}
		}

		boolean bookmarked = pageController.getCurrentMark() != null;

		String title;
		if (chapter != null) {
			title = String.format(getString(R.string.chapter_information),
					chapter.getChapterId(), chapters.size());
		} else {
			title = "";
		}
		toolbar.show(progress, bookmarked, title);
	}

	/**
	 * Also returns to full screen, undoing showToolbar.
	 */
	private void hideToolbar() {
		toolbar.hide();
		setFullScreen(true);
	}

	private void hideToolbarView() {
		toolbar.setVisibility(View.GONE);
	}

	// /////////////////////////////////////////////////////
	// ToolbarListener
	// /////////////////////////////////////////////////////

	@Override
	public void onFontSizeChanged(float size) {
		// Font size changes the page layout, so the refresh pages.
		pageController.changeFontSize(size);
		refreshPage(true);
	}

	@Override
	public void onNightModeChanged(int mode) {
		// Reloads the themed handle images and the pop menu theme before redrawing in the new
		// colours.
		rollbox.initRollboxImages();
		refreshPage(false);
	}

	protected void showToast(String msg) {
		if (toast != null) {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	public void onAutoBrightnessChanged(boolean auto) {
		// The choice is stored in preferences. Automatic resets the window brightness; manual
		// reapplies the brightness kept by StorageUtil.
		if (auto) {
			Preferences.getInstance().setBoolean("autobrightness", true);
			BrightnessUtil.resetBrightness(this);
		} else {
			Preferences.getInstance()
					.setBoolean("autobrightness", false);
			int storedBrightness = StorageUtil.loadBrightness();
			BrightnessUtil.setBrightness(this, storedBrightness);
		}
	}

	@Override
	public void onPageModeChanged(int animtype) {
		pageController.updatePageMode();
		refreshPage(true);
	}

	/**
	 * The null check covers calls before initScreenSize, such as onDestroy after onCreate finished
	 * early.
	 */
	public void setReadingEnabled(boolean enable) {
		if (pageController != null) {
			pageController.setEnabled(enable);
		}
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		BrightnessUtil.setBrightness(this, brightness);
	}

	protected void showToastById(int resId) {
		showToast(getString(resId));
	}

	// /////////////////////////////////////////////////////
	// ActivityResult
	// /////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the catalog result is handled: request code 1 from openCatalog and result code 1.
		// "begin" is read as a long and narrowed to int; a missing value gives -1, and the page is
		// then refreshed without moving.
		if (requestCode == 1 && resultCode == 1) {
			Bundle b = data.getExtras();
			if (null != b) {
				int chapterPos = (int) b.getLong("begin", -1);
				boolean success = true;
				if (chapterPos >= 0) {
					pageController.goToPage(chapterPos);
				} else {
					success = false;
				}
				refreshPage(success);
				// refresh(false) does not tell the listener: the marks left in the catalog may
				// have changed, so the flag is set again here.
				refreshBookmarkState();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// /////////////////////////////////////////////////////
	// onClick
	// /////////////////////////////////////////////////////

	@Override
	public void onClick(View v) {

		// Dispatches by view id. The home button leaves full screen before finishing; the bookmark
		// flag only acts when the page has a mark.
		int id = v.getId();

		if (id == R.id.reading_toolbar_home_btn) {
			setFullScreen(false);
			finish();

		} else if (id == R.id.reading_toolbar_catalog_btn) {
			openCatalog();

		} else if (id == R.id.reading_toolbar_bookmark_btn) {
			toggleBookmark();

		} else if (id == R.id.reading_bookmark_flag) {
			if (mark != null) {
				removeBookmark();
				refreshBookmarkState();
				showToastById(R.string.delete_mark_succ);
			}
		} else if (id == R.id.pre_chapter_btn) {
			goToPreviousChapter();

		} else if (id == R.id.next_chapter_btn) {
			goToNextChapter();
		}
	}

	// /////////////////////////////////////////////////////
	// Activity lifecycle
	// /////////////////////////////////////////////////////

	// ///////////////////////////////////////////
	// onCreate
	// ///////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The UI flags are captured before the first setFullScreen(true) so they hold the state to
		// restore. If no book loads, the activity finishes before any view or controller is set
		// up.
		super.onCreate(savedInstanceState);

		this.originalUiFlags = getWindow().getDecorView().getSystemUiVisibility();
		if (!loadBook(getIntent())) {
			finish();
			return;
		}

		setFullScreen(true);
		initScreenSize();
		initViews();
		loadPages();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key drops an active selection or summary menu and then toggles the reading
		// toolbar; returning false keeps the system options menu from opening.
		if (rollbox != null && rollbox.isShowing()) {
			rollbox.dismissRollbox();
		}
		if (summaryMenu != null && summaryMenu.isMenuShown()) {
			summaryMenu.hideMenu();
		}
		toggleToolbar();
		return false;
	}

	// ///////////////////////////////////////////
	// onDestroy
	// ///////////////////////////////////////////

	@Override
	protected void onDestroy() {
		// Sets the controller back to enabled as this screen goes away, after onNewIntent may have
		// disabled it.
		setReadingEnabled(true);
		super.onDestroy();
	}

	// ///////////////////////////////////////////
	// OnKeyDown
	// ///////////////////////////////////////////

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves when the error view is up, then only clears an active selection, and
		// otherwise closes the summary menu and leaves. Volume keys turn pages and are consumed,
		// so they do not change the volume while reading.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (errorView.isShown()) {
				setFullScreen(false);
				finish();
			} else if (rollbox != null && rollbox.isShowing()) {
				rollbox.dismissRollbox();
			} else {
				if (summaryMenu != null && summaryMenu.isMenuShown()) {
					summaryMenu.hideMenu();
				}
				setFullScreen(false);
				finish();
			}

			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (rollbox != null && rollbox.isShowing()) {
				rollbox.dismissRollbox();
			}
			pageWidget.prevPage();
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (rollbox != null && rollbox.isShowing()) {
				rollbox.dismissRollbox();
			}
			pageWidget.nextPage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// /////////////////////////////////////////////////////
	// onNewIntent
	// /////////////////////////////////////////////////////

	@Override
	protected void onNewIntent(Intent intent) {
		// The controller is disabled before the new book is loaded; if the new intent has no valid
		// book, the activity finishes.
		super.onNewIntent(intent);
		if (book != null) {
			setReadingEnabled(false);
		}
		if (!loadBook(intent)) {
			finish();
			return;
		}
		loadPages();
	}

	// /////////////////////////////////////////////////////
	// onPause
	// /////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		// The position is saved on the calling thread. The book is copied into a final local, so
		// the task saves the book that was open at pause even if the field is replaced later.
		pageController.savePosition();

		// Save the book into the DB asynchronously
		final Book current = book;
		new BaseTask() {
			protected TaskResult saveBook(TaskParams... params) {
				DBService.saveBook(current);
				return null;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return saveBook((TaskParams[]) params);
			}
		}.start();

		super.onPause();
	}

	// /////////////////////////////////////////////////////
	// onStart
	// /////////////////////////////////////////////////////

	@Override
	protected void onStart() {
		// Returns to full screen on coming back from another screen, unless the toolbar is up and
		// needs the bars.
		super.onStart();
		if (toolbar == null || !toolbar.isShown()) {
			setFullScreen(true);
		}
	}

	/**
	 * Moving the bar previews a chapter in the toolbar; releasing it jumps there.
	 */
	public class ChapterSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// When the flag is set the previewed chapter is the one the progress maps to; when it
			// is clear nothing is written, and the flag is set again so later moves preview.
			ArrayList<Chapter> chapters = book.getChapters();
			int num = chapters.size();
			Chapter chapter = pageController.getCurrentChapter();

			if (num > 0) {
				// Map 0..100 onto a chapter index in integers. With 10 chapters, progress 35 gives
				// index 3.
				int index = num * progress / 100;
				// Progress 100 gives index num, one past the end, so it is clamped to the last
				// chapter.
				index = index >= num ? num - 1 : index;
				if (chapterInfoEnabled) {
					chapter = chapters.get(index);
				}
			}

			if (chapter != null && chapterInfoEnabled) {
				toolbar.setSeekInfo(chapter.getTitle());
				String info = String.format(
						getString(R.string.chapter_information),
						chapter.getChapterId(), num);
				toolbar.setChapterTitle(info);
			}

			chapterInfoEnabled = true;
			toolbar.invalidate();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// Single-chapter books jump by percentage, e.g. progress 35 becomes 0.35. Other books
			// jump to the start of the chapter the progress maps to, clamped as in
			// onProgressChanged; the refresh then pages to the new spot.
			hideToolbar();
			float progressRate = seekBar.getProgress() / 100f;

			if (book.isSingleChapterBook()) {
				pageController.gotoPercent(progressRate);
			} else {
				ArrayList<Chapter> chapters = book.getChapters();
				int num = chapters.size();
				Chapter chapter = pageController.getCurrentChapter();

				if (num > 0) {
					int index = num * seekBar.getProgress() / 100;
					index = index >= num ? num - 1 : index;
					chapter = chapters.get(index);
				}

				if (chapter != null) {
					pageController.goToPage((int) chapter.getStartPos());
				}
			}

			refreshPage(true);
			toolbar.invalidate();
		}
	}

	/**
	 * Drives the two selection handles and the copy, share, summary and search menu. The widget
	 * reports long-press selection changes through TouchCallback; dragging a handle goes through
	 * onTouch to the controller, which moves that end of the selection.
	 */
	private class RollboxController implements View.OnTouchListener,
			TouchCallback, SelectorPopMenu.OnItemClickListener {

		private ImageView downView;
		private ImageView upView;

		private final float padding = ColorUtil.getDimension(R.dimen.reading_rollbox_padding);
		private final float width = ColorUtil.getDimension(R.dimen.reading_rollbox_width);
		private final float height = ColorUtil.getDimension(R.dimen.reading_rollbox_height);
		/**
		 * Content rectangle from the theme, read once when this controller is built; handle drags
		 * are clamped to it.
		 */
		private RectF bounds;

		private SelectorPopMenu popMenu;

		public RollboxController(SelectorPopMenu popMenu) {
			this.downView = (ImageView) findViewById(R.id.rollbox_down_view);
			this.upView = (ImageView) findViewById(R.id.rollbox_up_view);
			this.popMenu = popMenu;
			this.bounds = readerTheme.getContentRect();
			initRollboxImages();
		}

		// /////////////////////////////////////////////////////
		// methods
		// /////////////////////////////////////////////////////

		private void dismissRollbox() {
			// Dismissing also clears the selection in the widget.
			if (popMenu != null) {
				popMenu.dismiss();
			}
			pageWidget.clearSelection();
		}

		private void bindRollboxEvents() {
			downView.setOnTouchListener(this);
			upView.setOnTouchListener(this);
			pageWidget.setLongTouchEnable(true);
			pageWidget.setLongTouchListener(this);
			pageWidget.setMenuClickListener(this);
		}

		/**
		 * Does nothing while either end is unset (-1). The upper handle is centred on the first
		 * character and raised by its height less the padding; e.g. width 40 and first x 100 give
		 * x = 100 - 20 - 2 = 78. The lower handle is centred on the right edge of the last
		 * character and starts at its bottom less the padding.
		 */
		private void updateRollboxPosition() {
			
			Selection first = pageController.getSelectionStart();
			Selection last = pageController.getSelectionEnd();
			
			if (-1 == first.getSelection() || -1 == last.getSelection()) {
				return;
			}
			
			// up
			int x = (int) (first.getSelectionX() - width / 2 - 2);
			int y = (int) (first.getSelectionY() - height + padding - 5);
			
			
			AbsoluteLayout.LayoutParams up_params = (AbsoluteLayout.LayoutParams) upView.getLayoutParams();
			if (up_params != null) {
				up_params.x = x;
				up_params.y = y;
				upView.setLayoutParams(up_params);
			}

			// down
			x = (int) (last.getSelectionX() + last.getCharWidth() - width / 2 + 2);
			y = (int) (last.getSelectionY() + last.getCharHeight() - padding);
			
			AbsoluteLayout.LayoutParams down_params = (AbsoluteLayout.LayoutParams) downView.getLayoutParams();
			if (down_params != null) {
				down_params.x = x;
				down_params.y = y;
				downView.setLayoutParams(down_params);
			}
		}

		/**
		 * Prefers the space below the lower handle, then above the upper one, and otherwise
		 * centres the menu. With page height 1000, lower handle bottom 800 and menu height 150,
		 * the 200 free pixels exceed 160, so it shows below at 950.
		 */
		private void adjustRollboxPopup() {
			int pageHeight = pageWidget.getHeight();
			int upY = (int) (upView.getTop() + padding);
			int downY = (int) (downView.getBottom() - padding);
			int popHeight = pageWidget.getPopWindowHeight();
			if (pageHeight - downY > popHeight + 10) {
				pageWidget.showPopMenu(0, downY + popHeight, true);
			} else if (upY > popHeight + 10) {
				pageWidget.showPopMenu(0, upY, false);
			} else {
				pageWidget.showPopMenu(0, (pageHeight + popHeight) / 2, false);
			}
		}

		// /////////////////////////////////////////////////////
		// SelectorPopMenu.OnItemClickListener
		// /////////////////////////////////////////////////////

		@Override
		public void onItemClick(int position, View view) {
			// The selected text is read before dismissRollbox clears the selection. A null result
			// from addSummary means it failed; on success the page is redrawn to show the new
			// summary.
			String text = pageController.getSelectedText();
			if (position < selectorMenuItems.size()) {
				String clickedItem = selectorMenuItems.get(position);
				if (ColorUtil.getString(R.string.text_selector_copy).equals(clickedItem)) {
					copyToClipboard(text);
				} else if (ColorUtil.getString(R.string.text_selector_share).equals(
						clickedItem)) {
					shareText(text);
				} else if (ColorUtil.getString(R.string.text_selector_summary).equals(
						clickedItem)) {
					if (pageController.addSummary() == null) {
						showToastById(R.string.add_summary_failed);
					} else {
						pageWidget.redraw();
						showToastById(R.string.add_summary_succ);
					}
				} else if (ColorUtil.getString(R.string.text_selector_search).equals(
						clickedItem)) {
					searchWeb(text);
				}
			}
			dismissRollbox();
		}

		// /////////////////////////////////////////////////////
		// TouchCallback
		// /////////////////////////////////////////////////////

		@Override
		public void onTouch(MotionEvent e) {
			// Only re-places the menu while both selection ends are set.
			Selection first = pageController.getSelectionStart();
			Selection last = pageController.getSelectionEnd();
			if (first.getSelection() == -1 || last.getSelection() == -1) {
				return;
			}

			adjustRollboxPopup();
		}

		@Override
		public void onSelectionChanged(boolean selected) {
			Selection first = pageController.getSelectionStart();
			Selection last = pageController.getSelectionEnd();
			int visibility = View.GONE;
			// The handles are shown only when selected is true and both ends of the selection
			// are valid. In every other case both handles are hidden.
			if (selected && first.getSelection() != -1 && last.getSelection() != -1) {
				visibility = View.VISIBLE;

				// The handles are moved before being made visible, so they appear at the new ends.
				updateRollboxPosition();
			}
			downView.setVisibility(visibility);
			upView.setVisibility(visibility);
		}

		/**
		 * True while either handle or the menu is on screen; Back, the menu key and the volume
		 * keys use it to close the selection first.
		 */
		public boolean isShowing() {
			return downView.isShown() || upView.isShown()
					|| (popMenu != null && popMenu.isShowing());
		}

		/**
		 * Also runs on a night-mode change so the handles and menu follow the theme.
		 */
		public void initRollboxImages() {
			upView.setImageDrawable(readerTheme.getThemeDrawable(
					ReadActivity.this, R.drawable.rollbox_up));
			downView.setImageDrawable(readerTheme.getThemeDrawable(
					ReadActivity.this, R.drawable.rollbox_down));
			popMenu.applyTheme();
		}

		// /////////////////////////////////////////////////////
		// Touch event
		// /////////////////////////////////////////////////////

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Touch coordinates are clamped to the content bounds so the selection end stays
			// inside the text area. The lower handle passes 1 and the upper one 0 to the
			// controller; after a move the page and the handle positions are redrawn, and on
			// release the menu is placed again.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:

				float x = event.getRawX();
				float y = event.getRawY();

				if (x < bounds.left) {
					x = bounds.left;
				}

				if (x > bounds.right) {
					x = bounds.right;
				}

				if (y < bounds.top) {
					y = bounds.top;
				}

				if (y > bounds.bottom) {
					y = bounds.bottom;
				}

				if (v.getId() == R.id.rollbox_down_view) {
					pageController.onTouch(x, y, 1);
				} else if (v.getId() == R.id.rollbox_up_view) {
					pageController.onTouch(x, y, 0);

				}
				pageWidget.redraw();
				updateRollboxPosition();
				break;
			case MotionEvent.ACTION_UP:
				adjustRollboxPopup();
				break;
			}

			// Returning true for every action, ACTION_DOWN included, keeps the move and up events
			// coming to this listener.
			return true;
		}
	}

	/**
	 * Pop menu for a summary the reader taps. showMenu stores that summary for the item handler
	 * and sets menuShown, which hideMenu clears.
	 */
	private class SummaryMenu implements SelectorPopMenu.OnItemClickListener {

		private SelectorPopMenu popMenu;
		private Summary summary;
		private boolean menuShown;

		public SummaryMenu() {
			this.popMenu = new SelectorPopMenu(ReadActivity.this);
			this.popMenu.bind(
					pageWidget.getRootView(),
					summaryMenuItems,
					readerTheme);
			this.popMenu.setOnItemClickListener(this);
		}

		public void showMenu(HighlightRects selection) {
			if (selection == null) {
				return;
			}

			// A null selection leaves the menu and the stored summary as they were.
			summary = selection.summary;

			int menuHeight = popMenu.getHeight();
			int height = pageWidget.getHeight();
			int upY = (int) selection.top;
			int downY = (int) selection.bottom;
			// Same placement order as adjustRollboxPopup, using the tapped highlight's top and
			// bottom; below the highlight an extra 10 pixels are added to the y passed.
			if (height - downY > menuHeight + 10) {
				popMenu.showWithArrow(0, downY + menuHeight + 10, true);
			} else if (upY > menuHeight + 10) {
				popMenu.showWithArrow(0, upY, false);
			} else {
				popMenu.showWithArrow(0, (height + menuHeight) / 2, false);
			}
			menuShown = true;
		}

		public boolean isMenuShown() {
			return menuShown;
		}

		public void hideMenu() {
			if (popMenu != null) {
				popMenu.dismiss();
			}
			menuShown = false;
		}

		@Override
		public void onItemClick(int position, View view) {
			// Without a stored summary the click only closes the menu.
			if (summary == null) {
				hideMenu();
				return;
			}
			
			String text = summary.getContent();
			
			if (position < summaryMenuItems.size()) {
				String clickedItem = summaryMenuItems.get(position);
				if (ColorUtil.getString(R.string.text_selector_copy).equals(clickedItem)) {
					copyToClipboard(text);
				} else if (ColorUtil.getString(R.string.text_selector_share).equals(
						clickedItem)) {
					shareText(text);
				} else if (ColorUtil.getString(R.string.delete).equals(
					clickedItem)) {
					// Deleting removes the summary through the controller and redraws so its
					// highlight disappears; every path ends with the menu hidden.
					pageController.removeSummary(summary);
					pageWidget.redraw();
				} else if (ColorUtil.getString(R.string.text_selector_search).equals(
						clickedItem)) {
					searchWeb(text);
				}
			}

			hideMenu();
			
		}
	}

	/**
	 * Receives the page widget's events and answers its queries about the toolbar and summary
	 * menu.
	 */
	private class PageWidgetHandler implements PageWidgetListener {

		@Override
		public void onPageTurnStart() {
		}
		
		@Override
		public void onSummaryClick(HighlightRects selection) {
			// A tap on a summary closes an open summary menu or opens it for that summary.
			if (summaryMenu == null) {
				return;
			}
			
			if (summaryMenu.isMenuShown()) {
				summaryMenu.hideMenu();
			} else {
				summaryMenu.showMenu(selection);
			}
		}

		@Override
		public void onPageBoundary(boolean isFirst) {
			showToastById(isFirst ? R.string.first_page_alert
					: R.string.last_page_alert);
		}

		@Override
		public void onPageTurnEnd() {
		}

		@Override
		public boolean isToolbarShown() {
			return toolbar.isShown();
		}

		/**
		 * The bookmark state is refreshed before the toolbar opens so it matches the page on
		 * screen.
		 */
		@Override
		public void onCenterClick() {
			refreshBookmarkState();
			toggleToolbar();
		}

		@Override
		public void onPageChanged() {
			refreshBookmarkState();
		}

		@Override
		public void onPullStart() {
			// The pull hint view is shown at the start of a pull and hidden again in onPullEnd.
			addMarkView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPullReady() {
			// Once the pull is far enough, the text says whether releasing will add or delete,
			// going by the page's current mark, and the arrow turns down.
			mark = pageController.getCurrentMark();
			if (mark != null) {
				bookmarkFlag.setVisibility(View.VISIBLE);
				pulldownText.setText(R.string.pulldown_tv_del_ready);
			} else {
				bookmarkFlag.setVisibility(View.GONE);
				pulldownText.setText(R.string.pulldown_tv_add_ready);
			}
			rotatePulldownDown();
		}

		@Override
		public void onPullCancel() {
			// Puts back the normal text for the page's mark state and turns the arrow up again.
			mark = pageController.getCurrentMark();
			if (mark != null) {
				bookmarkFlag.setVisibility(View.VISIBLE);
				pulldownText.setText(R.string.pulldown_tv_del_normal);
			} else {
				bookmarkFlag.setVisibility(View.GONE);
				pulldownText.setText(R.string.pulldown_tv_add_normal);
			}
			rotatePulldownUp();
		}

		@Override
		public void onPullRelease() {
			// Releasing a ready pull adds or removes the bookmark as the text announced.
			toggleBookmark();
		}

		@Override
		public void onPullEnd() {
			addMarkView.setVisibility(View.GONE);
		}

		@Override
		public boolean isSummaryMenuShown() {
			return summaryMenu.isMenuShown();
		}
	}
}
