/*
 * Shows a read-only list of ProductBean rows, each giving the order number, account name, check
 * amount and sale amount. Row views are inflated from adapter_dialog_jh_item only when the list
 * has none to recycle, and their text views are found through ViewHolder.get.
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

public class DialogFinishXSAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept by reference, not copied, so changes the owner makes to this list show up after the
	 * owner calls notifyDataSetChanged.
	 */
	private ArrayList<ProductBean> pBeans;

	public DialogFinishXSAdapter(Context context, ArrayList<ProductBean> pbs) {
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
		// A recycled row keeps its old text until every field below overwrites it, so no value
		// from another row can stay on screen.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_dialog_jh_item, null);
		}
		TextView mName = ViewHolder.get(convertView, R.id.zhuti);
		TextView mSnum = ViewHolder.get(convertView, R.id.s_num);
		TextView mNum = ViewHolder.get(convertView, R.id.j_num);
		TextView jhNum = ViewHolder.get(convertView, R.id.jh_num);
		ProductBean pb = pBeans.get(position);
		mName.setText(pb.getOrderNum());
		mSnum.setText(pb.getAccName());
		// The amounts go through String.valueOf because an int passed straight to setText would
		// pick the overload that treats it as a resource id.
		mNum.setText(String.valueOf(pb.getCheckAmount()));
		jhNum.setText(String.valueOf(pb.getSaleAmount()));
		return convertView;
	}

}
