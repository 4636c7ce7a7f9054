/*
 * Shows ProductBean rows with an order number, an account name and an editable check-amount field.
 * Typing in a row's field is parsed by a per-row TextWatcher and stored on the bean through
 * cacheData. setPostion chooses a highlighted row. The amount field's tag carries the row index,
 * so recycled views update the bean they currently display.
 */
package com.neusoft.kz.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.kz.R;
import com.neusoft.kz.bean.ProductBean;
import com.neusoft.kz.utils.Utils;

import java.util.ArrayList;

public class PandianSeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProductBean> pBeans;
	/**
	 * The highlighted row index. The default of -1 matches no row.
	 */
	private int postio = -1;
	/**
	 * Scratch reference written only by cacheData.
	 */
	private ProductBean pBn;

	public PandianSeAdapter(Context context, ArrayList<ProductBean> pbs) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_pandianse_item, null);
			holder.llt = convertView.findViewById(R.id.llt);
			holder.mId = (TextView) convertView.findViewById(R.id._id);
			holder.mName = (TextView) convertView.findViewById(R.id._name);
			holder.et = (EditText) convertView.findViewById(R.id._snum);
			holder.et.setSelectAllOnFocus(true);
			// The tag is refreshed on recycle too, because the watcher reads it to find which bean
			// to update.
			holder.et.setTag(position);
			holder.et.addTextChangedListener(new CustTextWatch(holder) {
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					int p = (Integer) holder.et.getTag();
					String num = s.toString();
					// Text of 9 or more characters is ignored, keeping parseInt within int range.
					// An emptied field becomes "0" first, so clearing it stores 0.
					if (num.length() < 9) {
						if (num.length() == 0) {
							num = "0";
						}
						if (Utils.isNumeric(num)) {
							cacheData(Integer.parseInt(num), p);
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.et.setTag(position);
		}
		ProductBean pb = pBeans.get(position);
		// Both branches set a background, because a recycled view still carries its previous
		// colour.
		if (postio == position) {
			holder.llt.setBackgroundResource(R.color.orage_color);
		} else {
			holder.llt.setBackgroundResource(R.color.white);
		}
		holder.mId.setText(pb.getOrderNum());
		holder.mName.setText(pb.getAccName());
		// This setText triggers the watcher, which writes the displayed amount back to the same
		// bean.
		holder.et.setText(String.valueOf(pb.getCheckAmount()));
		return convertView;
	}

	/**
	 * Does not redraw. The highlight changes once the list is refreshed.
	 */
	public void setPostion(int postion) {
		postio = postion;
	}

	/**
	 * Updates the bean's check amount in place and then stores the same object back at index p.
	 */
	void cacheData(int amount, int p) {
		if (p <= pBeans.size()) {
			pBn = pBeans.get(p);
			pBn.setCheckAmount(amount);
			pBeans.set(p, pBn);
		}
	}

	/**
	 * Passes the row's holder to the two-argument afterTextChanged, so the watcher can read the
	 * current tag. The before and on callbacks do nothing.
	 */
	private abstract class CustTextWatch implements TextWatcher {

		private ViewHolder mViewHolder;

		public CustTextWatch(ViewHolder holder) {
			mViewHolder = holder;
		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mViewHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	private final class ViewHolder {
		private View llt;
		private TextView mId;
		private TextView mName;
		private EditText et;
	}

}
