// Stand-in for com.zhpan.bannerview.holder.HolderCreator of a banner library: makes the ViewHolder
// that BannerViewPager uses to build each page.
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH extends ViewHolder> {

    VH createViewHolder();
}
