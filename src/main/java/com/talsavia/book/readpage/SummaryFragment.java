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
import com.talsavia.book.model.Summary;
import com.talsavia.book.model.db.DBService;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.readpage.adapter.BookSummaryAdapter;
import com.talsavia.book.task.BaseTask;
import com.talsavia.book.task.TaskParams;
import com.talsavia.book.task.TaskResult;
import com.talsavia.book.util.ColorUtil;

import java.util.Arrays;
import java.util.List;

public class SummaryFragment extends LazyFragment implements OnItemClickListener, OnItemLongClickListener {

	/**
	 * Taken from the hosting activity in onCreate; its summary list is the data source for the
	 * adapter and is edited on single deletes.
	 */
	private Book book;
	/**
	 * Summary picked by the last long press, read later by the item menu's delete action and its
	 * background task.
	 */
	private Summary selectedSummary;

	private ListView listView;
	private BookSummaryAdapter summaryAdapter;
	
	private View emptyView;
	private TextView emptyText;

	/**
	 * Set after loadData first binds the adapter, so later loadData calls leave the existing
	 * binding alone.
	 */
	private boolean loaded;
	
	/**
	 * Requires the view returned by onCreateView, so it can only run from onViewCreated onward;
	 * before that it throws IllegalStateException. The summary list is the lv_mark view of the
	 * shared layout.
	 */
	private void initViews() {
		View view = getView();
		
		if(view == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		
		listView = (ListView) view.findViewById(R.id.lv_mark);
		emptyView = view.findViewById(R.id.has_not_summary_view);
		emptyText = (TextView) emptyView.findViewById(R.id.has_not_summary_text);

		// applyTheme dereferences listView, emptyView and emptyText, so it must follow the
		// lookups above.
		this.applyTheme();
	}
	
	/**
	 * Takes colours and the divider from the activity's PageLayout, reusing the mark screen's
	 * colour resources, so this tab matches the bookmark tab under every reader theme.
	 */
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

	/**
	 * Each call builds a new adapter and registers this fragment for taps and long presses, then
	 * fills it through updateEmptyState.
	 */
	private void setupAdapter() {
		summaryAdapter = new BookSummaryAdapter(getActivity());
		listView.setAdapter(summaryAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		updateEmptyState();
	}

	private void updateEmptyState() {
		// Without a book the adapter is never given data and the empty view keeps its layout
		// visibility.
		if (book == null) return;
		// The empty view is shown for an empty summary list and hidden otherwise, then the adapter
		// gets the book's summaries and redraws.
		if (book.getSummaries().isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		summaryAdapter.setSummaries(book.getSummaries());
		summaryAdapter.notifyDataSetChanged();
	}

	/**
	 * Only OK acts. It empties the adapter, shows the empty view, asks the activity to clear
	 * summaries on exit, and deletes all of the book's summaries from the database. Cancel has no
	 * listener and only closes the dialog.
	 */
	private void showClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.clear_all_summary);
		builder.setMessage(R.string.clear_all_summary_tip);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				summaryAdapter.clear();
				summaryAdapter.notifyDataSetChanged();
				emptyView.setVisibility(View.VISIBLE);
				((BookTagActivity)getActivity()).setClearSummariesOnExit(true);
				
				// The database delete runs through BaseTask, so the list already shows empty
				// before the rows are gone.
				new BaseTask() {
					protected TaskResult doInBackground(TaskParams... params) {
						DBService.deleteAllSummary(book);
						return null;
					}
				}.start();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, null);
		
		Dialog dialog = builder.create();
		// A touch outside does not dismiss the dialog; a button must be chosen.
		dialog.setCanceledOnTouchOutside(false);
		
		// Any exception from show is caught and ignored, and the dialog then does not appear.
		try {
			dialog.show();
		} catch(Exception e) {
		}
	}
	
	/**
	 * Offers the actions in R.array.book_tag_functions. Only index 0 has an effect; any other
	 * choice just closes the dialog.
	 */
	private void showItemMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ColorUtil.getString(R.string.book_tag_function));
		
		String[] arrayFunction = ColorUtil.getStringArray(R.array.book_tag_functions);
		List<String> funcList = Arrays.asList(arrayFunction);
		
		ListAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.vw_common_list_dialog_item, R.id.common_list_dialog_item_tv, funcList);
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Index 0 removes selectedSummary from both the book's list and the adapter's list
				// so they stay in step. The empty view appears only when the adapter count drops
				// to zero.
				if (which == 0) {
					final Summary summary = selectedSummary;
					book.getSummaries().remove(selectedSummary);
					summaryAdapter.getSummaries().remove(selectedSummary);
					summaryAdapter.notifyDataSetChanged();
					
					if (summaryAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					
					// The database row is removed after the list already shows the removal.
					new BaseTask() {
						@Override
						protected TaskResult doInBackground(TaskParams... params) {
							DBService.deleteSummary(summary);
							return null;
						}
					}.start();
				}
			}
		});
		
		// As in the clear-all dialog, outside touches don't dismiss it and show failures are
		// swallowed.
		Dialog dialog = builder.create();
		
		dialog.setCanceledOnTouchOutside(false);
		
		try {
			dialog.show();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Does nothing once the view is destroyed. Otherwise it binds the adapter only on the first
	 * call after loaded was false.
	 */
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
		// Cast: the fragment must be hosted by a BookTagActivity or this throws
		// ClassCastException.
		book = ((BookTagActivity)getActivity()).getBook();
		// Needed so onCreateOptionsMenu is called to add the clear-all item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the same fragment_mark layout as the bookmark tab; the summary-specific empty
		// view is found inside it.
		return inflater.inflate(R.layout.fragment_mark, container, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside the adapter's range; with 4 summaries, 0 to 3 pass and 4 is
		// dropped. The summary's begin offset is handed to the activity's exitWithPosition.
		if (position >= 0 && position < summaryAdapter.getCount()) {
			long summaryBegin = ((Summary) summaryAdapter.getItem(position)).getBegin();
			if (getActivity() instanceof BookTagActivity) {
				((BookTagActivity)getActivity()).exitWithPosition(summaryBegin);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers the pressed summary for the menu. Returning true consumes the press so no
		// click follows it.
		selectedSummary = (Summary) summaryAdapter.getItem(position);
		showItemMenu();
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views must be found and themed before setupAdapter touches listView and emptyView.
		initViews();
		setupAdapter();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Id 1 is the id matched in onOptionsItemSelected.
		menu.add(0, 1, 0, getString(R.string.clear_all_summary)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// Opens the confirmation only when there is at least one summary. A null adapter or an
			// empty list shows the no_summary toast instead.
			if (summaryAdapter != null && summaryAdapter.getCount() > 0) {
				showClearAllDialog();
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_summary), Toast.LENGTH_SHORT).show();
			}
		}
		// Returns false even for the handled item, so normal menu processing goes on past this
		// fragment.
		return false;
	}
	
}
