/*
 * Renders bike fault labels, each a TextView whose caption depends on its row position and whose
 * colors show whether the bean is selected. Rows 1 to 7 get fixed captions, while row 0 and any
 * later row show the bean's own label_name. Selection is read from the bean on every bind, so a
 * changed is_selected flag takes effect the next time the row is bound.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.ProblemLable;

import java.util.List;

public class FaultLabelsAdapter extends BaseListAdapter<ProblemLable> {
    /**
     * Kept so convert can look up color resources.
     */
    private Context context;
    public FaultLabelsAdapter(Context context, List<ProblemLable> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context =context;
    }

    @Override
    public void convert(ViewHolder holder, ProblemLable bean) {
        TextView tv=holder.getView(R.id.tv_purse_lable);
        // Position, not bean content, picks the caption: e.g. row 4 always reads "车铃丢失" (bell
        // missing), whatever that bean's label_name holds.
        switch (holder.getmPostion()){
            case 0:
                tv.setText(bean.getLabel_name());
                break;
            case 1:
                tv.setText("脚踏板损坏");
                break;
            case 2:
                tv.setText("二维码脱落");
                break;
            case 3:
                tv.setText("车把手损坏");
                break;
            case 4:
                tv.setText("车铃丢失");
                break;
            case 5:
                tv.setText("刹车失灵");
                break;
            case 6:
                tv.setText("座椅歪斜");
                break;
            case 7:
                tv.setText("其他");
                break;
            default:
                tv.setText(bean.getLabel_name());
                break;
        }
        // Selected labels get white text on the button background; unselected ones get black text
        // on the grey item background.
        if ( bean.is_selected()){
            tv.setTextColor(context.getResources().getColor(R.color.main_color_white));
            tv.setBackgroundResource(R.drawable.btn_bg);
        }else {
            tv.setTextColor(context.getResources().getColor(R.color.main_tv_black));
            tv.setBackgroundResource(R.drawable.coupon_iem_grey_bg);
        }
    }
}
