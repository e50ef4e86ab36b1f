/*
 * Shows the book's chapters in an expandable list split into groups of 100, opens the group
 * holding the current chapter, and keeps a pinned header bar in sync with the group at the top
 * while scrolling. onViewCreated reads the current index from the host activity's intent, binds
 * views and theme, creates the adapter and loads the chapters, then registers listeners. Chapters
 * come from the book, or from DBService when the book has none. Tapping a chapter returns its
 * start position through BookTagActivity.exitWithPosition, and tapping the header bar expands or
 * collapses the current group.
 */
package com.talsavia.book.readpage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.readpage.adapter.ChapterListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChapterListFragment extends LazyFragment
        implements OnClickListener, OnScrollListener, ExpandableListView.OnChildClickListener {
    private ExpandableListView chapterList;
    private View contentView;
    private LinearLayout topBar;
    private TextView groupTitle;
    private ImageView groupIcon;
    private ImageView groupDivider;
    /**
     * This is the group shown in the pinned header, and it stays -1 until showChapters or onScroll
     * sets it.
     */
    private int currentGroup = -1;
    /**
     * Height of a group row, taken in onScroll when a group row is at the top. It stays 0 until
     * then, and while it is 0 the header is not slid.
     */
    private int itemHeight;
    private ChapterListAdapter adapter;
    private Book book;
    private List<String> groupTitles = new ArrayList<>();
    private List<List<Chapter>> groupChapters = new ArrayList<>();
    private String groupFormat = "";
    private int currentChapterIndex = -1;
    private int titleColor;

    /**
     * Updates the pinned header for one group: the title comes from the adapter, the divider is
     * shown, and the arrow icon follows the expanded state.
     */
    private void updateGroupHeader(int groupPosition) {
        this.groupTitle.setText(this.adapter.getGroup(groupPosition) + "");
        this.groupDivider.setVisibility(View.VISIBLE);
        this.groupTitle.setTextColor(titleColor);
        if (this.chapterList.isGroupExpanded(groupPosition)) {
            this.groupIcon.setImageResource(R.drawable.expand_y_normal);
        } else {
            this.groupIcon.setImageResource(R.drawable.expand_n_normal);
        }
    }

    /**
     * Rebuilds the groups, then jumps to the current chapter. With no current index (-1) the first
     * group opens and the child index ends at -1, because -1 / 100 is 0 and -1 - 0 - 3 = -4.
     */
    private void showChapters(ArrayList<Chapter> chapters) {
        buildGroups(chapters);
        this.adapter.setCurrentPosition(this.currentChapterIndex);
        // Group of the chapter's index in the list (as the adapter marks it): 249 gives group 2,
        // 200 gives group 2.
        int groupPosition = this.currentChapterIndex / 100;
        if (groupPosition < 0) {
            groupPosition = 0;
        }
        // Offset inside the group, shifted back 3 rows so the current chapter isn't at the very
        // top; e.g. 249 - 200 - 3 = 46. Below 0 it becomes -1.
        int childPosition = this.currentChapterIndex - (groupPosition * 100) - 3;
        if (childPosition < 0) {
            childPosition = -1;
        }
        this.chapterList.expandGroup(groupPosition);
        this.chapterList.setSelected(true);
        this.chapterList.setSelectedGroup(groupPosition);
        this.chapterList.setSelectedChild(groupPosition, childPosition, true);
        this.adapter.notifyDataSetChanged();
        this.currentGroup = groupPosition;
        updateGroupHeader(groupPosition);
    }

    // chapters are split into groups of 100
    private void buildGroups(ArrayList<Chapter> chapters) {
        // Null or empty input leaves the previous groups and the adapter untouched.
        if ((chapters != null) && (chapters.size() > 0)) {
            this.groupTitles.clear();
            this.groupChapters.clear();
            // Fewer than 100 chapters give one group, titled from 1 to the count. Exactly 100
            // takes the other branch and forms one full group.
            if (chapters.size() < 100) {
                this.groupTitles.add(String.format(this.groupFormat, 1, chapters.size()));
                this.groupChapters.add(chapters);
            } else {
                int size = chapters.size();
                // The group count rounds up: 250 chapters give 3 groups. The first two are full
                // (1-100 and 101-200), and the third holds 201-250.
                int count = size / 100;
                if (size % 100 != 0) {
                    count++;
                }
                int i = 0;
                while (i < count) {
                    List<Chapter> list;
                    int first = i * 100 + 1;
                    // A group is full when its 100th chapter, at index i*100+99, exists; otherwise
                    // it is the trailing partial group.
                    if (i * 100 + 100 - 1 < chapters.size()) {
                        list = chapters.subList(i * 100, i * 100 + 100);
                        String buf;
                        // Only the first group (first = 1) has first below 100, so its start is
                        // shown as "001".
                        if (first < 100) {
                            buf = "00" + first;
                        } else {
                            buf = String.valueOf(first);
                        }
                        this.groupTitles.add(String.format(this.groupFormat, buf, (i + 1) * 100));
                    } else {
                        // subList returns views backed by the chapters list, so the groups share
                        // its elements and do not copy them.
                        list = chapters.subList(first - 1, chapters.size());
                        int last = chapters.size() > first ? chapters.size() : first;
                        this.groupTitles.add(String.format(this.groupFormat, first, last));
                    }
                    this.groupChapters.add(list);
                    i++;
                }
            }
            this.adapter.setGroups(this.groupTitles);
            this.adapter.setChapters(this.groupChapters);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chapter, container, false);
    }

    /**
     * Reads the current chapter index from the activity's intent extra "curpos", which is -1 when
     * absent.
     */
    private void readArguments() {
        Intent intent = getActivity().getIntent();
        this.currentChapterIndex = intent.getIntExtra("curpos", -1);
    }

    private void initViews() {
        View view = getView();
        // This is only valid from onViewCreated onward, since getView is null before onCreateView
        // returns.
        if (view == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        this.groupFormat = getString(R.string.book_dir_group_tag);
        this.contentView = view.findViewById(R.id.total_layout);
        this.chapterList = (ExpandableListView) view.findViewById(R.id.lv_chapter);
        this.topBar = (LinearLayout) view.findViewById(R.id.lv_chapter_top);
        this.groupTitle = (TextView) this.topBar.findViewById(R.id.chapter_group);
        this.groupIcon = (ImageView) this.topBar.findViewById(R.id.chapter_group_icon);
        this.groupDivider = (ImageView) this.topBar.findViewById(R.id.chapter_group_divider);
        applyTheme();
    }

    private void applyTheme() {
        PageLayout layout = PageLayout.getInstanceFromContext(getActivity());
        int backColor = layout.getThemeColor(getActivity(), R.color.book_tag_mark_bg);
        this.contentView.setBackgroundColor(backColor);
        this.chapterList.setBackgroundColor(backColor);
        this.topBar.setBackgroundColor(backColor);
        Drawable childDivider = layout.getThemeDrawable(getActivity(), R.drawable.divider_line);
        this.chapterList.setDivider(childDivider);
        this.chapterList.setChildDivider(childDivider);
        // Read mode 1 uses the night divider image for the header, and any other value uses the
        // normal one.
        if (1 == layout.getReadMode()) {
            this.groupDivider.setImageResource(R.drawable.divider_line_night);
        } else {
            this.groupDivider.setImageResource(R.drawable.divider_line);
        }
        this.groupIcon.setImageDrawable(layout.getThemeDrawable(getActivity(), R.drawable.expand_y_normal));
        this.titleColor = layout.getThemeColor(getActivity(), R.color.book_chapter_title_font_color);
    }

    private void bindListeners() {
        this.chapterList.setOnScrollListener(this);
        this.chapterList.setOnChildClickListener(this);
        this.chapterList.setSmoothScrollbarEnabled(true);
        this.topBar.setOnClickListener(this);
    }

    private void setupAdapter() {
        this.adapter = new ChapterListAdapter(getActivity());
        this.chapterList.setAdapter(this.adapter);
        loadChapters();
    }

    /**
     * Chapters are fetched from DBService only when the book has none, and are stored on the book
     * only when the query returns some. A null book skips both loading and showing.
     */
    private void loadChapters() {
        if (this.book == null) {
            return;
        }
        if ((this.book.getChapters() == null) || (this.book.getChapters().isEmpty())) {
            ArrayList<Chapter> chapters = DBService.getAllChapter(this.book);
            if ((chapters != null) && (!chapters.isEmpty())) {
                this.book.setChapters(chapters);
            }
        }
        showChapters(this.book.getChapters());
    }

    public void onClick(View v) {
        if (v == this.topBar) {
            // Toggles whichever group the header currently shows, as last set by showChapters or
            // onScroll.
            if (this.chapterList.isGroupExpanded(this.currentGroup)) {
                this.chapterList.collapseGroup(this.currentGroup);
            } else {
                this.chapterList.expandGroup(this.currentGroup);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be BookTagActivity. The book is taken here, before
        // onViewCreated loads chapters from it.
        BookTagActivity activity = (BookTagActivity) getActivity();
        this.book = activity.getBook();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        readArguments();
        initViews();
        setupAdapter();
        bindListeners();
        // super runs last, so LazyFragment's pending load and its flag reset happen after this
        // fragment's views are ready.
        super.onViewCreated(view, savedInstanceState);
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The tapped chapter's start position is passed back, and returning true marks the click
        // as handled.
        Chapter chapter = (Chapter) this.adapter.getChild(groupPosition, childPosition);
        long position = chapter.getStartPos();
        if ((getActivity() instanceof BookTagActivity)) {
            ((BookTagActivity) getActivity()).exitWithPosition(position);
        }
        return true;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // keeps the pinned group header in sync with the group at the top of the list
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // pointToPosition(0, 0) finds the flat position of the row at the top edge. When it
        // returns -1 because no row is there, the update is skipped.
        int topPosition = view.pointToPosition(0, 0);
        if (topPosition == -1) {
            return;
        }
        long topPackedPos = this.chapterList.getExpandableListPosition(topPosition);
        int firstVisibleChild = ExpandableListView.getPackedPositionChild(topPackedPos);
        int groupPos = ExpandableListView.getPackedPositionGroup(topPackedPos);
        // When a group row is at the top (child -1), that row is itself visible, so the header is
        // hidden and the row's height is recorded for the slide below.
        if (firstVisibleChild == -1) {
            View groupRow = this.chapterList.getChildAt(topPosition - this.chapterList.getFirstVisiblePosition());
            this.itemHeight = groupRow.getHeight();

            this.topBar.setVisibility(View.GONE);
        }
        if (groupPos != -1) {
            // An expanded group gets the header shown with its title, while a collapsed group
            // leaves the earlier visibility.
            if (this.chapterList.isGroupExpanded(groupPos)) {
                updateGroupHeader(groupPos);
                this.topBar.setVisibility(View.VISIBLE);
            }
        } else {
            this.topBar.setVisibility(View.GONE);
        }


        if (this.itemHeight == 0) {
            return;
        }
        if (groupPos != this.currentGroup) {
            // On a group change, the header's first child is passed as the convert view, so the
            // adapter rebinds it for the new group.
            this.adapter.getGroupView(groupPos, this.chapterList.isGroupExpanded(groupPos), this.topBar.getChildAt(0), null);
            this.currentGroup = groupPos;
        }
        if (this.currentGroup == -1) {
            return;
        }
        // Slides the header up as the next group's row approaches. With itemHeight 60 and that
        // row's top at 40, topMargin becomes -(60 - 40) = -20. While the row at itemHeight is
        // still in the current group, distanceToTop stays itemHeight and the margin is 0.
        int distanceToTop = this.itemHeight;
        int nextPosition = this.chapterList.pointToPosition(0, this.itemHeight);
        if (nextPosition != -1) {
            long nextPackedPos = this.chapterList.getExpandableListPosition(nextPosition);
            int nextGroup = ExpandableListView.getPackedPositionGroup(nextPackedPos);
            if (nextGroup != this.currentGroup) {
                View nextRow = this.chapterList.getChildAt(nextPosition - this.chapterList.getFirstVisiblePosition());
                distanceToTop = nextRow.getTop();
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) this.topBar.getLayoutParams();
            layoutParams.topMargin = (-(this.itemHeight - distanceToTop));
            this.topBar.setLayoutParams(layoutParams);
        }
    }

    public void loadData() {
    }
}
