/*
 * Holds the reader's page geometry, text paints and theme colours in one process-wide instance,
 * built from the first screen size it is given. Font size drives the layout: setFontSize loads
 * size-dependent dimensions, rebuilds the title and footer paints, then computeLayout works out
 * the text width, line count, stretched line spacing and a per-page character estimate, and saves
 * the size. Read mode sets the colours. In day mode it also applies the saved background, and an
 * image background is drawn once into a screen-sized bitmap. The constructor sets read mode before
 * font size, so the colours are in place when setFontSize rebuilds the paints.
 */
package com.talsavia.book.reader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.talsavia.book.R;
import com.talsavia.book.ShuApplication;
import com.talsavia.book.util.BitmapUtil;
import com.talsavia.book.util.ColorUtil;
import com.talsavia.book.util.DimenUtil;
import com.talsavia.book.util.ReadingTheme;
import com.talsavia.common.pref.Preferences;

public class PageLayout {

	private int 										lineCount;
	/**
	 * Placeholder estimate until computeLayout replaces it.
	 */
	private int 										charsPerPage 	= 1500;
	/**
	 * Scratch output for Paint.breakText; only the returned count is used afterwards.
	 */
	private float[] 									measuredWidths	= new float[1];
	
	private float 										fontSize;

	/**
	 * Starts as the dimension value; computeLayout then adds the leftover vertical space so the
	 * lines fill the page, and loadDimensions resets it on each setFontSize.
	 */
	private float 										lineSpace;

	// Singleton instance of this class;
	private static PageLayout							instance;

	/**
	 * Exists only while an image background is applied; recycleBitmap nulls it together with
	 * pageCanvas, so getPageBitmap can return null.
	 */
	private Bitmap 										pageBitmap;
	private Canvas 										pageCanvas;

	private int 										titleTextSize;
	private int 										titleColor;
	private int 										contentColor;
	private int 										footerColor;
	private int 										footerTextSize;

	private float 										marginHorizontal;
	private float 										marginTop;

	private float 										footerMarginBottom;
	private float 										contentMarginTop;
	private float 										contentMarginBottom;
	private float 										layoutWidth;

	private float 										layoutHeight;
	private Paint 										footerPaint;

	private Paint 										titlePaint;
	private int 										readMode;
	private int 										screenWidth;
	private int 										screenHeight;
	private int 										animType;
	private Typeface 									typeface;
	private int 										selectorBgColor;
	private int 										underlineColor;

	/**
	 * Missing preferences fall back to day mode, font size 22 and animation type 1.
	 */
	private PageLayout(int screenWidth, int screenHeight) {
		super();

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		typeface = defaultTypeface();

		setReadMode(Preferences.getInstance().getInt(
				"readmode", 0));
		setFontSize(Preferences.getInstance().getFloat(
				"fontsize", 22.0f));

		animType = Preferences.getInstance().getInt("animatype", 1);
	}

	public static Typeface defaultTypeface() {
		return Typeface.SERIF;
	}

	/**
	 * Each value is looked up for the current fontSize, so fontSize must be assigned before this
	 * runs.
	 */
	private void loadDimensions() {
		footerTextSize = getDimension("title_font_size");
		titleTextSize = getDimension("title_font_size");

		lineSpace = getDimension("content_line_space");

		marginHorizontal = getDimension("content_margin_left_right");
		marginTop = getDimension("title_margin_top");

		footerMarginBottom = getDimension("bottom_text_margin_bottom");
		contentMarginTop = getDimension("content_margin_top");
		contentMarginBottom = getDimension("content_margin_bottom");
	}

	/**
	 * The paints take whatever size and colour fields hold right now, so this is rerun after
	 * dimensions or colours change.
	 */
	private void initPaints() {
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setTextAlign(Align.LEFT);
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setColor(titleColor);
		titlePaint.setTypeface(typeface);
		titlePaint.setAntiAlias(true);

		footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		footerPaint.setTextAlign(Align.LEFT);
		footerPaint.setTextSize(footerTextSize);
		footerPaint.setColor(footerColor);
		footerPaint.setTypeface(typeface);
		footerPaint.setAntiAlias(true);
	}

