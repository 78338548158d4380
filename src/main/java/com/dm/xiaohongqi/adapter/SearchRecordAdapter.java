package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.bean.ListItem;

import java.util.ArrayList;

/**
 * 搜索历史列表: row i is the caller's list item i (name and address).
 */
public class SearchRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ListItem> mList;

    public SearchRecordAdapter(Context context, ArrayList<ListItem> mList) {
        this.context = context;
        this.mList = mList;
    }

    //历史记录已被清空: 清空列表并刷新
    public void refresh() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }
        ListItem item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(item.getAddress());
        return convertView;
    }
}
