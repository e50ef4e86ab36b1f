/*
 * Feeds a list of Mark objects to an Android list view, one row per mark showing its chapter
 * title, time and content. getView reuses a recycled row only when it carries a ViewHolder tag.
 * Otherwise createItemView inflates a new row, caches its three text views in the tag and styles
 * it from the PageLayout read mode and theme colors. After that, getView only refreshes the texts.
 */
package com.talsavia.book.readpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Mark;
import com.talsavia.book.reader.PageLayout;

import java.util.List;

public class BookMarkAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setMarks is called; getCount and getItem then report an empty list.
     */
    private List<Mark> marks;

    public BookMarkAdapter(Context context) {
        this.context = context;
    }

    public List<Mark> getMarks() {
        return marks;
    }

    public void setMarks(List<Mark> marks) {
        this.marks = marks;
    }

    /**
     * Empties the very list object given to setMarks, so setMarks must first have been called with
     * a non-null list.
     */
    public void clear() {
        this.marks.clear();
    }

    /**
     * Background and colors are fixed here when the row is created, so a recycled row keeps the
     * read mode it was built under.
     */
    protected View createItemView() {
        View view = LayoutInflater.from(context).inflate(R.layout.vw_bookmark_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chapterTitleView = (TextView)view.findViewById(R.id.chapter_title);
        viewHolder.timeView = (TextView)view.findViewById(R.id.time);
        viewHolder.contentView = (TextView)view.findViewById(R.id.markcontent);

        // The tag lets getView find the cached text views without searching the row again.
        view.setTag(viewHolder);

        PageLayout pageLayout = PageLayout.getInstanceFromContext(context);
        // read mode 1 is night mode
        if(1 == pageLayout.getReadMode()){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg_night));
        }else{
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg));
        }
        int chapterColor = pageLayout.getThemeColor(context, R.color.book_mark_chapter_color);
        viewHolder.chapterTitleView.setTextColor(chapterColor);
        viewHolder.timeView.setTextColor(chapterColor);

        int fontColor = pageLayout.getThemeColor(context, R.color.book_mark_font_color);
        viewHolder.contentView.setTextColor(fontColor);

        return view;
    }

    @Override
    public int getCount() {
        return marks != null ? marks.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return marks != null ? marks.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it stays with the row slot rather than with the mark
        // when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView != null && convertView.getTag() != null ? convertView : createItemView();
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // Unlike getCount, this does not check for a null list; it relies on being asked only for
        // positions below getCount.
        Mark mark = marks.get(i);

        viewHolder.chapterTitleView.setText(mark.getChapterTitle());
        viewHolder.timeView.setText(mark.getTime());
        viewHolder.contentView.setText(mark.getContent());

        return view;
    }

    protected class ViewHolder {
        public TextView chapterTitleView;
        public TextView timeView;
        public TextView contentView;
    }

}
