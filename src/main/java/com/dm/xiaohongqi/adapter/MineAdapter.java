/*
 * Shows a fixed five-row menu list, each row inflated from one layout and titled by its position.
 * getView inflates a row only when no recycled view is given, and ViewHolder stores itself in the
 * view's tag so reuse skips the child lookups.
 */
package com.dm.xiaohongqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;

public class MineAdapter extends BaseAdapter {

	private Context mContext;

	public MineAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Fixed at five to match cases 0 to 4 in getView; any other position would keep the
		// recycled view's old title.
		return 5;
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mine_data, null);
			// The constructor sets itself as the view's tag, which getTag reads back below.
			new ViewHolder(convertView);
		}
		ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		switch (position) {
		case 0:
			mViewHolder.tv_title.setText("停车点");
			break;
		case 1:
			mViewHolder.tv_title.setText("预约与计费");
			break;
		case 2:
			mViewHolder.tv_title.setText("开锁帮助");
			break;
		case 3:
			mViewHolder.tv_title.setText("如何关锁?");
			break;
		case 4:
			mViewHolder.tv_title.setText("客户服务");
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title, tv_info;
		ImageView iv_img;

		public ViewHolder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			iv_img =(ImageView)view.findViewById(R.id.iv_img);
			tv_info = (TextView) view.findViewById(R.id.tv_info);
			view.setTag(this);
		}
	}
}
