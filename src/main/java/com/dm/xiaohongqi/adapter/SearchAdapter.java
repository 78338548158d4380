package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.help.Tip;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;

import java.util.List;

/**
 * 输入提示列表: row i is tip i, showing its name and its address (or district when it has none).
 */
public class SearchAdapter extends BaseListAdapter<Tip> {

    public SearchAdapter(Context context, List<Tip> tipList) {
        super(context, tipList, R.layout.item_search);
    }

    @Override
    public void convert(ViewHolder holder, Tip tip) {
        holder.setText(R.id.tv_name, tip.getName());
        holder.setText(R.id.tv_address, TextUtils.isEmpty(tip.getAddress()) ? tip.getDistrict() : tip.getAddress());
    }
}
