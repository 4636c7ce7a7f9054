/*
 * Shows ProductBean rows with an order number, an account name, a position field and an editable
 * check-amount field. A TextWatcher added to each inflated row turns what the user types into an
 * int and writes it to the bean through cacheData. setPostion marks one row for highlighting. Row
 * indexes travel in the amount field's tag, so recycled views write to the row they currently
 * show.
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

public class PandianAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProductBean> pBeans;
	/**
	 * The index of the highlighted row. The default of -1 highlights none.
	 */
	private int postio = -1;
	/**
	 * Scratch reference used only inside cacheData.
	 */
	private ProductBean pBn;

	public PandianAdapter(Context context, ArrayList<ProductBean> pbs) {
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
					R.layout.adapter_pandian_item, null);
			holder.llt = convertView.findViewById(R.id.llt);
			holder.mId = (TextView) convertView.findViewById(R.id._id);
			holder.mName = (TextView) convertView.findViewById(R.id._name);
			holder.mCw = (TextView) convertView.findViewById(R.id._jame);
			holder.et = (EditText) convertView.findViewById(R.id._snum);
			holder.et.setSelectAllOnFocus(true);
			// The tag is set on creation and again on every recycle, and the watcher reads it as
			// its target row.
			holder.et.setTag(position);
			holder.et.addTextChangedListener(new CustTextWatch(holder) {
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					int p = (Integer) holder.et.getTag();
					String num = s.toString();
					// Input of 9 or more characters is dropped, which keeps parseInt within int
					// range. Empty input is changed to "0" before the numeric check, so clearing
					// the field stores 0.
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
		// Recycled rows keep their old background, so both branches set it.
		if (postio == position) {
			holder.llt.setBackgroundResource(R.color.orage_color);
		} else {
			holder.llt.setBackgroundResource(R.color.white);
		}
		holder.mId.setText(pb.getOrderNum());
		holder.mName.setText(pb.getAccName());
		// setText fires the watcher, so binding writes the same amount back to the bean through
		// cacheData.
		holder.et.setText(String.valueOf(pb.getCheckAmount()));
		holder.mCw.setText(pb.getPosition());
		return convertView;
	}

	/**
	 * Stores the index without calling notifyDataSetChanged, so the owner must refresh the list to
	 * move the highlight.
	 */
	public void setPostion(int postion) {
		postio = postion;
	}

	/**
	 * Sets the bean's check amount in place. The set call then puts the same object back at index
	 * p.
	 */
	void cacheData(int amount, int p) {
		if (p <= pBeans.size()) {
			pBn = pBeans.get(p);
			pBn.setCheckAmount(amount);
			pBeans.set(p, pBn);
		}
	}

	/**
	 * Hands each watcher its row's holder, so the two-argument afterTextChanged can read the
	 * current tag. The other callbacks do nothing.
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
		private TextView mCw;
		private EditText et;
	}

}
