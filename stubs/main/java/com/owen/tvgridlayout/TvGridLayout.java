// Stand-in for com.owen.tvgridlayout.TvGridLayout of a TV grid library, written from the screens'
// adapters: an android.widget.GridLayout whose cells come from an Adapter. Each item's layout is
// inflated with the grid's layout params, bound, then placed with the spans, weights and gravity
// its ViewHolder was given; items take focus, and a click or the OK key calls the OnItemListener.
package com.owen.tvgridlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

public class TvGridLayout extends GridLayout {
    private Adapter<?> mAdapter;
    private OnItemListener mOnItemListener;

    public TvGridLayout(Context context) {
        super(context);
    }

    public TvGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter<?> adapter) {
        mAdapter = adapter;
        adapter.mParent = this;
        fill();
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    private void fill() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            final int position = i;
            ViewHolder holder = new ViewHolder(inflater.inflate(mAdapter.getItemLayout(i, 0), this, false));
            mAdapter.bind(holder, i);
            LayoutParams params = (LayoutParams) holder.itemView.getLayoutParams();
            params.rowSpec = spec(UNDEFINED, holder.rowSpan, holder.rowWeight);
            params.columnSpec = spec(UNDEFINED, holder.colSpan, holder.colWeight);
            if (holder.gravity != Gravity.NO_GRAVITY) {
                params.setGravity(holder.gravity);
            }
            holder.itemView.setFocusable(true);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemListener != null) {
                        mOnItemListener.onItemClick(TvGridLayout.this, v, position);
                    }
                }
            });
            addView(holder.itemView, params);
        }
    }

    public interface OnItemListener {
        void onItemClick(TvGridLayout parent, View itemView, int position);
    }

    public static class ViewHolder {
        public final View itemView;
        public int rowSpan = 1;
        public int colSpan = 1;
        public float rowWeight;
        public float colWeight;
        public int gravity = Gravity.NO_GRAVITY;

        ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /** Without a list, a subclass gives getItemCount and its cells are bound with null data. */
    public abstract static class Adapter<T> {
        private final List<T> mList;
        private TvGridLayout mParent;

        public Adapter() {
            this(null);
        }

        public Adapter(List<T> list) {
            mList = list;
        }

        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public abstract int getItemLayout(int position, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, T data, int position, int viewType);

        public void notifyDataSetChanged() {
            if (mParent != null) {
                mParent.fill();
            }
        }

        void bind(ViewHolder holder, int position) {
            onBindViewHolder(holder, mList == null ? null : mList.get(position), position, 0);
        }
    }
}
