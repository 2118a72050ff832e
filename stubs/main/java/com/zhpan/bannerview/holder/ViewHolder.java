// Stand-in for com.zhpan.bannerview.holder.ViewHolder of a banner library: gives the layout of one
// page and binds an item to that page's view.
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {

    int getLayoutId();

    void onBind(View itemView, T data, int position, int pageSize);
}
