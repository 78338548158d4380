/*
 * Binds each point-history record to a row with its time, signed amount and cause, formatted as in
 * NegaRecordAdapter but without a bike number.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.PointHistoryBean;

import java.util.List;

public class PointHistoryAdapter extends BaseListAdapter<PointHistoryBean> {
    public PointHistoryAdapter(Context context, List<PointHistoryBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, PointHistoryBean bean) {
        holder.setText(R.id.tv_time,bean.getCreate_time().replace("-",".").substring(0, Math.min(16, bean.getCreate_time().length())));
        // Only type "1" counts as a gain; any other type value, e.g. "2", is displayed as "-"
        // followed by the amount.
        holder.setText(R.id.tv_money,bean.getType().equals("1")?"+"+bean.getIntegral():"-"+bean.getIntegral());
        holder.setText(R.id.tv_name,bean.getCause());
    }
}
