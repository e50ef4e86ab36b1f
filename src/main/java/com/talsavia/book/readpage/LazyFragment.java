/*
 * Fragment base that tracks whether its view is destroyed, setting the flag in onDestroyView and
 * onDestroy and clearing it in onViewCreated, where it also runs loadData once when needsLoad is
 * set.
 */
package com.talsavia.book.readpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyFragment extends Fragment {
    private boolean needsLoad = false;
    private boolean viewDestroyed;

    protected boolean isViewDestroyed() {
        return this.viewDestroyed;
    }

    public abstract void loadData();

    public void onDestroy() {
        this.viewDestroyed = true;
        super.onDestroy();
    }

    public void onDestroyView() {
        this.viewDestroyed = true;
        super.onDestroyView();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.needsLoad) {
            this.needsLoad = false;
            this.loadData();
        }
        this.viewDestroyed = false;
        super.onViewCreated(view, savedInstanceState);
    }
}