	/**
	 * Title and footer heights come from their paints, so initPaints must run before this.
	 */
	private void computeLayout() {
		layoutWidth = this.screenWidth - getLeftMargin() * 2;

		float top = marginTop + footerMarginBottom + contentMarginTop
				+ contentMarginBottom + getTitleHeight() + getFooterHeight();
		layoutHeight = screenHeight - top;

		lineCount = (int) Math.floor(layoutHeight * 1.0 / getLineHeight());
		if (layoutHeight % getLineHeight() >= getRemainderThreshold()) {
			lineCount += 1;
		}

		// The leftover height plus one spacing (the last line needs none) is spread over all
		// lines; in the example (1020 - 1000) + 10 = 30, so lineSpace becomes 10 + 30 / 20 = 11.5;
		// when a line was added for a large remainder the sum can be negative and the spacing is
		// left as is.
		float totalSpace = (layoutHeight - lineCount * getLineHeight())
				+ lineSpace;
		if (totalSpace > 0)
			lineSpace = lineSpace + totalSpace / lineCount;

		Paint contentPaint = createContentPaint();
		if (contentPaint != null) {
			String guessContent = "测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试测试";
			// Counts how many sample characters fit on one line at the content text size.
			int breakedTextCount = contentPaint.breakText(guessContent, true,
					layoutWidth, measuredWidths);

			// 增大guess content的长度，保证内容显示的完整性
			charsPerPage = (5 + breakedTextCount) * lineCount * 2;
		}
	}

	/**
	 * Recycles the bitmap if one exists and always clears both the bitmap and the canvas fields.
	 */
	private void recycleBitmap() {
		if (pageBitmap != null) {
			pageBitmap.recycle();
		}
		pageBitmap = null;
		pageCanvas = null;
	}

	private int getDimension(String key) {
		return FontSizeConfig.getDimension(fontSize, key);
	}

	/**
	 * An existing instance is returned as is and the given size is ignored, so the first caller
	 * fixes the screen size.
	 */
	public static PageLayout getInstance(int screenWidth, int screenHeight) {
		if (instance == null) {
			instance = new PageLayout(screenWidth, screenHeight);
		}

		return instance;
	}

	/**
	 * Same lazy creation, but the size is read from the display metrics of the context's
	 * resources.
	 */
	public static PageLayout getInstanceFromContext(Context context) {

		if (instance == null) {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

			instance = new PageLayout(screenWidth, screenHeight);
		}

		return instance;
	}

	private void allocateBitmap(int w, int h) {
		// 如果已经存在pageBitmap，直接跳过
		if (pageBitmap != null) {
			return;
		}

		pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		pageCanvas = new Canvas(pageBitmap);
	}

	/**
	 * A fixed 6.67dp indent that does not change with the font size.
	 */
	public int getParagraphIndent() {
		return DimenUtil.dpToPx(6.67f);
	}

	/**
	 * The top of the text block lies below the top margin, the title line and the content margin;
	 * the sum is truncated to int.
	 */
	public int getContentTop() {
		return (int) (marginTop + getTitleHeight() + contentMarginTop);
	}

	/**
	 * get height of content;
	 */
	public int getContentHeight() {
		return getContentBottom() - getContentTop();
	}

	/**
	 * The bottom after lineCount full pitches, each including its spacing; the product is
	 * truncated before it is added.
	 */
	public int getContentBottom() {
		return getContentTop()
				+ (int) (lineCount * (getContentLineHeight() + lineSpace));
	}

	/**
	 * create content Paint;
	 */
	public Paint createContentPaint() {
		// Returns a new Paint on each call, sized from fontSize in sp and coloured with the
		// current contentColor; paints already handed out need applyContentColor to follow later
		// colour changes.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Style.FILL);
		paint.setTextSize(DimenUtil.spToPx(fontSize));
		paint.setColor(contentColor);
		paint.setTypeface(typeface);

		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		paint.setDither(true);

		return paint;
	}

