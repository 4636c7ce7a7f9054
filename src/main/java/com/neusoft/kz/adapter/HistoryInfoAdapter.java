/*
 * Shows a read-only list of OrderInfo records, each giving its submit time, subject, SKU amount
 * and amount. Row views come from adapter_history_item when none can be recycled, and their text
 * views are found through ViewHolder.get.
 */
package com.neusoft.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.kz.R;
import com.neusoft.kz.bean.OrderInfo;
import com.neusoft.kz.utils.ViewHolder;

import java.util.ArrayList;

public class HistoryInfoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Read in place on every getCount and getView call, so the owner's changes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<OrderInfo> pBeans;

	public HistoryInfoAdapter(Context context, ArrayList<OrderInfo> pbs) {
		mContext = context;
		pBeans = pbs;
	}

	@Override
	public int getCount() {
		return pBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return pBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, and all four fields are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_history_item, null);
		}
		TextView mTime = ViewHolder.get(convertView, R.id.time);
		TextView mName = ViewHolder.get(convertView, R.id.zhuti);
		TextView mSnum = ViewHolder.get(convertView, R.id.s_num);
		TextView mNum = ViewHolder.get(convertView, R.id.j_num);
		OrderInfo pb = pBeans.get(position);
		mTime.setText(pb.getSubmitTime());
		mName.setText(pb.getSubject());
		// The counts are converted to strings so that setText never treats them as resource ids.
		mSnum.setText(String.valueOf(pb.getSkuAmount()));
		mNum.setText(String.valueOf(pb.getAmount()));
		return convertView;
	}

}
