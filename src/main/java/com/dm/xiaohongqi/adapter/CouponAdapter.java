/*
 * Binds each coupon to a list row, showing its price and its end date.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.CouponBean;

import java.util.ArrayList;

/**
 * 优惠券adapter
 */

public class CouponAdapter extends BaseListAdapter<CouponBean> {
    public CouponAdapter(Context context, ArrayList<CouponBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CouponBean bean) {
        // Shows the price with its last character removed, e.g. "8.00" becomes "8.0".
        holder.setText(R.id.tv_coupon_price, bean.getPrice().substring(0,bean.getPrice().length()-1));
        // Prefixes "有效期至" (valid until) and turns dashes into dots, so "YYYY-MM-DD" reads
        // "YYYY.MM.DD".
        holder.setText(R.id.tv_time, "有效期至"+bean.getEnd_time().replace("-","."));
    }
}
