/*
 * Shows an editable list of ProductBean rows with an order number, an account name, a clickable
 * cargo-space field and an amount field. Typing in the amount field goes through a TextWatcher to
 * cacheData, which stores the number as the bean's check amount. When flag is false and the number
 * is above the bean's old amount, cacheData also shows a warning dialog. Clicks on the cargo-space
 * field go to the Callback supplied at construction. setPosition picks one row to highlight.
 */
package com.neusoft.kz.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class DisComboAdapter extends BaseAdapter {

	/**
	 * When true, cacheData shows no over-amount warning. Focusing an amount field clears it,
	 * getView holds it true while binding, and the owner can set it through setFlag.
	 */
	private boolean flag;
	private Context mContext;
	private ArrayList<ProductBean> productBeans;
	/**
	 * The index of the highlighted row. The default of -1 matches no row.
	 */
	private int position = -1;
	/**
	 * Scratch reference shared by getView and cacheData. The watcher's cacheData call during
	 * binding reassigns it, but to the same bean, because the amount field's tag already holds
	 * this position.
	 */
	private ProductBean productBean;
	private Callback mCallback;

	public DisComboAdapter(Context context, ArrayList<ProductBean> pbs,
			Callback callback) {
		mContext = context;
		productBeans = pbs;
		mCallback = callback;
	}

	@Override
	public int getCount() {
		return productBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return productBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		productBean = productBeans.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_discombo_item, null);
			holder.llt = convertView.findViewById(R.id.llt);
			holder.mId = (TextView) convertView.findViewById(R.id._id);
			holder.mName = (TextView) convertView.findViewById(R.id._name);
			holder.mCw = (TextView) convertView
					.findViewById(R.id._cargo_space);
			// The row's position; set again on recycling, like the amount field's tag.
			holder.mCw.setTag(position);
			// The callback gets the clicked view, whose tag holds the row position.
			holder.mCw.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.click(v);
				}
			});
			holder.et = (EditText) convertView.findViewById(R.id._snum);
			holder.et.setSelectAllOnFocus(true);
			holder.et.setTag(position);
			// The watcher is added once per inflated row and reads the row index from the tag on
			// each change, so edits on a recycled row reach the bean now shown.
			holder.et.addTextChangedListener(new CustTextWatch(holder) {
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					int p = (Integer) holder.et.getTag();
					String num = s.toString();
					// Text of 9 or more characters is ignored, which keeps parseInt within int
					// range (eight digits at most, 99999999). Empty text becomes 0 only if
					// Utils.isNumeric accepts it, since that check comes first.
					if (num.length() < 9) {
						if (Utils.isNumeric(num)) {
							if (num.length() == 0) {
								num = "0";
							}
							cacheData(Integer.parseInt(num), p);
						}
					}
				}
			});
			// Stores the bean on the row under tag_first, so code holding the row view can reach
			// its bean.
			holder.llt.setTag(R.id.tag_first, productBean);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.mCw.setTag(position);
			holder.et.setTag(position);
			holder.llt.setTag(R.id.tag_first, productBean);
		}
		// Only the row matching the setPosition value gets the highlight colour. Every other row
		// is reset to white, because recycled views keep their background.
		if (this.position == position) {
			holder.llt.setBackgroundResource(R.color.orage_color);
		} else {
			holder.llt.setBackgroundResource(R.color.white);
		}
		holder.mId.setText(productBean.getOrderNum());
		holder.mName.setText(productBean.getAccName());
		// setText fires the watcher, so binding also writes the same amount back through
		// cacheData; flag is held true meanwhile, so a redraw shows no warning.
		boolean userFlag = flag;
		flag = true;
		holder.et.setText(String.valueOf(productBean.getCheckAmount()));
		flag = userFlag;
		holder.mCw.setText(productBean.getPosition());
		// A new listener replaces the old one on every bind. Focusing the field marks later edits
		// as typing and so turns the warning back on.
		holder.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					flag = false;
				}
			}
		});
		return convertView;
	}

	/**
	 * Stores the index without redrawing, so the highlight moves only on the next getView calls.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Example: with an old amount of 10, typing 12 while flag is false shows the dialog and still
	 * stores 12, because the warning does not block the write.
	 */
	void cacheData(int amount, int p) {
		if (p <= productBeans.size()) {
			productBean = productBeans.get(p);
			int old = productBean.getOldAmount();
			if (!flag && amount > old) {
				showErrorDialog("此供应商编码：" + productBean.getOrderNum() + " SKU数量超出");
			}
			productBean.setCheckAmount(amount);
			productBeans.set(p, productBean);
		}
	}

	/**
	 * 
	 * @Title: showErrorDialog
	 * @Description: 提示信息
	 * @param pMessage
	 *            提示内容
	 */
	public void showErrorDialog(String pMessage) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(pMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Ties each watcher to its row's holder, so the two-argument afterTextChanged can read that
	 * row's tag. The other TextWatcher methods do nothing.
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
	
	/**
	 * Implemented by the owner to react to cargo-space clicks.
	 */
	public interface Callback {
		public void click(View v);
	}

}
