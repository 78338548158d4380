/*
 * Binds wallet transaction records to rows: the time, a signed amount, a caption for the
 * transaction type and the payment method.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.PurseDetailBean;

import java.util.List;

public class PurseDetailAdapter extends BaseListAdapter<PurseDetailBean> {
    public PurseDetailAdapter(Context context, List<PurseDetailBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, PurseDetailBean bean) {
        // Dashes become dots and the first 16 characters are kept, e.g. "YYYY-MM-DD HH:MM:SS"
        // becomes "YYYY.MM.DD HH:MM".
        holder.setText(R.id.tv_time,bean.getCreate_time().replace("-",".").substring(0,16));
        // State "1" marks an incoming amount with "+", and any other state gets "-".
        holder.setText(R.id.tv_money, bean.getState().equals("1")?"+"+bean.getPrice():"-"+bean.getPrice());
        // Types "1", "2" and "3" map to deposit top-up, balance top-up and refund; any other value
        // sets no text on tv_name.
        switch (bean.getType()){
            case "1":
                holder.setText(R.id.tv_name,"充值押金");
                break;
            case "2":
                holder.setText(R.id.tv_name,"充值余额");
                break;
            case "3":
                holder.setText(R.id.tv_name,"退款成功");
                break;
        }
        // Payment "1" is WeChat Pay and "2" is Alipay; other values likewise set no text on
        // tv_pay_away.
        switch (bean.getPayment()){
            case "1":
                holder.setText(R.id.tv_pay_away,"微信支付");
                break;
            case "2":
                holder.setText(R.id.tv_pay_away,"支付宝支付");
                break;
        }

    }
}
