/*
 * Shows each ProductBean as three read-only text fields, giving its order number, name and actual
 * amount, with no editing or listeners.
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

public class DialogFinishAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProductBean> pBeans;
    
    public DialogFinishAdapter(Context context,ArrayList<ProductBean> pbs){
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
        // Inflates once per row view and reuses it afterwards. ViewHolder here is the utils class,
        // called with the row view and an id to get each text view.
        if(convertView ==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dialog_item, null);
        }
        TextView mName = ViewHolder.get(convertView, R.id.zhuti);
        TextView mSnum = ViewHolder.get(convertView, R.id.s_num);
        TextView mNum = ViewHolder.get(convertView, R.id.j_num);
        
        ProductBean pb = pBeans.get(position);
        
        mName.setText(pb.getOrderNum());
        mSnum.setText(pb.getAccName());
        // String.valueOf is needed because an int passed to setText would be taken as a string
        // resource id.
        mNum.setText(String.valueOf(pb.getCheckAmount()));
        return convertView;
    }

}
