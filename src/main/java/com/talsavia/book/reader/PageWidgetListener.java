package com.talsavia.book.reader;

import com.talsavia.book.reader.layout.HighlightRects;

/**
 * What the page widget tells its activity: turns, page ends, taps on the centre and on excerpts,
 * and the pull-down gesture that adds or removes a bookmark.
 */
public interface PageWidgetListener {

    void onPageTurnStart();

    void onPageTurnEnd();

    void onPageChanged();

    /**
     * isFirst is true at the first page, false at the last.
     */
    void onPageBoundary(boolean isFirst);

    void onCenterClick();

    /**
     * selection is null when a tap only closes the excerpt menu.
     */
    void onSummaryClick(HighlightRects selection);

    boolean isToolbarShown();

    boolean isSummaryMenuShown();

    void onPullStart();

    void onPullReady();

    void onPullCancel();

    void onPullRelease();

    void onPullEnd();
}
