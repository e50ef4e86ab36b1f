/*
 * Hosts a three-tab screen for one book, switching between a chapter list, a mark list and a
 * summary list through a radio group, and can hand a reading position back to the caller when it
 * closes. onCreate first publishes the static fragmentManager, then loads the book from the
 * "bookid" intent extra, then builds the views. Checking the first tab fires onCheckedChanged,
 * which places the first fragment through that static manager, so this order matters. Fragments
 * reach back through getBook, exitWithPosition and the two clear-on-exit setters.
 */
package com.talsavia.book.readpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.common.BaseActivity;

public class BookTagActivity extends BaseActivity implements OnCheckedChangeListener {
    /**
     * Static so fragments can switch tabs via showFragment; it holds the manager of the most
     * recently created instance until that instance is destroyed.
     */
    public static FragmentManager fragmentManager;
    protected Context context;
    protected LinearLayout pager;
    private RadioGroup tagRadioGroup;
    private RadioButton[] tagRadioButtons;
    private TextView bookNameView;
    private TextView authorView;
    private ImageView goButton;
    private Book book;
    private View catalogLayout;
    /**
     * When set, exitWithPosition clears all of the book's marks, or all of its summaries, before
     * finishing.
     */
    private boolean clearMarksOnExit;
    private boolean clearSummariesOnExit = false;
    // 标签的页数
    private final int tabCount = 3;
    LazyFragment chapterFragment, markFragment, summaryFragment;

    public static void showFragment(LazyFragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * With initialization true the transaction stays off the back stack. showFragment always
     * passes false, so each tab switch is added to it, and onKeyDown exits on back instead of
     * popping these entries. This needs fragmentManager to be non-null, which holds between an
     * instance's onCreate and onDestroy.
     */
    private static void replaceFragment(LazyFragment fragment, boolean initialization) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.pager, fragment);
        if (!initialization) {
            ft.addToBackStack(null);
        }
        ft.commit();

    }

    private void readBookId() {
        Intent intent = getIntent();
        // A missing extra gives -1, which is passed to BookManager unchanged; setupBookInfo checks
        // for a null book.
        int bookId = intent.getIntExtra("bookid", -1);
        this.book = BookManager.getInstance().getWholeBook(bookId);
    }

    private void initViews() {
        this.pager = (LinearLayout) findViewById(R.id.pager);
        catalogLayout = findViewById(R.id.catalog_tag_layout);

        goButton = (ImageView) findViewById(R.id.go_btn);
        bookNameView = (TextView) findViewById(R.id.book_name);
        authorView = (TextView) findViewById(R.id.book_author);

        this.tagRadioGroup = (RadioGroup) findViewById(R.id.book_tag_radio);
        tagRadioButtons = new RadioButton[this.tabCount];
        for (int i = 0; i < this.tabCount; ++i) {
            // Buttons are found by the tags radio_button0 to radio_button2, and the array index is
            // the tab order that onCheckedChanged compares against.
            tagRadioButtons[i] = (RadioButton) tagRadioGroup.findViewWithTag("radio_button" + i);
            tagRadioButtons[i].setOnCheckedChangeListener(this);
        }
        // Checking the first tab here triggers onCheckedChanged, so the chapter list appears
        // without any tap.
        tagRadioButtons[0].setChecked(true);
        // This runs after the array is filled, because applyTheme colours each button in it.
        this.applyTheme();
    }

    private void setupBookInfo() {
        if (this.book != null) {
            this.bookNameView.setText(book.getTitle());
            this.authorView.setText(book.getAuthor());
        }
        this.goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BookTagActivity.this.exitWithPosition(-1);
            }
        });

    }

    private void applyTheme() {
        PageLayout layout = PageLayout.getInstanceFromContext(this);
        int backgroundColor = layout.getThemeColor(this, R.color.book_tag_mark_bg);
        this.catalogLayout.setBackgroundColor(backgroundColor);
        this.bookNameView.setTextColor(layout.getThemeColor(this, R.color.book_tag_title_color));
        this.authorView.setTextColor(layout.getThemeColor(this, R.color.book_tag_author_color));
        for (int i = 0; i < this.tabCount; i++) {
            this.tagRadioButtons[i].setTextColor(layout.getThemeColorStateList(this,
                    R.drawable.selector_book_tag_radio_font_color));
        }
    }

    public Book getBook() {
        return this.book;
    }

    /**
     * A negative position means no chapter was chosen and leaves "begin" out of the result. The
     * back key and the go button pass -1, and a chapter click passes that chapter's start
     * position. The result code is always 1.
     */
    public void exitWithPosition(final long position) {

        Bundle bundle = new Bundle();
        if (position >= 0) {
            bundle.putLong("begin", position);
        }
        if (this.clearMarksOnExit) {
            this.book.clearAllMarks();
        }
        if (clearSummariesOnExit) {
            book.clearAllSummaries();
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(1, intent);
        this.finish();
        overridePendingTransition(0, R.anim.push_left_out);
    }

    public void setClearMarksOnExit(boolean clear) {
        this.clearMarksOnExit = clear;
    }

    public void setClearSummariesOnExit(boolean clearSummariesOnExit) {
        this.clearSummariesOnExit = clearSummariesOnExit;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips the unchecked callback from the previously selected button. Each fragment is
        // created on first use, and the same instance is reused on later switches.
        if (isChecked) {
            LazyFragment fragment = null;
            if (buttonView == this.tagRadioButtons[0]) {
                if (chapterFragment == null) {
                    chapterFragment = new ChapterListFragment();
                }
                fragment = chapterFragment;
            } else if (buttonView == this.tagRadioButtons[1]) {
                if (markFragment == null) {
                    markFragment = new MarkFragment();
                }
                fragment = markFragment;
            } else if (buttonView == this.tagRadioButtons[2]) {
                if (summaryFragment == null) {
                    summaryFragment = new SummaryFragment();
                }
                fragment = summaryFragment;
            } else {
                return;
            }
            showFragment(fragment);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        this.setContentView(R.layout.act_book_tag);
        fragmentManager = getSupportFragmentManager();
        this.readBookId();
        this.initViews();
        this.setupBookInfo();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points at this instance's manager, so
        // the manager of a newer instance is kept.
        if (fragmentManager == getSupportFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the activity finishes with a result instead of popping tab
        // transactions.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitWithPosition(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.book != null) {
            outState.putSerializable("book", this.book);
        }
        super.onSaveInstanceState(outState);
    }
}
