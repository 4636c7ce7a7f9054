/*
 * Lists ProductBean rows, each with a spinner that picks a remark from the chuku_remark string
 * array, and stores the chosen text on the bean. isSpin holds the chosen spinner index for each
 * row position, so that recycled rows can be restored in getView. The spinner listener writes both
 * isSpin and the bean's remark. setSingleRemark applies one choice to every row. Loading a list
 * through the two-argument constructor or setData resets every row to the first remark.
 */
package com.neusoft.kz.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.neusoft.kz.R;
import com.neusoft.kz.bean.ProductBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogRemarkAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<ProductBean> dataList = new ArrayList<ProductBean>();
	/**
	 * Both the spinner positions and the isSpin values are used as indexes into this array.
	 */
	String[] remarks = null;
	/**
	 * Keyed by row position rather than by bean. getView unboxes isSpin.get(position), so a
	 * missing key there would fail.
	 */
	private Map<Integer, Integer> isSpin = new HashMap<Integer, Integer>();

	/**
	 * Starts with an empty list and an empty isSpin, so getCount is 0 and no row is drawn until
	 * setData supplies data.
	 */
	public DialogRemarkAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.remarks = mContext.getResources().getStringArray(R.array.chuku_remark);
	}

	public DialogRemarkAdapter(Context mContext, ArrayList<ProductBean> pbs) {
		this.mContext = mContext;
		dataList = pbs;
		this.remarks = mContext.getResources().getStringArray(R.array.chuku_remark);
		// Any remark a bean held before is overwritten here, so a new adapter always starts at
		// remarks[0].
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).setRemark(remarks[0]);
			isSpin.put(i, 0);
		}
		Log.d("TAG", "" + isSpin);
		this.inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list; as in the constructor, every row starts at the first remark, so isSpin
	 * has an entry for each row getView draws.
	 */
	public void setData(ArrayList<ProductBean> pbs) {
		if (dataList == null) {
			dataList = new ArrayList<ProductBean>();
		}
		dataList = pbs;
		// Runs after the new list is assigned, so a null pbs gives getCount 0 and skips the loop.
		// Keys from a longer earlier list stay in isSpin, but getView never asks for them.
		for (int i = 0; i < getCount(); i++) {
			dataList.get(i).setRemark(remarks[0]);
			isSpin.put(i, 0);
		}
		notifyDataSetChanged();
	}

	/**
	 * mMorePosition indexes remarks. For example, 2 sets every row's spinner and every bean's
	 * remark to remarks[2].
	 */
	public void setSingleRemark(int mMorePosition) {
		// Every row's bean takes the remark too, since rows off screen are never rebound and so
		// never reach the spinner listener.
		for (int i = 0; i < getCount(); i++) {
			isSpin.put(i, mMorePosition);
			dataList.get(i).setRemark(remarks[mMorePosition]);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Guards against null, so setData(null) shows an empty list instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder and its spinner listener are created once per inflated row. The listener reads
		// the row index from the spinner's tag each time it fires, so a recycled row updates the
		// bean it currently shows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_dialog_remark,
					parent, false);
			holder = new ViewHolder();
			holder.tv_order_num = (TextView) convertView
					.findViewById(R.id.tv_order_num);
			holder.tv_acc_name = (TextView) convertView
					.findViewById(R.id.tv_acc_name);
			holder.tv_check_amount = (TextView) convertView
					.findViewById(R.id.tv_check_amount);
			holder.sp_single = (Spinner) convertView
					.findViewById(R.id.sp_single);
			holder.sp_single
					.setOnItemSelectedListener(new MyOnOnItemSelectedListener(
							holder.sp_single));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is set before setSelection, so a selection callback caused by this rebinding
		// resolves to this position.
		holder.sp_single.setTag(position);
		ProductBean pb = dataList.get(position);
		holder.tv_order_num.setText(pb.getOrderNum());
		holder.tv_acc_name.setText(pb.getAccName());
		holder.tv_check_amount.setText(pb.getCheckAmount() + "");
		Log.d("TAG", "" + isSpin);
		// Restores the saved choice. If the listener then fires, it writes the same index and
		// remark back, so rebinding leaves the data unchanged.
		holder.sp_single.setSelection(isSpin.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_order_num;
		TextView tv_acc_name;
		TextView tv_check_amount;
		Spinner sp_single;
	}

	class MyOnOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private Spinner sp_single;

		public MyOnOnItemSelectedListener(Spinner sp_single) {
			this.sp_single = sp_single;
		}

		public MyOnOnItemSelectedListener() {

		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Example: choosing item 1 on the spinner tagged 4 stores isSpin 4=1 and sets bean 4's
			// remark to remarks[1].
			int index = (Integer) sp_single.getTag();
			isSpin.put(index, position);
			dataList.get(index).setRemark(remarks[position]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

}
