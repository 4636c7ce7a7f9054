/*
 * Lists stock-out rows with an order number, name, expected amount and an editable actual amount.
 * Each amount edit runs through CustTextWatch into cacheData, which stores the typed amount as it
 * is and, unless isFlag is set, shows a new warning dialog when it exceeds the expected amount.
 * setPostion picks a row to highlight, and setFlag silences warnings until an amount field gains
 * focus.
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

public class ChukuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProductBean> pBeans;
    private ProductBean pBn;
    /**
     * Highlighted row; -1 highlights none.
     */
    private int postio = -1;
    /**
     * True silences the over-amount warning; focusing an amount field sets it back to false.
     */
    private boolean isFlag = false;

    public ChukuAdapter(Context context, ArrayList<ProductBean> pbs) {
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
    //该函数用于设置列表中的组件
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {  //确定这个位置的item是否显示数据了，如果第一次
            holder = new ViewHolder();//新建一个holder放置该位置的item显示数据内容
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chuku_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._jame);
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.et.setSelectAllOnFocus(true);
            // The field's tag holds the row now shown and is reset on reuse, so the one watcher
            // made here always writes to the right row.
            holder.et.setTag(position);
            // Attached only when the view is inflated, so each reused view keeps the same single
            // focus listener.
            holder.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        isFlag = false;
                    } 

                }
            });
            holder.et.addTextChangedListener(new CustTextWatch(holder) {

                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int p = (Integer) holder.et.getTag();
                    String num = s.toString();
                    // Fields of 9 or more characters are ignored. An empty field becomes "0"
                    // before the Utils.isNumeric check, so clearing the field is handled as 0.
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
        if (postio == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }
        holder.mId.setText(pb.getOrderNum());
        holder.mName.setText(pb.getAccName());
        holder.mCw.setText(String.valueOf(pb.getOldAmount()));
        // setText fires the watcher, so each redraw passes the bean's own amount to cacheData with
        // isFlag as it stands.
        holder.et.setText(String.valueOf(pb.getCheckAmount()));
        return convertView;
    }

    public void setFlag(boolean isflag) {
        isFlag = isflag;
    }

    public void setPostion(int postion) {
        postio = postion;
    }

    /**
     * Stores the amount without a cap, unlike ARuChuKuAdapter.cacheData: with 5 expected, typing 7
     * stores 7 and warns only if isFlag is false. Every such call while over the limit opens
     * another dialog.
     */
    void cacheData(int amount, int index) {
        if (index < pBeans.size()) {
            pBn = pBeans.get(index);
            int old = pBn.getOldAmount();
            if (!isFlag) {
                if (amount > old) {
                    showErrorDialog("此供应商编码:" + pBn.getOrderNum() + " SKU数量超出");
                }
            }
            pBn.setCheckAmount(amount);
            pBeans.set(index, pBn);
        }
    }

    /**
     * Builds a new non-cancelable dialog per call; only its OK button closes it.
     */
    public void showErrorDialog(String message) {//用AlertDialog
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        }).setCancelable(false).create().show();
    }

    private final class ViewHolder {
        private TextView mId;
        private TextView mName;
        private TextView mCw;
        private EditText et;
        private View llt;

    }

    /**
     * Binds a TextWatcher to its holder so afterTextChanged can read the field's current row tag;
     * the other callbacks do nothing.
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

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public abstract void afterTextChanged(Editable s, ViewHolder holder);

    }

}
