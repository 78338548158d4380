/*
 * Ties one inflated row view to its cached child views for the list adapter. get() either inflates
 * a new row or takes the holder back from a recycled row through the view's tag. Then it records
 * the current position. getView and setText look up child views once per id and reuse them.
 */
package com.dm.xiaohongqi.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row holder for BaseListAdapter: keeps the row view, caches its child views by id and knows the
 * row's current position.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPostion;

    /**
     * Inflates with attachToRoot false, so the parent's layout params apply but the ListView adds
     * the row itself.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is what lets get() find this holder again when the row is recycled as
        // convertView.
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, new or recycled, so getmPostion always gives the row's latest
        // position, not the one it was made for.
        holder.mPostion = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getmPostion() {
        return mPostion;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Cache per row: the first lookup of an id calls findViewById, later ones read the
        // SparseArray. A missing id is stored as null and searched again next time.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // An unchecked cast: asking for the wrong view type throws ClassCastException at the
        // caller's assignment.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        // The id must name a TextView (or subclass) in the row layout.
        TextView tv = getView(viewId);
        tv.setText(text);
    }
}
