// Stand-in for com.owen.tvgridlayout.SimpleOnItemListener of a TV grid library: the empty
// TvGridLayout.OnItemListener the screens extend.
package com.owen.tvgridlayout;

import android.view.View;

public class SimpleOnItemListener implements TvGridLayout.OnItemListener {

    @Override
    public void onItemClick(TvGridLayout parent, View itemView, int position) {
    }
}
