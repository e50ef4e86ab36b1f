/*
 * Hosts the bookshelf: a three-column grid of books inside a drawer layout with a navigation menu.
 * onCreate builds the toolbar, grid, drawer toggle and menu. It then queues a check for the rating
 * prompt and hands the ad container to the subclass through loadBanner. onResume reloads the books
 * from BookManager every time the screen returns, so progress changed elsewhere shows up.
 * Subclasses must supply the banner and the drawer header title.
 */
package com.talsavia.book.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.task.executor.TaskExecutor;
import com.talsavia.book.R;
import com.talsavia.book.util.DimenUtil;
import com.talsavia.book.model.BookManager;
import com.talsavia.book.rate.RateGuideHelper;
import com.talsavia.common.BaseActivity;
import com.talsavia.common.util.AppStoreUtil;

public abstract class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.grid_shelves)
    RecyclerView mGridView;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;

    /**
     * Created in onCreate, then dismissed and nulled in onDestroy so an open rating dialog does
     * not outlive the activity.
     */
    private RateGuideHelper mRateGuideHelper;
    private ShelfAdapter mAdapter;

    private TaskExecutor mTaskExecutor;
    /**
     * Time of the last back press that only showed the quit hint; a press within 2500 ms of it
     * exits.
     */
    private long mLastBackPressTime;

    private void initToolbar() {
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbar.setTitle(R.string.shelves);
        setSupportActionBar(mToolbar);
    }

    /**
     * Each call takes a fresh sorted copy from BookManager. The null check covers calls made
     * before onCreate has created the adapter.
     */
    private void refreshBookList() {
        if (mAdapter != null) {
            mAdapter.setBooks(BookManager.getInstance().getAllBooks());
            mAdapter.notifyDataSetChanged();
        }
    }

    protected abstract void loadBanner(RelativeLayout content);

    protected abstract void setTitleText(TextView titleText);

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            long current = System.currentTimeMillis();
            // A press at t shows the hint and stores t. A second press at t+2000 exits, while one
            // at t+3000 shows the hint again and resets the timer.
            if (current - mLastBackPressTime > 2500) {
                Toast.makeText(this, R.string.click_again_to_quit, Toast.LENGTH_SHORT).show();
                mLastBackPressTime = current;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTaskExecutor = new TaskExecutor();
        setContentView(R.layout.act_homepage);

        ButterKnife.bind(this);
        initToolbar();

        mAdapter = new ShelfAdapter();
        // Shared by the layout manager and the spacing decoration, so their column arithmetic
        // agrees.
        final int spanCount = 3;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        mGridView.setLayoutManager(layoutManager);
        mGridView.setHasFixedSize(true);
        // disable change animations
        mGridView.setItemAnimator(null);
        // includeEdge true puts spacing on the outer edges as well as between cells.
        mGridView.addItemDecoration(new GridSpacingItemDecoration(spanCount, DimenUtil.dpToPx(15.0F), true));

        mGridView.setAdapter(mAdapter);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_version).setTitle(getString(R.string.version_xxx, "1.1.0"));

        View navHeaderView = navigationView.getHeaderView(0);
        TextView navTitle = (TextView) navHeaderView.findViewById(R.id.nav_title);
        setTitleText(navTitle);

        mRateGuideHelper = new RateGuideHelper(this);
        // The rating check runs through the task executor. The dialog is skipped when isPaused
        // reports true at that point.
        mTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (RateGuideHelper.shouldShowRateDialog()) {
                    if (!isPaused()) {
                        mRateGuideHelper.showRateDialog();
                    }
                }
            }
        });

        // The subclass decides what fills the ad container.
        loadBanner((RelativeLayout) findViewById(R.id.adcontent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mRateGuideHelper != null) {
            mRateGuideHelper.dismissDialog();
            mRateGuideHelper = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The rate and version items fall through to the same action and both open the app
            // store.
            case R.id.nav_rate_us:
            case R.id.nav_version: {
                AppStoreUtil.openAppStore(this);
                break;
            }
            case R.id.law:
                Intent intent = new Intent(this, LawDeclareActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected; the drawer
        // is closed either way.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so reading progress saved elsewhere is reflected in
        // the grid.
        refreshBookList();
    }
}
