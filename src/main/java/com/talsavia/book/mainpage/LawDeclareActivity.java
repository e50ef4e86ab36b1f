/*
 * Shows a static declaration screen under a toolbar with a white title. The toolbar's back arrow
 * simply finishes the activity. ButterKnife fills mToolbar from the inflated layout.
 */
package com.talsavia.book.mainpage;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talsavia.book.R;
import com.talsavia.common.BaseActivity;

public class LawDeclareActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_law_declare);

        // Must come after setContentView, since binding looks up R.id.toolbar in the inflated
        // layout; mToolbar stays null until this runs.
        ButterKnife.bind(this);

        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbar.setTitle(R.string.law_declare);
        mToolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
