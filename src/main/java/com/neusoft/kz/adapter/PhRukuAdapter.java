/*
 * Binds a list of ProductBean entries to rows that show the bean's order number, account name and
 * old amount, plus an input for the checked amount. Each keystroke is parsed by the row's watcher
 * and passed to cacheData. cacheData writes the value into the bean at the position held in the
 * input's tag, which getView refreshes on every bind. It shows a blocking warning when the amount
 * exceeds the old amount, unless setFlag(true) is in effect or getView itself is setting the text.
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

public class PhRukuAdapter extends BaseAdapter {
    private ArrayList<ProductBean> pBeans;
    private Context mContext;
    private ProductBean pBn;
    /**
     * Index of the highlighted row; the default -1 matches no position, so no row is highlighted
     * until setPostion is called.
     */
    private int postio = -1;

    /**
     * While true, cacheData stores amounts without warning; the focus listener in getView resets
     * it to false when an amount input gains focus, so suppression lasts only until the user
     * starts editing.
     */
    public void setFlag(boolean flag) {
        this.isFlag = flag;
    }

    private boolean isFlag = false;

    /**
     * True while getView sets a row's amount, so that the watcher's write-back does not warn.
     */
    private boolean isBind = false;

    public PhRukuAdapter(Context context, ArrayList<ProductBean> pb) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Listeners and the holder are created once per inflated row; recycled rows only need the
        // tag updated, because the watcher reads the tag at each edit instead of capturing a
        // position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chuku_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._jame);
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.et.setSelectAllOnFocus(true);
            holder.et.setTag(position);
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
                    // Input of 9 or more characters is ignored, which keeps parsed values at most
                    // 99,999,999 and inside int range; clearing the field stores 0.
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
        // Non-highlighted rows are reset to white explicitly, because a recycled view may still
        // carry the orange background from its previous position.
        if (postio == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }
        holder.mId.setText(pb.getOrderNum());
        holder.mName.setText(pb.getAccName());
        holder.mCw.setText(String.valueOf(pb.getOldAmount()));
        // This runs after the tag is updated, so the watcher it triggers writes to the correct
        // list entry, without the warning that an edit gets.
        isBind = true;
        holder.et.setText(String.valueOf(pb.getCheckAmount()));
        isBind = false;
        return convertView;
    }

    /**
     * Takes effect on the next getView only; this does not call notifyDataSetChanged, so the
     * caller must refresh the list.
     */
    public void setPostion(int p) {
        this.postio = p;
    }

    private final class ViewHolder {
        private TextView mId;
        private TextView mName;
        private TextView mCw;
        private EditText et;
        private View llt;
    }

    /**
     * Stores an edited amount into the list entry at the given position and warns when it exceeds
     * the old amount, unless the flag is set or a row is being bound. The amount is stored even when
     * the warning is shown.
     */
    void cacheData(int amount, int position) {
        // Example with old amount 5: typing 1 then 2 stores 1 silently, then stores 12 with a
        // warning, and a following 0 stores 120 and warns again.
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


    /**
     * Keeps the holder of the row it was made for and forwards only afterTextChanged with it, so
     * the subclass can read that row's current position tag.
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
     * The dialog is not cancelable, so back presses and outside touches leave it open; only the
     * positive button closes it.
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
}
