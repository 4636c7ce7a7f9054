/*
 * Shows a list of ProductBean rows with order number, account name, stored position text, old
 * amount and an editable checked amount. Edits flow through a per-row watcher into cacheData,
 * which writes the bean at the position tag refreshed on every bind. cacheData warns when the
 * amount exceeds the old amount, unless setFlag(true) is in effect or getView is binding. Tapping
 * a row opens showCwDialog for the bean stored on the row under R.id.tag_first; confirming a
 * non-empty entry saves it as the bean's position and refreshes the list.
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

/**
 * 入库adapter
 */
public class RuKuAdapter extends BaseAdapter {
    private ArrayList<ProductBean> pBeans;
    private Context mContext;
    private ProductBean pBn;
    /**
     * Highlighted row index; -1 matches no position, so nothing is highlighted until setPostion is
     * called.
     */
    private int postio = -1;
    /**
     * While true, over-amount warnings are skipped; focusing an amount input resets it to false.
     */
    private boolean isFlag;
    /**
     * True while getView sets a row's amount, so that the watcher's write-back does not warn.
     */
    private boolean isBind;
    /**
     * Read only in showCwDialog, together with type, when a position entry is confirmed.
     */
    private boolean isNeedLocationManager;
    private int type;

    public RuKuAdapter(Context context, ArrayList<ProductBean> pb, int type, boolean needLocation) {
        this.mContext = context;
        this.pBeans = pb;
        this.isNeedLocationManager = needLocation;
        this.type = type;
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
        // Only a newly inflated row gets a watcher; a recycled row keeps its watcher and only has
        // its tags refreshed, so edits reach whichever bean the row currently shows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ruku_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._num);
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.mSum = (TextView) convertView.findViewById(R.id._jame);
            holder.et.setSelectAllOnFocus(true);//获取编辑框焦点时全选
            holder.et.setTag(position);
            holder.et.addTextChangedListener(new CustTextWatch(holder) {
                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int p = (Integer) holder.et.getTag();
                    String num = s.toString();
                    // The numeric check runs before the empty-to-0 substitution, so empty text is
                    // stored as 0 only when Utils.isNumeric accepts it. The 9-character limit
                    // keeps values at most 99,999,999, within int range.
                    if (num.length() < 9 && Utils.isNumeric(num)) {
                        if (num.length() == 0) {
                            num = "0";
                        }
                        cacheData(Integer.parseInt(num), p);
                    }
                }
            });
            holder.llt.setTag(R.id.tag_first, pb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.et.setTag(position);
            holder.llt.setTag(R.id.tag_first, pb);
        }
        // Other rows are reset to white because a recycled view may still be orange from its
        // previous position.
        if (postio == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }
        holder.mId.setText(pb.getOrderNum());
        holder.mName.setText(pb.getAccName());
        // Setting text triggers the watcher, which writes this same amount back to the current
        // position, without the warning that an edit gets.
        isBind = true;
        holder.et.setText(String.valueOf(pb.getCheckAmount()));
        isBind = false;
        holder.mCw.setText(pb.getPosition());//设置货位
        holder.mSum.setText(String.valueOf(pb.getOldAmount()));

        // Installed on every bind and replacing any earlier listener; gaining focus clears the
        // flag so the user's own edits are checked again.
        holder.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isFlag = false;
                }
            }
        });
        // Recreated on every bind; it reads the bean from the tag rather than capturing pb, so it
        // always follows the latest bind.
        holder.llt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductBean pb = (ProductBean) v.getTag(R.id.tag_first);
                showCwDialog(pb);
            }
        });
        return convertView;
    }

    /**
     * Has no visible effect until the list is redrawn; this does not call notifyDataSetChanged.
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
     * Stores the edited amount and warns when it exceeds the old amount and the flag is clear,
     * unless a row is being bound; the value is saved even when the warning is shown.
     */
    void cacheData(int amount, int position) {
        // The size check skips positions that no longer exist. Example with old amount 10: typing
        // 1, 12 stores 1 silently and then 12 with a warning; the amount is saved in both cases.
        if (position < pBeans.size()) {
            pBn = pBeans.get(position);
            int old = pBn.getOldAmount();
            if (!isFlag && !isBind && amount > old) {
                showErrorDialog("此供应商编码:" + pBn.getOrderNum() + " SKU数量超出");
            }
            pBn.setCheckAmount(amount);
            pBeans.set(position, pBn);
        }
    }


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

    public void setFlag(boolean flag) {
        this.isFlag = flag;
    }

    /**
     * Not cancelable, so only the positive button closes it.
     */
    public void showErrorDialog(String str) {
        new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage(str)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * The field starts with the bean's current position text.
     */
    public void showCwDialog(final ProductBean pn) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_view, null);
        final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
        er.setText(pn.getPosition());
        new AlertDialog.Builder(mContext)
                .setTitle("输入货位")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String cw = er.getText().toString().trim();
                        // Input is trimmed first, so whitespace alone counts as empty and sets an
                        // error on the field instead of being saved.
                        if (cw.length() > 0) {
                            if (isNeedLocationManager && (type == 3 || type == 4)) {//如果智能管理货位
                                String[] temp1 = cw.split("，");//全角
                                String[] temp2 = cw.split(",");//半角
                                if (temp1.length > temp2.length) {
                                }
                            }
                            // The bean is changed in place, and notifyDataSetChanged redraws the
                            // rows so the new text appears in the row's mCw view.
                            pn.setPosition(cw);
                            notifyDataSetChanged();
                            dialog.cancel();
                        } else {
                            er.setError("请输入货位");
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setCancelable(false).create().show();
    }
}
