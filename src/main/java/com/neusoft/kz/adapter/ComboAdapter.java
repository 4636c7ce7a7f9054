/*
 * Lists combo rows with an order number, name, location and an editable actual amount; tapping the
 * location hands the view, tagged with its row index, to the caller's Callback. Amount edits go
 * through CustTextWatch into cacheData, which stores the amount unchanged and warns when it
 * exceeds the expected amount unless flag is true. The productBean field is shared by getView and
 * cacheData: getView points it at the row being drawn, and the amount setText makes cacheData
 * point it at the same row again before the location is read.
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

public class ComboAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProductBean> productBeans;
    private ProductBean productBean;
    /**
     * Row to highlight; -1 highlights none. The getView parameter of the same name shadows it, so
     * getView reads it as this.position.
     */
    private int position = -1;
    /**
     * True silences cacheData's warning. getView holds it true while filling the amount field, and
     * focusing a field resets it to false.
     */
    private boolean flag;

    public ComboAdapter(Context context, ArrayList<ProductBean> pbs, Callback callback) {
        mContext = context;
        productBeans = pbs;
        this.mCallback = callback;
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
        productBean =  productBeans.get(0);
        productBean = productBeans.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_combo_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._cargo_space);
            // The tag holds the row's position; like the amount field's, it is set again on reuse.
            holder.mCw.setTag(position);
            holder.mCw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller gets the tapped view and can read the row index from its tag.
                    mCallback.click(v);

                }
            });
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.et.setSelectAllOnFocus(true);
            holder.et.setTag(position);
            holder.et.addTextChangedListener(new CustTextWatch(holder) {
                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int p = (Integer) holder.et.getTag();
                    String num = s.toString();
                    // Text of 8 characters or fewer that Utils.isNumeric accepts reaches
                    // cacheData, which keeps parseInt within int range; an empty string that
                    // passes counts as 0.
                    if (num.length() < 9 && Utils.isNumeric(num)) {
                        if (num.length() == 0) {
                            num = "0";
                        }
                        cacheData(Integer.parseInt(num), p);
                    }
                }
            });

            // Attaches the row's bean to the row view under tag_first; it is refreshed on reuse.
            holder.llt.setTag(R.id.tag_first,productBean);//带入当前信息
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.mCw.setTag(position);
            holder.et.setTag(position);
            holder.llt.setTag(R.id.tag_first,productBean);
        }

        // Compares the highlighted row with the row being drawn.
        if (this.position == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }

        holder.mId.setText(productBean.getOrderNum());
        holder.mName.setText(productBean.getAccName());
        // setText runs the watcher, which calls cacheData and changes the productBean field. mCw
        // then reads that field, which is the same row. flag is held true meanwhile, so a redraw
        // shows no warning.
        boolean userFlag = flag;
        flag = true;
        holder.et.setText(String.valueOf(productBean.getCheckAmount()));
        flag = userFlag;
        holder.mCw.setText(productBean.getPosition());
        // Set on every draw, replacing the earlier listener on a reused view.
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
     * Stores the amount as typed: with 4 expected, typing 6 stores 6 and, with flag false, opens a
     * new warning each time. It also moves productBean to the edited row, which getView relies on.
     */
    void cacheData(int amount, int index) {
        if (index < productBeans.size()) {
            productBean = productBeans.get(index);
            int old = productBean.getOldAmount();
            if (!flag) {
                if (amount > old) {
                    showErrorDialog("此供应商编码：" + productBean.getOrderNum() + " " + "SKU数量超出");
                }
            }
            productBean.setCheckAmount(amount);
            productBeans.set(index, productBean);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Builds a new non-cancelable dialog per call; only its OK button closes it.
     */
    public void showErrorDialog(String message) {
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

    /**
     * Supplied in the constructor and called on every location tap, so it must be non-null by
     * then.
     */
    private Callback mCallback;

    public interface Callback {
        void click(View v);
    }

}
