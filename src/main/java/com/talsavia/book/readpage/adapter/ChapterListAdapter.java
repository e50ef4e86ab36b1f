/*
 * Backs a two-level expandable chapter list in which groups holds the group titles and chapters
 * holds the child lists in parallel, so chapters.get(g) holds the chapters of group g.
 * createGroupView and createChildView inflate rows and give them a background and base colors
 * once. getGroupView and getChildView then reset text, colors, icons and margins on every bind
 * because rows are recycled. The source string chooses between fixed catalog colors and colors
 * themed by the PageLayout read mode. currentPosition, in the same group*100+child encoding as
 * getChildId, marks the single chapter drawn highlighted with a side marker.
 */
package com.talsavia.book.readpage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.util.ColorUtil;
import com.talsavia.book.util.DimenUtil;
import com.talsavia.book.model.Chapter;
import com.talsavia.book.reader.PageLayout;

import java.util.List;

public class ChapterListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groups;
	private List<List<Chapter>> chapters;
	/**
	 * Encoded as childPosition + groupPosition * 100; the initial -1 matches no row because
	 * encoded values are never negative.
	 */
	private int currentPosition = -1;
	/**
	 * Only the exact value "book_catalog_activity" selects the fixed catalog styling; the initial
	 * empty string falls through to the themed styling.
	 */
	private String source = "";
	/**
	 * Pixel bounds of the current-chapter marker, converted once from 42.67dp tall by 2dp wide
	 * when the adapter is built.
	 */
	private final int iconHeight = DimenUtil.dpToPx(42.67f);
	private final int iconWidth = DimenUtil.dpToPx(2);

	public ChapterListAdapter(Context context){
		this.context = context;
	}

	private View createGroupView(){
		View view = LayoutInflater.from(context).inflate(R.layout.vw_chapter_group, null);
		GroupViewHolder viewHolder = new GroupViewHolder();
		viewHolder.titleView = (TextView)view.findViewById(R.id.chapter_group);
		viewHolder.iconView = (ImageView)view.findViewById(R.id.chapter_group_icon);
        PageLayout pageLayout = PageLayout.getInstanceFromContext(context);
        // The catalog screen ignores the read mode and uses the day background with plain resource
        // colors.
        if(source.equals("book_catalog_activity")){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_chapter_title_font_color));
        }else {
            // read mode 1 is night mode
            if(1 == pageLayout.getReadMode()){
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg_night));
            }else{
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg));
            }
            viewHolder.titleView.setTextColor(pageLayout.getThemeColor(context, R.color.book_chapter_title_font_color));
        }
		view.setTag(viewHolder);
		return view;
	}
	
	private View createChildView(){
		View view = LayoutInflater.from(context).inflate(R.layout.vw_chapter_item, null);
		ChildViewHolder viewHolder = new ChildViewHolder();
		viewHolder.titleView = (TextView)view.findViewById(R.id.chapter);
        PageLayout pageLayout = PageLayout.getInstanceFromContext(context);
        if(source.equals("book_catalog_activity")){
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_chapter_info_font_color));
        }else {
            if(1 == pageLayout.getReadMode()){
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg_night));
            }else{
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_mark_list_item_bg));
            }
            viewHolder.titleView.setTextColor(pageLayout.getThemeColor(context, R.color.book_chapter_info_font_color));
        }
		view.setTag(viewHolder);
		return view;
	}
	
	public void setCurrentPosition(int position){
		this.currentPosition = position;
	}
	
	public void setGroups(List<String> groups){
		this.groups = groups;
	}
	
	public void setChapters(List<List<Chapter>> chapters){
		this.chapters = chapters;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.chapters != null ? this.chapters.get(groupPosition).get(childPosition) : null;
	}

	// the id combines group and child position
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 5 gives 205. The value stays distinct only while every group has
		// fewer than 100 children.
		return childPosition + groupPosition * 100;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null && convertView.getTag() != null ? convertView : createChildView();
		ChildViewHolder viewHolder = (ChildViewHolder) view.getTag();

		Chapter chapter = this.chapters.get(groupPosition).get(childPosition);
        RelativeLayout.LayoutParams layoutParams;
		// Uses the same encoding as getChildId, so setCurrentPosition must be given
		// group*100+child, for example 205 for group 2, child 5.
		if(currentPosition == (childPosition + groupPosition * 100)){
			viewHolder.titleView.setTextColor(ColorUtil.getColor(R.color.current_chapter_color));
			Drawable drawable = this.context.getResources().getDrawable(R.drawable.current_chapter_mark_normal);
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set
			// explicitly to the marker size.
			drawable.setBounds(0, 0, this.iconWidth, this.iconHeight);
			viewHolder.titleView.setCompoundDrawables(drawable, null, null, null);
            // The cast assumes the title view sits in a RelativeLayout; the highlighted row drops
            // the left margin so the marker takes that space.
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
		}else{
            if(source.equals("book_catalog_activity")){
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_chapter_info_font_color));
            }else {
                viewHolder.titleView.setTextColor(PageLayout.getInstanceFromContext(context).getThemeColor(context, R.color.book_chapter_info_font_color));
            }
			// Both branches reset color, drawable and margin, because a recycled row may still
			// show the marker from an earlier bind.
			viewHolder.titleView.setCompoundDrawables(null, null, null, null);
            layoutParams = (RelativeLayout.LayoutParams) viewHolder.titleView.getLayoutParams();
            // Plain 18 pixels, not converted from dp like the marker size.
            layoutParams.setMargins(18, 0, 0, 0);
		}
        // Reapplying the params makes the changed margin take effect on a reused view.
        viewHolder.titleView.setLayoutParams(layoutParams);
		viewHolder.titleView.setText(chapter.getTitle().trim());
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires chapters to hold an entry for every group index below getGroupCount.
		return (this.chapters != null) ? this.chapters.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (this.groups != null) ? this.groups.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return (this.groups != null) ? this.groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = (convertView == null || convertView.getTag() == null) ? createGroupView() : convertView;
		GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();

		String group = this.groups.get(groupPosition);
		viewHolder.titleView.setText(group.trim());
		// The arrow icon is reset on every bind so that it follows the group's current expanded
		// state.
		viewHolder.iconView.setImageResource(isExpanded ? R.drawable.expand_y_normal : R.drawable.expand_n_normal);

        if(source.equals("book_catalog_activity")){
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_chapter_title_font_color));
        }else {
            viewHolder.titleView.setTextColor(PageLayout.getInstanceFromContext(context).getThemeColor(context, R.color.book_chapter_title_font_color));
        }
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come straight from positions, so they stay stable only while the groups and chapters
		// lists keep their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupViewHolder{
		public TextView titleView;
		public ImageView iconView;
	}
	
	private class ChildViewHolder{
		public TextView titleView;
	}
	
}
