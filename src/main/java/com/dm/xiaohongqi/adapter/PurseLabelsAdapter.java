/*
 * Shows top-up amount options as selectable labels, each a two-size, two-color text built by
 * setFontSize from the bean's full and send amounts. On each bind, convert rebuilds that text and
 * picks the background and bold style from the bean's selection flag. Font sizes scale with
 * BaseActivity's screen width, so labels keep their proportions across devices.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.PursesLable;

import java.util.List;

public class PurseLabelsAdapter extends BaseListAdapter<PursesLable> {
    /**
     * Used by setFontSize to resolve color resources.
     */
    private Context context;
    public PurseLabelsAdapter(Context context, List<PursesLable> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context =context;
    }

    @Override
    public void convert(ViewHolder holder, PursesLable bean) {
        TextView tv=holder.getView(R.id.tv_purse_lable);
        tv.setText(setFontSize(bean.getFull(),bean.getSend()));
        // A selected label gets the coupon item background and fake bold text; otherwise it gets
        // the grey background at normal weight.
        if ( bean.is_selected()){
            tv.setBackgroundResource(R.drawable.coupon_iem_bg);
            tv.getPaint().setFakeBoldText(true);
        }else {
            tv.setBackgroundResource(R.drawable.coupon_iem_grey_bg);
                tv.getPaint().setFakeBoldText(false);
        }
    }
    /**
     * Builds the "充" line, plus a "送" line only when send is non-empty and not "0".
     */
    private SpannableStringBuilder setFontSize(String full,String send){
        SpannableStringBuilder builder;
        if (TextUtils.isEmpty(send) || send.equals("0")){
            builder= new SpannableStringBuilder("充 ￥"+ full);
        }else {
            builder= new SpannableStringBuilder("充 ￥"+ full+"\n"+"送 ￥ "+ send);
        }
        // end marks where the "充" line closes: full "100" gives "充 ￥100", so end is 6, and the
        // newline and "送" line lie after it.
        int end = ("充 ￥" + full).length();
        // The first line's text size is 0.07/1.8 of the screen width in pixels, about 42 px on a
        // 1080-px-wide screen; the rest gets 0.06/1.8, about 36 px.
        builder.setSpan(new AbsoluteSizeSpan((int) (0.07/1.8*BaseActivity.getScreenWidth())), 0, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan((int) (0.06/1.8*BaseActivity.getScreenWidth())), end, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The "充" line is black and the "送" line red.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_tv_black)),0,end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With no send line, end equals the builder length, so this span and the smaller-size span
        // cover an empty range.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color_red)),end, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
