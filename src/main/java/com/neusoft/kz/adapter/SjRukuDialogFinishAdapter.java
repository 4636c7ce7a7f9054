/*
 * Read-only summary list: each row shows a bean's order number and account name and the signed
 * difference between its checked and old amounts, with child views looked up through the
 * ViewHolder.get utility.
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

public class SjRukuDialogFinishAdapter extends BaseAdapter {
    private ArrayList<ProductBean> pBeans;
    private Context mContext;

    public SjRukuDialogFinishAdapter(Context context, ArrayList<ProductBean> pb) {
        this.mContext = context;
        this.pBeans = pb;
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
    public View getView(int i, View v, ViewGroup viewGroup) {

        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.adapter_dialog_item, null);
        }
        TextView mName = (TextView) ViewHolder.get(v, R.id.zhuti);
        TextView mSnum = (TextView) ViewHolder.get(v, R.id.s_num);
        TextView mNum = (TextView) ViewHolder.get(v, R.id.j_num);

        ProductBean pb = pBeans.get(i);
        mName.setText((pb.getOrderNum()));
        mSnum.setText((pb.getAccName()));
        // Positive differences get an explicit plus sign; zero and negatives print as is. Example:
        // checked 7, old 5 shows +2; checked 3, old 5 shows -2; equal amounts show 0.
        int num = pb.getCheckAmount() - pb.getOldAmount();
        if (num > 0) {
            mNum.setText("+" + String.valueOf(num));
        } else {
            mNum.setText(String.valueOf(num));
        }
        return v;
    }
}
