/*
 * Shows selectable problem-report labels, much like FaultLabelsAdapter: the caption comes from the
 * row position and the style from the bean's selection flag. Rows 1 to 5 get fixed captions, while
 * row 0 and rows past 5 fall back to the bean's label_name.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseListAdapter;
import com.dm.xiaohongqi.base.ViewHolder;
import com.dm.xiaohongqi.bean.ProblemLable;

import java.util.List;

public class ProblemLabelsAdapter extends BaseListAdapter<ProblemLable> {
    /**
     * Held only to resolve colors in convert.
     */
    private Context context;
    public ProblemLabelsAdapter(Context context, List<ProblemLable> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context =context;
    }

    @Override
    public void convert(ViewHolder holder, ProblemLable bean) {
        TextView tv=holder.getView(R.id.tv_purse_lable);
        // Captions follow list order rather than the data: e.g. row 4 shows "举报违停" (report illegal
        // parking) regardless of the bean's label_name.
        switch (holder.getmPostion()){
            case 0:
                tv.setText(bean.getLabel_name());
                break;
            case 1:
                tv.setText("车锁坏了");
                break;
            case 2:
                tv.setText("二维码破损");
                break;
            case 3:
                tv.setText("其他零件破损");
                break;
            case 4:
                tv.setText("举报违停");
                break;
            case 5:
                tv.setText("上私锁");
                break;
            default:
                tv.setText(bean.getLabel_name());
                break;
        }
        // Uses the same color pair as the fault labels: white on the button background when
        // selected, black on grey otherwise.
        if ( bean.is_selected()){
            tv.setTextColor(context.getResources().getColor(R.color.main_color_white));
            tv.setBackgroundResource(R.drawable.btn_bg);
        }else {
            tv.setTextColor(context.getResources().getColor(R.color.main_tv_black));
            tv.setBackgroundResource(R.drawable.coupon_iem_grey_bg);
        }
    }
}
