/*
 * Shows ProductBean rows with order number, account name, position text, old amount and an
 * editable checked amount, with one row optionally highlighted. Each edit goes through the row's
 * watcher into cacheData, which stores the amount in the bean at the input's position tag with no
 * limit check or warning. Taps on a row's position text go to the caller's Callback with the
 * tapped view, whose tag getView keeps set to that row's current position.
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

/**
 * 入库adapter
 */
public class SjRuKuAdapter extends BaseAdapter {
    private ArrayList<ProductBean> pBeans;
    private Context mContext;
    private ProductBean pBn;
    private int postio = -1;
    /**
     * Receives taps on the position text; getView calls it without a null check, so a null
     * callback fails at the first tap.
     */
    private Callback mCallback;

    public SjRuKuAdapter(Context context, ArrayList<ProductBean> pb, Callback callBack) {
        this.mContext = context;
        this.pBeans = pb;
        this.mCallback = callBack;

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
        ProductBean pb = pBeans.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_wcruku_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._num);
            holder.mCw.setTag(position);
            holder.mCw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.click(v);
                }
            });
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.mSum = (TextView) convertView.findViewById(R.id._jame);
            holder.et.setSelectAllOnFocus(true);//获取编辑框焦点时全选
            holder.et.setTag(position);
            holder.et.addTextChangedListener(new CustTextWatch(holder) {
                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int p = (Integer) holder.et.getTag();
                    String num = s.toString();
                    // Only text shorter than 9 characters that passes Utils.isNumeric is stored,
                    // which keeps parsed values within int range; other text leaves the bean
                    // unchanged.
                    if (num.length() < 9 && Utils.isNumeric(num)) {
                        cacheData(Integer.parseInt(num), p);
                    }
                }
            });
            holder.llt.setTag(R.id.tag_first, pb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.et.setTag(position);
            holder.mCw.setTag(position);
            holder.llt.setTag(R.id.tag_first, pb);
        }
        // The white branch clears a highlight a recycled view may still carry from its earlier
        // position.
        if (postio == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }
        holder.mId.setText(pb.getOrderNum());
        holder.mName.setText(pb.getAccName());
        // setText runs the watcher at once, writing the bean's own amount back to the freshly
        // tagged position, so binding leaves the data unchanged.
        holder.et.setText(String.valueOf(pb.getCheckAmount()));
        holder.mCw.setText(pb.getPosition());
        holder.mSum.setText(String.valueOf(pb.getOldAmount()));
        return convertView;
    }

    /**
     * Used by the next getView only; the caller must refresh the list for the highlight to move.
     */
    public void setPostion(int p) {
        this.postio = p;
    }

    private final class ViewHolder {
        private TextView mId;
        private TextView mName;
        private TextView mCw;
        private TextView mSum;
        private EditText et;
        private View llt;
    }

    /**
     * Positions at or past the list size are ignored; otherwise the bean is updated in place.
     */
    void cacheData(int amount, int position) {
        if (position < pBeans.size()) {
            pBn = pBeans.get(position);
            pBn.setCheckAmount(amount);
            pBeans.set(position, pBn);
        }
    }


    /**
     * Forwards afterTextChanged with the holder it was made for, so the subclass can read the
     * row's current position tag.
     */
    private abstract class CustTextWatch implements TextWatcher {
        private ViewHolder mViewHolder;

        public CustTextWatch(ViewHolder vh) {
            this.mViewHolder = vh;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mViewHolder);
        }

        public abstract void afterTextChanged(Editable s, ViewHolder vh);
    }

    /**
     * Implemented by the list's owner to handle taps on a row's position text; the view passed
     * carries the row position as an Integer tag.
     */
    public interface Callback {
        void click(View view);
    }
}
