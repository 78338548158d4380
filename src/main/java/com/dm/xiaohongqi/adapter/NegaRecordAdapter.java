/*
 * Binds each point-change record to a row showing its cause, a shortened timestamp, a signed point
 * amount and the bike number.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.NegaRecordBean;

import java.util.List;

public class NegaRecordAdapter extends BaseListAdapter<NegaRecordBean> {
    public NegaRecordAdapter(Context context, List<NegaRecordBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, NegaRecordBean bean) {
        holder.setText(R.id.tv_name,bean.getCause());
        // Dashes become dots and the text is cut to at most 16 characters, e.g. "YYYY-MM-DD
        // HH:MM:SS" becomes "YYYY.MM.DD HH:MM"; shorter strings are kept whole.
        holder.setText(R.id.tv_time,bean.getCreate_time().replace("-",".").substring(0, Math.min(16, bean.getCreate_time().length())));
        // Type "1" shows the amount with a plus sign; any other type shows it with a minus.
        holder.setText(R.id.tv_money,bean.getType().equals("1")?"+"+bean.getIntegral():"-"+bean.getIntegral());
        holder.setText(R.id.tv_bike_num,"自行车编号:"+bean.getDevice());
    }
}
