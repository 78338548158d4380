/*
 * Shows the search history as a list: each row puts a record's name and address into item_search
 * through the shared base adapter. The list is the caller's own, held by reference, so the
 * caller's data and this adapter's rows always match.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.ListItem;

import java.util.ArrayList;

/**
 * 搜索历史列表: row i is the caller's list item i (name and address).
 */
public class SearchRecordAdapter extends BaseListAdapter<ListItem> {

    public SearchRecordAdapter(Context context, ArrayList<ListItem> mList) {
        super(context, mList, R.layout.item_search);
    }

    //历史记录已被清空: 清空列表并刷新
    public void refresh() {
        // datas is the caller's list itself, so this also empties the caller's list; no copy is
        // kept.
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Null name or address values are passed straight to setText, so the row shows nothing in that
     * field.
     */
    @Override
    public void convert(ViewHolder holder, ListItem item) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_address, item.getAddress());
    }
}