	/**
	 * 计算小数
	 */
	public int getRemainderThreshold() {
		// Three quarters of a text line, truncated; computeLayout adds an extra line when the
		// leftover height reaches this value.
		return (int) (getContentLineHeight() * 0.75);
	}

	public int resolveBackgroundRes() {
		// -1 means no resource was resolved. An empty saved name, or one ColorUtil cannot resolve,
		// falls back to the day background colour and saves the readbg_00 name.
		int readbgRes = -1;

		String backRes = Preferences.getInstance().getString(
				"read_bg_res_name");

		if (!TextUtils.isEmpty(backRes)) {
			readbgRes = ColorUtil.getResId(backRes);
		}

		if (-1 == readbgRes) {
			readbgRes = R.color.reading_bg;
			Preferences.getInstance().setString(
					"read_bg_res_name",
					ColorUtil.getResName(R.drawable.readbg_00));
		}

		return readbgRes;
	}

	public Bitmap getPageBitmap() {
		return pageBitmap;
	}

	/**
	 * t equals the content top. b is the bottom of the last text line, because the spacing after
	 * it is subtracted.
	 */
	public RectF getContentRect() {
		float l = getLeftMargin();
		float r = getRightEdge();
		float lineHeight = getContentLineHeight();
		float t = getContentBottomEdge() - lineHeight;
		float b = lineCount * (lineHeight + lineSpace) + t - lineSpace;

		return new RectF(l, t, r, b);
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * In night mode this looks for a colour named like the given one with _night appended.
	 * getIdentifier yields 0 when there is none, getColor then throws, and the day colour is
	 * returned.
	 */
	public int getThemeColor(Context context, int id) {
		if (isNightMode()) {
			Resources res = context.getResources();
			String nightName = res.getResourceEntryName(id) + "_night";
			String resType = "color";
			String pkgName = context.getPackageName();
			int nightId = res.getIdentifier(nightName, resType, pkgName);

			int color = -1;
			boolean canColor = true;
			try {
				color = context.getResources().getColor(nightId);
			} catch (Exception e) {
				canColor = false;
			}

			if (canColor) {
				return color;
			}
		}

		return context.getResources().getColor(id);
	}

	/**
	 * Like createContentPaint, but the size is multiplied by fontScale (1.5 gives one and a half
	 * times the content size) and synthetic bold is optional.
	 */
	public Paint createPaint(float fontScale, boolean isFakeBold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Style.FILL);
		paint.setTextSize(fontScale * DimenUtil.spToPx(fontSize));
		paint.setColor(contentColor);
		paint.setTypeface(typeface);

		paint.setSubpixelText(true);
		paint.setAntiAlias(true);

		if (isFakeBold) {
			paint.setFakeBoldText(true);
		}

		paint.setDither(true);

		return paint;
	}

	/**
	 * Dimensions feed the paints and the paint metrics feed computeLayout, so these three calls
	 * must run in this order.
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;

		loadDimensions();

		initPaints();

		// recalculate
		computeLayout();

		Preferences.getInstance().setFloat("fontsize",
				fontSize);
	}

	/**
	 * An unknown mode returns before anything changes or is saved. Day mode reapplies the saved
	 * background, which may override the content, title and footer colours. Night mode frees the
	 * background bitmap.
	 */
	public void setReadMode(int readMode) {
		switch (readMode) {
		case 0:
			this.readMode = 0;
			contentColor = ColorUtil.getColor(R.color.reading_content);

			this.titleColor = ColorUtil.getColor(R.color.reading_title);
			footerColor = ColorUtil.getColor(R.color.reading_title);
			selectorBgColor = ColorUtil.getColor(R.color.selector_text_bg_color);
			underlineColor = ColorUtil.getColor(R.color.selector_under_line_color);

			setBackground(ColorUtil.getResId(Preferences.getInstance()
					.getString("read_bg_res_name")));
			break;
		case 1:
			this.readMode = 1;
			contentColor = ColorUtil.getColor(R.color.reading_content_night);

			this.titleColor = ColorUtil.getColor(R.color.reading_title_night);
			footerColor = ColorUtil.getColor(R.color.reading_title_night);
			selectorBgColor = ColorUtil
					.getColor(R.color.selector_text_bg_color_night);
			underlineColor = ColorUtil
					.getColor(R.color.selector_under_line_color_night);

			recycleBitmap();
			break;
		default:
			return;
		}

		initPaints();

		Preferences.getInstance()
				.setInt("readmode", readMode);
	}

