/*
 * Shows ride history as a timeline list, where each row has a TimeCircle marker and the ride's
 * time, bike number, duration in minutes and cost in yuan. setData replaces the list and notifies,
 * and getCount returns 0 while the list is null. Rows are recycled through a ViewHolder kept in
 * the view tag, whose constructor also sizes the TimeCircle line from the screen height.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.bean.TripBean;
import com.dm.xiaohongqi.widget.TimeCircle;

import java.util.ArrayList;

public class TripAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TripBean> tripBeanList;

    public TripAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(ArrayList<TripBean> tripBeanList) {
        this.tripBeanList = tripBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (tripBeanList == null || tripBeanList.isEmpty()) ? 0 : tripBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trip, null);
            // The ViewHolder constructor tags convertView with itself, which the getTag on the
            // next line relies on.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The last row gets TimeCircle type 0 and every other row gets type 1; this is set on each
        // bind because rows are reused at different positions.
        if (position == tripBeanList.size() - 1) {
            holder.my_time_view.setType(0);
        } else {
            holder.my_time_view.setType(1);
        }
        String time = tripBeanList.get(position).getCreate_time();
        // Dashes become dots and 16 characters are kept, e.g. "YYYY-MM-DD HH:MM:SS" becomes
        // "YYYY.MM.DD HH:MM".
        holder.tv_schedule_time.setText(time.replace("-", ".").substring(0, 16));
        holder.tv_schedule_num.setText("自行车编号：" + tripBeanList.get(position).getEquip());
        holder.tv_consum.setText(" 骑行时间：" + tripBeanList.get(position).getConsum() + "分钟");
        String money = tripBeanList.get(position).getPrice();
        // Drops the last three characters of the price, e.g. "12.00" (length 5) keeps the first 2
        // characters and shows "12".
        holder.tv_price.setText(" 骑行花费：" + money.substring(0, money.length() - 3) + "元");
        return convertView;
    }

    /**
     * Caches a row's TimeCircle and text views; constructing one stores it as the view's tag.
     */
    class ViewHolder {
        TimeCircle my_time_view;
        TextView tv_schedule_time;
        TextView tv_schedule_num;
        TextView tv_consum;
        TextView tv_price;

        public ViewHolder(View view) {
            my_time_view = (TimeCircle) view.findViewById(R.id.my_time_view);
            // Sets the timeline line height to an eighth of the screen height, e.g. 240 px on a
            // 1920-px-tall screen.
            my_time_view.setLineHeight((int) (0.125 * BaseActivity.getScreenHeight()));
            tv_schedule_time = (TextView) view.findViewById(R.id.tv_schedule_time);
            tv_schedule_num = (TextView) view.findViewById(R.id.tv_schedule_num);
            tv_consum = (TextView) view.findViewById(R.id.tv_consum);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            view.setTag(this);
        }
    }
}
