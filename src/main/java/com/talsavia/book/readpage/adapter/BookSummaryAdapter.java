/*
 * Binds a list of Summary objects to list rows the same way the bookmark list does, reusing the
 * bookmark row layout, its view ids and its bookmark color resources for title, time and content.
 * createItemView inflates and themes each row once and caches its text views in a ViewHolder tag.
 * getView afterwards only rewrites the three texts of a reused or new row.
 */
package com.talsavia.book.readpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.model.Summary;
import com.talsavia.book.reader.PageLayout;

import java.util.List;

public class BookSummaryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference as given to setSummaries; while null, getCount and getItem treat the list
     * as empty.
     */
    private List<Summary> summaries;

    public BookSummaryAdapter(Context context) {
        this.context = context;
    }

    public List<Summary> getSummaries() {
        return summaries;
    }

    public void setSummaries(List<Summary> summaries) {
        this.summaries = summaries;
    }

    /**
     * Clears the caller's own list object, so setSummaries must have been given a non-null list
     * first.
     */
    public void clear() {
        this.summaries.clear();
    }

    /**
     * Styling happens only here, so a row reused after the read mode changes keeps its old
     * background and colors.
     */
    protected View createItemView() {
        View view = LayoutInflater.from(context).inflate(R.layout.vw_bookmark_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chapterTitleView = (TextView)view.findViewById(R.id.chapter_title);
        viewHolder.timeView = (TextView)view.findViewById(R.id.time);
        viewHolder.contentView = (TextView)view.findViewById(R.id.markcontent);

        view.setTag(viewHolder);

        // The day or night background and both text colors come from the PageLayout obtained for
        // this context.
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
        return summaries != null ? summaries.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return summaries != null ? summaries.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as id, so an id does not stay attached to a summary if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A convertView without a tag is not reused, and a fresh row is built instead.
        View view = convertView != null && convertView.getTag() != null ? convertView : createItemView();
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        Summary summary = summaries.get(i);

        viewHolder.chapterTitleView.setText(summary.getChapterTitle());
        viewHolder.timeView.setText(summary.getTime());
        viewHolder.contentView.setText(summary.getContent());

        return view;
    }

    protected class ViewHolder {
        public TextView chapterTitleView;
        public TextView timeView;
        public TextView contentView;
    }

}
