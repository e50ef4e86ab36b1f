/*
 * Shows the bookmarks of the book held by the hosting BookTagActivity in a themed list, jumps back
 * to a mark's position on tap, and deletes one mark or all of them from a long press or the
 * options menu. onCreate takes the book from the activity, then onViewCreated finds the views,
 * themes them and binds a BookMarkAdapter filled from book.getMarks(). loadData binds the adapter
 * once more at most, guarded by the loaded flag. Each deletion updates the in-memory lists and the
 * empty view on the UI thread first, then removes the rows from the database in a BaseTask. A long
 * press stores the mark in selectedMark, which the menu's delete action reads later.
 */
package com.talsavia.book.readpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.model.Mark;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.readpage.adapter.BookMarkAdapter;
import com.talsavia.book.task.BaseTask;
import com.talsavia.book.task.TaskParams;
import com.talsavia.book.task.TaskResult;
import com.talsavia.book.util.ColorUtil;

import java.util.Arrays;
import java.util.List;

public class MarkFragment extends LazyFragment implements OnItemClickListener, OnItemLongClickListener {

	private Book book;
	private Mark selectedMark;

	private ListView listView;
	private BookMarkAdapter markAdapter;
	
	private View emptyView;
	private TextView emptyText;

	private boolean loaded;
	
	private void initViews() {
		View view = getView();
		if(view == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		
		listView = (ListView) view.findViewById(R.id.lv_mark);
		emptyView = view.findViewById(R.id.has_not_mark_view);
		emptyText = (TextView) emptyView.findViewById(R.id.has_not_mark_text);
		
		this.applyTheme();
	}

	private void applyTheme() {
		PageLayout pageLayout = PageLayout.getInstanceFromContext(getActivity());
		
		int bgColor = pageLayout.getThemeColor(getActivity(), R.color.book_tag_mark_bg);
		this.listView.setBackgroundColor(bgColor);
		
		Drawable drawableSplit = pageLayout.getThemeDrawable(getActivity(), R.drawable.divider_line);
		this.listView.setDivider(drawableSplit);
		
		this.emptyView.setBackgroundColor(bgColor);
		
		int fontColor = pageLayout.getThemeColor(getActivity(), R.color.has_not_mark_font_color);
		this.emptyText.setTextColor(fontColor);
	}

	private void setupAdapter() {
		markAdapter = new BookMarkAdapter(getActivity());
		listView.setAdapter(markAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		updateEmptyState();
	}

	private void updateEmptyState() {
		if (book == null) return;
		if (book.getMarks().isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		markAdapter.setMarks(book.getMarks());
		markAdapter.notifyDataSetChanged();
	}

	private void showClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.clear_all_mark);
		builder.setMessage(R.string.clear_all_mark_tip);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				markAdapter.clear();
				markAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				((BookTagActivity)getActivity()).setClearMarksOnExit(true);
				
				new BaseTask() {
					protected TaskResult doInBackground(TaskParams... params) {
						DBService.deleteAllMark(book);
						return null;
					}
				}.start();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, null);
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		
		try {
			dialog.show();
		} catch(Exception e) {
		}
	}

	private void showItemMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ColorUtil.getString(R.string.book_tag_function));
		
		String[] arrayFunction = ColorUtil.getStringArray(R.array.book_tag_functions);
		List<String> funcList = Arrays.asList(arrayFunction);
		
		ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.vw_common_list_dialog_item, R.id.common_list_dialog_item_tv, funcList);
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				if (which == 0) {
					final Mark mark = selectedMark;
					book.getMarks().remove(selectedMark);
					markAdapter.getMarks().remove(selectedMark);
					markAdapter.notifyDataSetChanged();
					
					if (markAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					
					new BaseTask() {
						@Override
						protected TaskResult doInBackground(TaskParams... params) {
							DBService.deleteMark(mark);
							return null;
						}
					}.start();
				}
			}
		});

		Dialog dialog = builder.create();
		
		dialog.setCanceledOnTouchOutside(false);
		
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void loadData() {
		if (this.isViewDestroyed()) {
			return;
		}
		
		if(!this.loaded) {
			setupAdapter();
			this.loaded = true;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = ((BookTagActivity)getActivity()).getBook();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mark, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0 && (position < markAdapter.getCount())) {
			long markBegin = ((Mark) markAdapter.getItem(position)).getBegin();
			if (getActivity() instanceof BookTagActivity) {
				((BookTagActivity) getActivity()).exitWithPosition(markBegin);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedMark = (Mark) markAdapter.getItem(position);
		showItemMenu();
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initViews();
		setupAdapter();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, 1, 0, getString(R.string.clear_all_mark)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			if (markAdapter != null && markAdapter.getCount() > 0) {
				showClearAllDialog();
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_mark), Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
	
}