	/**
	 * A null paint is ignored, and setColor is skipped when the paint already has the content
	 * colour.
	 */
	public void applyContentColor(Paint paint) {
		if (paint == null) {
			return;
		}

		if (paint.getColor() == this.contentColor) {
			return;
		}

		paint.setColor(this.contentColor);
	}

	/**
	 * Saves the resource's name; if the name is empty it saves the default name and resolves the
	 * resource again. Image themes are painted into the page bitmap, and any other theme frees it.
	 */
	public void setBackground(Integer readbgRes) {
		// 保存图片名称
		String readBgResName = ColorUtil.getResName(readbgRes);
		if (TextUtils.isEmpty(readBgResName)) {
			Preferences.getInstance().setString(
					"read_bg_res_name",
					ColorUtil.getResName(R.drawable.readbg_00));
			readbgRes = resolveBackgroundRes();
		} else {
			Preferences.getInstance().setString(
					"read_bg_res_name", readBgResName);
		}

		if (!ReadingTheme.isImageTheme(readbgRes)) {
			// 释放Canvas
			recycleBitmap();
		} else {

			allocateBitmap(screenWidth, screenHeight);

			Bitmap backgroundBitmap = BitmapFactory.decodeResource(
					ShuApplication.getAppContext().getResources(), readbgRes);

			// Flag 0 tiles the image from the top-left corner, e.g. a 200-pixel-wide tile on a
			// 1080-pixel screen is drawn at x = 0, 200, ..., 1000 with the last copy clipped; flag
			// 1 stretches it to the screen size; other flags draw nothing.
			final int themeFlag = ReadingTheme.getThemeFlag(readbgRes);
			switch (themeFlag) {
			case 0:
				final int bw = backgroundBitmap.getWidth();
				final int bh = backgroundBitmap.getHeight();

				for (int tx = 0; tx < screenWidth; tx += bw) {
					for (int ty = 0; ty < screenHeight; ty += bh) {
						pageCanvas.drawBitmap(backgroundBitmap, tx, ty, null);
					}
				}
				break;
			case 1:
				backgroundBitmap = BitmapUtil.scaleBitmap(backgroundBitmap,
						screenWidth, screenHeight);

				// 自动拉伸背景图片
				pageCanvas.drawBitmap(backgroundBitmap, 0, 0, null);
				break;
			default:
				break;
			}
			// The decoded or scaled source is recycled once it has been drawn into the page
			// bitmap.
			if (backgroundBitmap != null)
				backgroundBitmap.recycle();
		}

		// Other Adaption for night or daytime
		int themeTextColor = ReadingTheme.getTextColor(readbgRes);
		if (-1 != themeTextColor) {
			contentColor = themeTextColor;
		}

		int themeBgColor = ReadingTheme.getBgColor(readbgRes);
		if (-1 != themeBgColor) {
			this.titleColor = themeBgColor;
			footerColor = themeBgColor;

			initPaints();
		}
	}
	
	
	/**
	 * Same night lookup as getThemeColor but under the drawable type; a null result or an
	 * exception falls back to the given id.
	 */
	public ColorStateList getThemeColorStateList(Context context, int id) {
		if (isNightMode()) {
			Resources res = context.getResources();
			String nightName = res.getResourceEntryName(id) + "_night";
			String resType = "drawable";
			String pkgName = context.getPackageName();
			int nightId = res.getIdentifier(nightName, resType, pkgName);

			ColorStateList color = null;

			try {
				color = context.getResources().getColorStateList(nightId);
			} catch (Exception e) {
			}

			if (color != null) {
				return color;
			}
		}

		return context.getResources().getColorStateList(id);
	}

	
	public void setAnimType(int animType) {
		this.animType = animType;
		Preferences.getInstance().setInt("animatype", animType);
	}

