package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.dm.xiaohongqi.R;

import java.util.List;

/**
 * 输入提示列表: row i is tip i, showing its name and its address (or district when it has none).
 */
public class SearchAdapter extends BaseAdapter {
    private Context context;
    private List<Tip> tipList;

    public SearchAdapter(Context context, List<Tip> tipList) {
        this.context = context;
        this.tipList = tipList;
    }

    @Override
    public int getCount() {
        return tipList.size();
    }

    @Override
    public Object getItem(int position) {
        return tipList.get(position);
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
        Tip tip = tipList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(tip.getName());
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(
                TextUtils.isEmpty(tip.getAddress()) ? tip.getDistrict() : tip.getAddress());
        return convertView;
    }
}
