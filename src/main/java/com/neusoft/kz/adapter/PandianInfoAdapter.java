/*
 * Shows a read-only list of ProductBean rows, each giving the order number, account name and check
 * amount. Views come from adapter_pandian_info_item when none can be recycled, and their fields
 * are found through ViewHolder.get and filled anew on every call.
 */
package com.neusoft.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.kz.R;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.utils.ViewHolder;

import java.util.ArrayList;

public class PandianInfoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so the owner must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<ProductBean> pBeans;

	public PandianInfoAdapter(Context context, ArrayList<ProductBean> pbs) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_pandian_info_item, null);
		}
		TextView mId = ViewHolder.get(convertView, R.id._id);
		TextView mName = ViewHolder.get(convertView, R.id._name);
		TextView mSnum = ViewHolder.get(convertView, R.id._snum);
		ProductBean pb = pBeans.get(position);
		mId.setText(pb.getOrderNum());
		mName.setText(pb.getAccName());
		// String.valueOf keeps setText from reading the amount as a resource id.
		mSnum.setText(String.valueOf(pb.getCheckAmount()));
		return convertView;
	}

}
