/*
 * Shows the reading screen's overlay toolbar: a top panel with home, catalog and bookmark buttons,
 * and a bottom panel that switches between a progress pane and a settings pane. Setting changes
 * (font size, night mode, page mode, background theme) are first applied to the PageLayout passed
 * to setReader, then reported to the ToolbarListener passed to setListeners. setReader must come
 * before show, any settings click or a theme cell being bound, since those read the reader without
 * a null check. show refreshes every control from the reader and slides the panels in; hide slides
 * them out and sets the whole view GONE.
 */
package com.talsavia.book.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.util.BitmapUtil;
import com.talsavia.book.util.ColorUtil;
import com.talsavia.book.util.DimenUtil;
import com.talsavia.book.util.ReadingTheme;
import com.talsavia.book.util.StorageUtil;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.ui.widget.BorderImageView;
import com.talsavia.book.ui.widget.EllipsizeTextView;
import com.talsavia.common.pref.Preferences;

import java.util.ArrayList;

public class ReadToolbar extends RelativeLayout implements View.OnClickListener,
AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Each callback is optional: every call site skips it when no listener is set.
	 */
	public interface ToolbarListener {
		public void onFontSizeChanged(float fontSize);

		public void onNightModeChanged(int nightMode);

		public void onAutoBrightnessChanged(boolean auto);

		public void onPageModeChanged(int pageMode);

		public void onBrightnessChanged(int brightness);
	}

	/**
	 * Non-static because getView reads the outer cell size fields and the outer reader; each item
	 * is a theme resource id and the item id is just the position.
	 */
	public class ThemeAdapter extends BaseAdapter {
		/**
		 * Read once when the adapter is built; initThemeGrid sizes the grid from this count, so
		 * the grid width does not follow later changes to the theme list.
		 */
		private ArrayList<Integer> backgroundIds = ReadingTheme.getThemeIds();
		private final Context context;

		public ThemeAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return backgroundIds.size();
		}

		public Object getItem(int position) {
			return backgroundIds.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Color resources are drawn as a rounded square bitmap, other ids show the drawable
		 * ReadingTheme maps them to, and the border marks the reader's current background.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			BorderImageView imageView;
			if (convertView == null) {
				imageView = (BorderImageView) LayoutInflater.from(context)
						.inflate(R.layout.vw_read_bg_item, null);
				if (imageView != null) {
					imageView.setBackgroundDrawable(null);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							themeImageWidth, themeImageHeight));
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					convertView = imageView;
				}
			} else {
				imageView = (BorderImageView) convertView;
			}
			int backgroundId = backgroundIds.get(position);
			// Loads the drawable only to test whether the resource is a plain color.
			if (context.getResources().getDrawable(backgroundId) instanceof ColorDrawable) {
				int diameter = DimenUtil.dpToPx(32.66667f);
				Bitmap bmp = Bitmap.createBitmap(diameter, diameter,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(context.getResources()
						.getColor(backgroundId));
				// Corner radius scales with the cell width, e.g. a 65 px wide cell gives 65 / 6.5
				// = 10 px corners.
				Bitmap bitmap = BitmapUtil.roundCorners(bmp,
						themeImageWidth / 6.5f);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				int drawableId = ReadingTheme.getThemeDrawable(backgroundId);
				// A result of -1 means the id has no mapped drawable, so the cell's image is not
				// changed.
				if (-1 != drawableId) {
					if (imageView != null) {
						imageView.setImageResource(drawableId);
					}
				}
			}
			if (imageView != null) {
				// Worked out again on every bind, so notifyDataSetChanged after a background
				// change moves the border to the new cell.
				imageView.setSelect(reader.resolveBackgroundRes() == backgroundId);
			}
			return convertView;
		}
	}
	private PageLayout reader;
	private ToolbarListener listener;
	private View topPanel, bottomPanel, progressPanel, settingPanel;
	private ImageView homeButton, catalogButton, bookmarkButton,
			fontDecButton, fontIncButton;
	private EllipsizeTextView progressTitle;
	private TextView progressButton, settingButton, nightButton,
			preChapterButton, nextChapterButton, flipButton, slideButton,
			scrollButton, seekInfo;
	private SeekBar progressSeekBar, brightnessSeekBar;
	private SwitchCompat autoBrightnessSwitch;
	private ThemeAdapter themeAdapter;
	/**
	 * Field initializers run before the constructor body, so these sizes are ready when initView
	 * builds the grid.
	 */
	private final int themeImageWidth = (int) ColorUtil
			.getDimension(R.dimen.setting_theme_img_width);
	private final int themeImageHeight = (int) ColorUtil
			.getDimension(R.dimen.setting_theme_img_height);
	private final int toolbarIconSize = DimenUtil.dpToPx(29.0f);

	/**
	 * One instance is shared by all five divider ImageViews.
	 */
	private BitmapDrawable dividerDrawable;
	private Context context;

	public ReadToolbar(Context context) {
		super(context);
		initView(context);
	}

	public ReadToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ReadToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// In the layout editor nothing is inflated and every view field stays null.
		if (isInEditMode()) {
			return;
		}
		this.context = context;

		LayoutInflater.from(this.context).inflate(R.layout.vw_toolbar_layout,
				this);
		topPanel = findViewById(R.id.top_toolbar);
		bottomPanel = findViewById(R.id.bottom_toolbar);

		seekInfo = (TextView) findViewById(R.id.seek_info);

		homeButton = (ImageView) topPanel
				.findViewById(R.id.reading_toolbar_home_btn);
		catalogButton = (ImageView) topPanel
				.findViewById(R.id.reading_toolbar_catalog_btn);
		bookmarkButton = (ImageView) topPanel
				.findViewById(R.id.reading_toolbar_bookmark_btn);

		progressButton = (TextView) bottomPanel
				.findViewById(R.id.toolbar_progress_btn);
		settingButton = (TextView) bottomPanel
				.findViewById(R.id.toolbar_setting_btn);
		nightButton = (TextView) bottomPanel.findViewById(R.id.toolbar_night_btn);

		progressSeekBar = (SeekBar) bottomPanel.findViewById(R.id.read_seekbar);
		progressTitle = (EllipsizeTextView) bottomPanel.findViewById(R.id.read_progress_title);
		preChapterButton = (TextView) bottomPanel
				.findViewById(R.id.pre_chapter_btn);
		nextChapterButton = (TextView) bottomPanel
				.findViewById(R.id.next_chapter_btn);

		progressPanel = bottomPanel.findViewById(R.id.toolbar_progress);
		settingPanel = bottomPanel.findViewById(R.id.toolbar_setting);

		fontDecButton = (ImageView) bottomPanel
				.findViewById(R.id.read_setting_font_dec);
		fontIncButton = (ImageView) bottomPanel
				.findViewById(R.id.read_setting_font_inc);

		flipButton = (TextView) bottomPanel.findViewById(R.id.read_setting_flip);
		slideButton = (TextView) bottomPanel.findViewById(R.id.read_setting_slide);
		scrollButton = (TextView) bottomPanel.findViewById(R.id.read_setting_scroll);

		brightnessSeekBar = (SeekBar) bottomPanel
				.findViewById(R.id.read_setting_seekbar);
		autoBrightnessSwitch = (SwitchCompat) bottomPanel
				.findViewById(R.id.read_setting_auto);

		// These steps need topPanel and bottomPanel from the lookups above; initDividers must run
		// before applyDividers, which uses dividerDrawable.
		initThemeGrid();

		bindClickListeners();
		
		initDividers();
		applyDividers();

		disablePanelTouch();
	}

	private void initThemeGrid() {
		GridView grid = (GridView) bottomPanel.findViewById(R.id.read_setting_theme_grid);
		themeAdapter = new ThemeAdapter(context);
		int dividerWidth = DimenUtil.dpToPx(10.67f);
		// Cell widths plus the gaps between them: with 5 themes, 60 px cells and 16 px gaps, 5 *
		// (60 + 16) - 16 = 364 px.
		int gridWidth = themeAdapter.getCount()
				* (themeImageWidth + dividerWidth) - dividerWidth;
		LinearLayout.LayoutParams gridLP = new LinearLayout.LayoutParams(gridWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(gridLP);
		// One column per theme keeps every cell on a single row.
		grid.setNumColumns(themeAdapter.getCount());
		grid.setHorizontalSpacing(dividerWidth);
		grid.setVerticalSpacing(0);
		grid.setAdapter(themeAdapter);
		grid.setOnItemClickListener(this);
	}
	
	/**
	 * The brightness seek bar is bound in updateAutoBrightness, and the home, catalog, bookmark
	 * and chapter buttons in setListeners.
	 */
	private void bindClickListeners() {

		progressButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		nightButton.setOnClickListener(this);

		flipButton.setOnClickListener(this);
		slideButton.setOnClickListener(this);
		scrollButton.setOnClickListener(this);

		fontIncButton.setOnClickListener(this);
		fontDecButton.setOnClickListener(this);

		autoBrightnessSwitch.setOnCheckedChangeListener(this);

	}
	
	private void initDividers() {
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.read_setting_divider_real);
		dividerDrawable = new BitmapDrawable(getResources(), background);
		// Repeat tiling fills the divider views with copies of the bitmap instead of scaling it.
		dividerDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		dividerDrawable.setDither(true);
	}
	
	private void applyDividers() {
		((ImageView) progressPanel.findViewById(R.id.read_progress_divider0)).setImageDrawable(dividerDrawable);
		((ImageView) settingPanel.findViewById(R.id.read_setting_divider0)).setImageDrawable(dividerDrawable);
		((ImageView) settingPanel.findViewById(R.id.read_setting_divider1)).setImageDrawable(dividerDrawable);
		((ImageView) settingPanel.findViewById(R.id.read_setting_divider2)).setImageDrawable(dividerDrawable);
		((ImageView) settingPanel.findViewById(R.id.read_setting_divider3)).setImageDrawable(dividerDrawable);
	}

	/**
	 * Returning true consumes every touch on the panels, so taps on their empty areas are not
	 * passed on to views beneath.
	 */
	private void disablePanelTouch() {
		topPanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		bottomPanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Each progress change is reported to the listener as it happens, but the value is saved only
	 * when the drag ends.
	 */
	private void bindBrightnessListener() {
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				StorageUtil.saveBrightness(seekBar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Don't do anything
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (listener != null) {
					listener.onBrightnessChanged(progress);
				}
			}
		});
	}

	/**
	 * Buttons are enabled only while the reader can still change the size in that direction.
	 */
	private void updateFontButtons() {
		fontIncButton.setEnabled(!reader.isLargeFont());
		fontDecButton.setEnabled(!reader.isMinFont());
	}

	private void updateNightButton() {
		// read mode 0 is day mode, anything else is night mode
		if (reader.getReadMode() == 0) {
			Drawable icon = ColorUtil
					.getDrawable(R.drawable.toolbar_night_bg);
			// setCompoundDrawables draws the icon at its bounds, so they are set to the square
			// icon size first.
			icon.setBounds(0,0,toolbarIconSize,toolbarIconSize);
			nightButton.setCompoundDrawables(null, icon, null, null);
			nightButton
					.setText(ColorUtil
							.getString(R.string.toolbar_night));
		} else {
			Drawable icon = ColorUtil
					.getDrawable(R.drawable.toolbar_bright_bg);
			icon.setBounds(0,0,toolbarIconSize,toolbarIconSize);
			nightButton.setCompoundDrawables(null, icon, null, null);
			nightButton
					.setText(ColorUtil
							.getString(R.string.toolbar_bright));
		}
	}

	/**
	 * When the "autobrightness" preference has never been stored it counts as true, so auto
	 * brightness is on.
	 */
	private void updateAutoBrightness() {
		if (Preferences.getInstance().getBoolean("autobrightness", true)) {
			autoBrightnessSwitch.setChecked(true);
			brightnessSeekBar.setEnabled(false);
			// Removing the listener first keeps the setProgress call below from sending
			// onBrightnessChanged while auto brightness is on.
			brightnessSeekBar.setOnSeekBarChangeListener(null);
		} else {
			autoBrightnessSwitch.setChecked(false);
			brightnessSeekBar.setEnabled(true);
			// Bound before setProgress below, so a loaded value that differs from the bar's
			// current one is reported to the listener.
			bindBrightnessListener();
		}
		brightnessSeekBar.setProgress(StorageUtil.loadBrightness());
	}

	/**
	 * The button for the current mode is disabled and the other two are enabled; any other value
	 * leaves all three as they were.
	 */
	private void updateFlipButtons() {
		// page modes: 0 flip, 1 slide, 2 scroll
		switch (reader.getAnimType()) {
		case 0:
			flipButton.setEnabled(false);
			slideButton.setEnabled(true);
			scrollButton.setEnabled(true);
			break;
		case 1:
			flipButton.setEnabled(true);
			slideButton.setEnabled(false);
			scrollButton.setEnabled(true);
			break;
		case 2:
			flipButton.setEnabled(true);
			slideButton.setEnabled(true);
			scrollButton.setEnabled(false);
			break;
		}
	}

	public void hide() {
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_from_top);
		// The top panel's animation is only attached; the view is hidden at the end of the bottom
		// panel's animation.
		topPanel.clearAnimation();
		topPanel.setAnimation(animation);

		animation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_from_bottom);
		bottomPanel.clearAnimation();
		// If no animation could be loaded the toolbar is hidden at once.
		if (animation != null) {
			animation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(View.GONE);
				}
			});
			bottomPanel.startAnimation(animation);
		} else {
			setVisibility(View.GONE);
		}

	}

	public void show(int progress, boolean bookmarked, String chapterTitle) {
		// Sets the bar position before the panes are reset, and drops any seek text left from an
		// earlier drag.
		progressSeekBar.setProgress(progress);
		seekInfo.setVisibility(View.GONE);

		bookmarkButton.setImageResource(bookmarked ? R.drawable.ic_mark_del : R.drawable.ic_mark_add);

		updateFontButtons();

		updateNightButton();

		updateAutoBrightness();

		updateFlipButtons();
		
		setChapterTitle(chapterTitle);

		// Every show starts on the progress pane, whichever pane was open when the toolbar was
		// last hidden.
		progressPanel.setVisibility(View.VISIBLE);
		settingPanel.setVisibility(View.GONE);
		progressButton.setEnabled(false);
		settingButton.setEnabled(true);

		Animation aTop = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_top);
		topPanel.clearAnimation();
		topPanel.setAnimation(aTop);
		Animation aBottom = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_bottom);
		bottomPanel.clearAnimation();
		bottomPanel.setAnimation(aBottom);

		// Visibility is set last, after both slide-in animations are attached.
		setVisibility(View.VISIBLE);
	}

	public void setReader(PageLayout pageLayout) {
		reader = pageLayout;
	}

	/**
	 * 设置监听器
	 */
	public void setListeners(ToolbarListener toolbarListener,
			View.OnClickListener clickListener, SeekBar.OnSeekBarChangeListener seekListener) {
		// These clicks go straight to the caller's listener; onClick here only handles the tabs
		// and settings buttons.
		this.listener = toolbarListener;

		homeButton.setOnClickListener(clickListener);
		catalogButton.setOnClickListener(clickListener);
		bookmarkButton.setOnClickListener(clickListener);

		preChapterButton.setOnClickListener(clickListener);
		nextChapterButton.setOnClickListener(clickListener);

		progressSeekBar.setOnSeekBarChangeListener(seekListener);
		// Called after the seek listener is attached, so that listener is told of the reset when
		// the bar was not already at 0.
		progressSeekBar.setProgress(0);
	}
	/**
	 * Only the auto-brightness switch is handled here.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.read_setting_auto:

			if (listener != null) {
				listener.onAutoBrightnessChanged(isChecked);
			}
			// updateAutoBrightness reads the stored preference, not isChecked, so the switch and
			// seek bar follow whatever that preference holds after the listener call.
			updateAutoBrightness();
			break;
		default:
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// The two tab buttons show one pane each; the open pane's own button is disabled.
		case R.id.toolbar_progress_btn:
			progressPanel.setVisibility(View.VISIBLE);
			settingPanel.setVisibility(View.GONE);
			seekInfo.setVisibility(View.GONE);
			progressButton.setEnabled(false);
			settingButton.setEnabled(true);
			break;
		case R.id.toolbar_setting_btn:
			progressPanel.setVisibility(View.GONE);
			settingPanel.setVisibility(View.VISIBLE);
			seekInfo.setVisibility(View.GONE);
			progressButton.setEnabled(true);
			settingButton.setEnabled(false);
			break;
		// Night toggling closes both panes and switches the read mode between 0 and 1.
		case R.id.toolbar_night_btn:
			progressPanel.setVisibility(View.GONE);
			settingPanel.setVisibility(View.GONE);
			seekInfo.setVisibility(View.GONE);
			progressButton.setEnabled(true);
			settingButton.setEnabled(true);
			if (reader.getReadMode() == 0) {
				reader.setReadMode(1);
				if (listener != null) {
					listener.onNightModeChanged(1);
				}
			} else {
				reader.setReadMode(0);
				if (listener != null) {
					listener.onNightModeChanged(0);
				}
			}
			updateNightButton();
			break;
		case R.id.read_setting_font_inc:
			// The reader returns false at the size limit; then the buttons and listener are left
			// alone.
			if (reader.increaseFontSize()) {
				updateFontButtons();
				if (listener != null) {
					listener.onFontSizeChanged(reader.getFontSize());
				}
			}
			break;
		case R.id.read_setting_font_dec:
			if (reader.decreaseFontSize()) {
				updateFontButtons();
				if (listener != null) {
					listener.onFontSizeChanged(reader.getFontSize());
				}
			}
			break;
		// The listener gets the mode read back from the reader rather than the constant just set.
		case R.id.read_setting_flip:
			reader.setAnimType(0);
			updateFlipButtons();
			if (listener != null) {
				listener.onPageModeChanged(reader.getAnimType());
			}
			break;
		case R.id.read_setting_slide:
			reader.setAnimType(1);
			updateFlipButtons();
			if (listener != null) {
				listener.onPageModeChanged(reader.getAnimType());
			}
			break;
		case R.id.read_setting_scroll:
			reader.setAnimType(2);
			updateFlipButtons();
			if (listener != null) {
				listener.onPageModeChanged(reader.getAnimType());
			}
			break;
		}
	}

	/**
	 * Picking a theme always switches back to day mode before the background changes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions outside the adapter's range.
		if (position < 0 || position >= parent.getAdapter().getCount()) {
			return;
		}

		if (reader.getReadMode() != 0) {
			reader.setReadMode(0);
			updateNightButton();
		}
		int backgroundId = (Integer) parent.getAdapter().getItem(position);
		reader.setBackground(backgroundId);
		themeAdapter.notifyDataSetChanged();
		if (listener != null) {
			// Sent on every theme pick, even when the read mode did not change.
			listener.onNightModeChanged(reader.getReadMode());
		}
	}
	
	public void setChapterTitle(String chapterTitle) {
		progressTitle.setText(chapterTitle);
	}

	/**
	 * Moving the bar from outside also hides any seek text still shown.
	 */
	public void setSeekBarProgress(int progress) {
		progressSeekBar.setProgress(progress);
		seekInfo.setVisibility(View.GONE);
	}

	public void setSeekInfo(String msg) {
		seekInfo.setText(msg);
		// Shows the seek text whenever it is hidden; show, setSeekBarProgress and the tab clicks
		// hide it again.
		if (View.GONE == seekInfo.getVisibility()) {
			seekInfo.setVisibility(View.VISIBLE);
		}
	}

}
