/*
 * Binds a list of books into shelf cells. Each cell shows a cover from the app assets, a new-book
 * marker, the title, an optional author and the read percentage. Tapping the cover opens
 * ReadActivity for that book. The list is supplied through setBooks, and the caller must notify
 * changes itself.
 */
package com.talsavia.book.mainpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsavia.book.R;
import com.talsavia.book.model.Book;
import com.talsavia.book.readpage.ReadActivity;
import com.talsavia.book.ui.widget.EllipsizeTextView;

import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter {

	/**
	 * Null until setBooks is called; getItemCount then reports zero, so nothing is bound.
	 */
	private List<Book> mBooks;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createBookViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindBookViewHolder((BookViewHolder) holder, position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than a particular book.
		return position;
	}

	@Override
	public int getItemCount() {
		return (mBooks == null) ? 0 : mBooks.size();
	}

	/**
	 * Stores the reference without copying it; the caller must call notifyDataSetChanged
	 * afterwards, as MainActivity does.
	 */
	public void setBooks(List<Book> books) {
		this.mBooks = books;
	}

	public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vw_book_item, parent, false);
		return new BookViewHolder(view);
	}

	public Object getItem(int position) {
		return (mBooks == null) ? null : mBooks.get(position);
	}

	public void bindBookViewHolder(BookViewHolder holder, int position) {
		final Book book = (Book) getItem(position);

		// Guards against a null list; an empty list never reaches here because getItemCount is
		// then zero.
		if (book == null) {
			return;
		}

		final Context context = holder.itemView.getContext();
		String url = "file:///android_asset/" + book.getImageUrl();
		Glide.with(context).load(url).into(holder.coverImage);

		// The listener is replaced on every bind, so a recycled cell opens the book it now shows
		// and not its previous one.
		holder.coverClickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadActivity.launch(context, book.getId());
			}
		});

		// Both branches set visibility because a recycled holder keeps the state left by its
		// previous book; the author field works the same way.
		if (book.isNew()) {
			holder.tipImage.setVisibility(View.VISIBLE);
		} else {
			holder.tipImage.setVisibility(View.GONE);
		}

		holder.titleText.setText(book.getTitle());

		if (TextUtils.isEmpty(book.getAuthor())) {
			holder.authorText.setVisibility(View.GONE);
		} else {
			holder.authorText.setVisibility(View.VISIBLE);
			holder.authorText.setText(book.getAuthor());
		}

		// The cast truncates the percent, so 42.9 is shown as "42%" after the already_read text.
		StringBuilder buffer = new StringBuilder(context.getResources().getString(R.string.already_read))
			.append((int)book.getLastReadPercent()).append("%");
		holder.stateText.setText(buffer.toString());
	}

	/**
	 * Looks up each cell's views once per inflated item, so binding does no view searches.
	 */
	static class BookViewHolder extends RecyclerView.ViewHolder {

		private ImageView coverImage;
		private ImageView coverClickArea;
		private ImageView tipImage;
		private EllipsizeTextView titleText;
		private TextView authorText;
		private TextView stateText;

		BookViewHolder(View view) {
			super(view);

			coverImage = (ImageView) view.findViewById(R.id.book_cover);
			coverClickArea = (ImageView) view.findViewById(R.id.book_cover_click);
			tipImage = (ImageView) view.findViewById(R.id.book_tip);
			titleText = (EllipsizeTextView) view.findViewById(R.id.book_title);
			authorText = (TextView) view.findViewById(R.id.book_author);
			stateText = (TextView) view.findViewById(R.id.book_state);
		}
	}
}