	/**
	 * These bounds stop the two-point steps below: from 22, increaseFontSize gives 24, 26 and 28
	 * and then refuses, and decreaseFontSize gives 20, 18 and 16 and then refuses.
	 */
	public boolean isLargeFont() {
		return fontSize >= 28.0f;
	}

	public Drawable getThemeDrawable(Context context, int id) {
		if (isNightMode()) {
			Resources res = context.getResources();
			String nightName = res.getResourceEntryName(id) + "_night";
			String resType = "drawable";
			String pkgName = context.getPackageName();
			int nightId = res.getIdentifier(nightName, resType, pkgName);

			Drawable drawable = null;

			try {
				drawable = context.getResources().getDrawable(nightId);
			} catch (Exception e) {
			}

			if (drawable != null) {
				return drawable;
			}
		}

		return context.getResources().getDrawable(id);
	}

	public boolean isMinFont() {
		return fontSize <= 16.0f;
	}

	/**
	 * Each step reruns the full layout and saves the new size.
	 */
	public boolean increaseFontSize() {
		if (!isLargeFont()) {
			setFontSize(fontSize + 2);
			return true;
		}

		return false;
	}

	public boolean decreaseFontSize() {
		if (!isMinFont()) {
			setFontSize(fontSize - 2);
			return true;
		}

		return false;
	}

	public boolean isNightMode() {
		return readMode == 1;
	}

	public int getReadMode() {
		return readMode;
	}

	public int getAnimType() {
		return animType;
	}

	public int getLineCount() {
		return lineCount;
	}

	/**
	 * The full line pitch: text height plus spacing.
	 */
	public float getLineHeight() {
		return getContentLineHeight() + lineSpace;
	}

	public int getCharsPerPage() {
		return charsPerPage;
	}

	public float getLayoutWidth() {
		return layoutWidth;
	}
	
	public float getLayoutHeight() {
		return layoutHeight;
	}

	public float getLeftMargin() {
		// Text is inset 1.2 times the margin on both sides; layoutWidth is what lies between.
		return marginHorizontal * 1.2f;
	}

	public float getRightEdge() {
		return screenWidth - getLeftMargin();
	}

	/**
	 * 计算文字的最底边，没有上下间距
	 */
	public float getContentBottomEdge() {
		return marginTop + getTitleHeight() + contentMarginTop
				+ getContentLineHeight();
	}

	public float getLineSpace() {
		return lineSpace;
	}

	/**
	 * 返回文字的高度，行高，没有行间距
	 */
	public float getContentLineHeight() {
		// Builds a fresh paint on each call. top is negative, so descent - top is the full height;
		// e.g. top -30.2 and descent 7.5 give ceil(37.7) = 38.
		FontMetrics fm = createContentPaint().getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.top);
	}

	/**
	 * 计算文字的最底边
	 */
	public float getTitleBottom() {
		// Equals the content top without contentMarginTop.
		return marginTop + getTitleHeight();
	}

	/**
	 * Distance from a content line's baseline down to its bottom: the content paint's descent.
	 */
	public int getBaselineOffset() {
		return (int) Math.ceil(createContentPaint().getFontMetrics().descent);
	}

	public float getTitleHeight() {
		// Reads the title paint, so initPaints must have run first.
		FontMetrics fm = titlePaint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.top);
	}

	/**
	 * 计算文字的最底边
	 */
	public float getFooterBaseline() {
		// The footer sits footerMarginBottom above the bottom edge of the screen.
		return screenHeight - footerMarginBottom;
	}

	public float getFooterHeight() {
		FontMetrics fm = footerPaint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.top);
	}

	public Paint getFooterPaint() {
		return footerPaint;
	}

	public Paint getTitlePaint() {
		return titlePaint;
	}

	public int getSelectorBgColor() {
		return selectorBgColor;
	}

	public int getUnderlineColor() {
		return underlineColor;
	}
}
