/*
 * Lists system messages, each with a Glide-loaded picture, a shortened time, a title and an intro,
 * and opens WebsActivity with that message's link when a row is tapped. setData swaps in a new
 * list and notifies, and getCount returns 0 while the list is null, so the adapter can be attached
 * before data arrives. getView reuses rows through a ViewHolder stored in the view's tag.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.bean.SystemMsgBean;
import com.dm.xiaohongqi.ui.WebsActivity;

import java.util.ArrayList;

public class SystemMsgAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SystemMsgBean> msgBeanList;

    public SystemMsgAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list reference and triggers a redraw.
     */
    public void setData(ArrayList<SystemMsgBean> msgBeanList) {
        this.msgBeanList = msgBeanList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (msgBeanList == null || msgBeanList.isEmpty()) ? 0 : msgBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean; getView reads beans from msgBeanList
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_mine_message, null);
            // The ViewHolder constructor tags the view with itself, so the instance need not be
            // kept here, and getTag on the next line finds it.
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The default image is used both while loading and on error; SOURCE caches the original
        // downloaded data on disk.
        Glide.with(mContext).load(msgBeanList.get(position).getPic())
                .placeholder(R.mipmap.defaults).error(R.mipmap.defaults)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.iv_train_adv);
        String time = msgBeanList.get(position).getCreate_time();
        // Dashes become dots and 16 characters are kept, e.g. "YYYY-MM-DD HH:MM:SS" becomes
        // "YYYY.MM.DD HH:MM".
        holder.tv_time.setText(time.replace("-", ".").substring(0,16));
        holder.tv_title.setText(msgBeanList.get(position).getTitle());
        holder.tv_train_time.setText(msgBeanList.get(position).getIntro());
        // A new listener is set on every bind, so a recycled row opens the message at its current
        // position; the bean is read from msgBeanList when the click happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebsActivity.class);
                // WebsActivity gets the fixed page title "活动中心" (activity center), the message
                // URL, and the title and intro as share text.
                intent.putExtra("title", "活动中心");
                intent.putExtra("url", msgBeanList.get(position).getUrl());
                intent.putExtra("share_title", msgBeanList.get(position).getTitle());
                intent.putExtra("share_content", msgBeanList.get(position).getIntro());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views; constructing one stores it as the view's tag.
     */
    class ViewHolder {
        TextView tv_time;
        TextView tv_title;
        TextView tv_train_time;
        ImageView iv_train_adv;

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_train_time = (TextView) view.findViewById(R.id.tv_train_time);
            iv_train_adv = (ImageView) view.findViewById(R.id.iv_train_adv);
            view.setTag(this);
        }
    }
}
