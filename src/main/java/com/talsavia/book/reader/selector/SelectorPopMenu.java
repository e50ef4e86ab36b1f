/*
 * Shows a small popup near a point, with a row of tappable text labels separated by dividers and
 * an arrow pointing up or down. bind stores the anchor view, labels and theme, and when labels
 * exist it calls applyTheme, which sets themed drawables and rebuilds the label row through
 * populateItems. showWithArrow shows the popup against the anchor stored by bind, so bind has to
 * come first. Taps on labels reach onClick, which turns the label text back into its index for the
 * registered OnItemClickListener.
 */
package com.talsavia.book.reader.selector;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsavia.book.R;
import com.talsavia.book.reader.PageLayout;
import com.talsavia.book.util.DimenUtil;

import java.util.List;

public class SelectorPopMenu extends PopupWindow implements OnClickListener {
    private Context context;
    private LinearLayout textLayout;
    private OnItemClickListener listener;
    private ImageView upArrow;
    private ImageView downArrow;
    private PageLayout theme;
    private View anchorView;
    private List<String> items;

    public SelectorPopMenu(Context context) {
        super(context);
        init(context);

    }

    public SelectorPopMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SelectorPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Every constructor ends here, so the content view and its three child views exist before bind
     * or applyTheme uses them.
     */
    private void init(Context context) {

        this.context = context;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.vw_text_selector_layout, null);
        textLayout = (LinearLayout) contentView.findViewById(R.id.text_selector_layout);
        upArrow = (ImageView) contentView.findViewById(R.id.text_selector_up_arrow);
        downArrow = (ImageView) contentView.findViewById(R.id.text_selector_down_arrow);
        setContentView(contentView);
        setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is fixed at 80dp, and showWithArrow relies on getHeight to lift the popup by
        // this amount.
        setHeight(DimenUtil.dpToPx(80.0F));
        setFocusable(false);
        setOutsideTouchable(true);
        // The popup is not focusable and is dismissed by outside touches. A non-null background is
        // set because on older platform versions PopupWindow reacts to outside touches only when
        // it has one.
        setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));

        setAnimationStyle(R.style.PopWindowAnimation);
    }

    private boolean hasNoItems() {
        return items == null || items.isEmpty();
    }

    /**
     * Clears the row and adds one label per item, in list order. Precondition: items is non-null
     * and not empty, which both callers check through hasNoItems.
     */
    private void populateItems() {
        textLayout.removeAllViewsInLayout();
        TextView itemTagView;
        ImageView divider;
        for (int i = 0; i < items.size(); ++i) {
            itemTagView = (TextView) LayoutInflater.from(context).inflate(R.layout.vw_text_selector_menu, null);
            divider = (ImageView) LayoutInflater.from(context).inflate(R.layout.vw_text_selector_menu_divider, null);
            itemTagView.setOnClickListener(this);
            itemTagView.setText(items.get(i));
            itemTagView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Each label is measured unconstrained and given its text width plus 10dp, but never
            // less than 60dp: a 40dp text gives 50dp, which is raised to 60dp, and a 70dp text
            // gives 80dp.
            int textWidth = itemTagView.getMeasuredWidth() + DimenUtil.dpToPx(10.0F);
            ViewGroup.LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lps.width = DimenUtil.dpToPx(60.0F);
            if (textWidth > lps.width) {
                lps.width = textWidth;
            }
            itemTagView.setLayoutParams(lps);
            int horizontalPadding = DimenUtil.dpToPx(5.0F);
            itemTagView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            textLayout.addView(itemTagView);
            // a divider goes between items, not after the last one
            if (i + 1 != items.size()) {
                lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lps.height = DimenUtil.dpToPx(42.0F);
                divider.setLayoutParams(lps);
                divider.setScaleType(ImageView.ScaleType.FIT_XY);
                divider.setImageDrawable(this.theme.getThemeDrawable(this.context,
                        R.drawable.reading_menu_button_view_split));
                textLayout.addView(divider);
            }
        }



    }

    public SelectorPopMenu bind(View anchorView, List<String> items, PageLayout theme) {
        this.anchorView = anchorView;
        this.items = items;
        this.theme = theme;
        // Both paths return this, so the call can be chained straight into showWithArrow.
        if(hasNoItems()){
            return this;
        }
        this.applyTheme();
        return this;
    }

    public void applyTheme() {
        // Without a theme nothing changes, including the label row.
        if (theme == null) {
            return;
        }
        this.textLayout
                .setBackgroundDrawable(theme.getThemeDrawable(context, R.drawable.reading_text_selector_view_bg));
        this.upArrow.setImageDrawable(theme.getThemeDrawable(context, R.drawable.reading_text_selector_view_up_arrow));
        this.downArrow.setImageDrawable(theme.getThemeDrawable(context,
                R.drawable.reading_text_selector_view_down_arrow));
        // Items are rebuilt here, so a theme change also re-creates the labels with the new
        // divider drawable; with null or empty items the old labels stay, as in bind.
        if (!hasNoItems()) {
            this.populateItems();
        }

    }

    public void showWithArrow(int x, int y, boolean upArrowVisible) {
        if (upArrowVisible) {
            this.upArrow.setVisibility(View.VISIBLE);
            this.downArrow.setVisibility(View.GONE);
        } else {
            this.upArrow.setVisibility(View.GONE);
            this.downArrow.setVisibility(View.VISIBLE);
        }
        // The popup is centred horizontally at the top of the anchor's window and offset by y
        // minus the popup height, so its bottom edge sits at y.
        showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y - this.getHeight());
    }

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            TextView tag = (TextView) v;
            // The index comes from looking the label text up in items, so with duplicate labels
            // the first match wins. No match (-1) or no listener means nothing is called.
            int index = items.indexOf(tag.getText());
            if (listener != null && -1 != index) {
                listener.onItemClick(index, tag);
            }

        }

    }
}
