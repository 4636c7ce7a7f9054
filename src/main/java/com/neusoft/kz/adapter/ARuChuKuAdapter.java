/*
 * Shows a list of ProductBean rows for stock in or out, each with an order number, name, location,
 * expected amount and an editable actual amount. Edits in a row's amount field go through
 * CustTextWatch to cacheData, which caps the actual amount at the expected one and, unless isFlag
 * is set, warns through the shared alertDialog; confirming that warning resets the row to its
 * expected amount through modifyCheckData. Tapping a row opens showCwDialog, where a location is
 * typed. Callers look rows up by accId with isCodeOk or getPosition and bump them with modifyData,
 * which also marks the row postio for highlighting.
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

public class ARuChuKuAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ProductBean> pBeans;
    private ProductBean pBn;
    /**
     * Row to highlight in orange; -1 highlights none. Set by modifyData and setPostion.
     */
    private int postio = -1;
    /**
     * alertDialog is built once and reused by the two-argument showErrorDialog, so the isShowing
     * check in cacheData keeps a second warning from stacking while one is open.
     */
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * Chooses the warning text in cacheData: 0 for stock in, 1 for stock out; any other value
     * leaves the message empty.
     */
    private int chuRuFlag = 0;
    /**
     * When true, cacheData still caps amounts but shows no warning; focusing an amount field sets
     * it back to false.
     */
    private boolean isFlag;
    /**
     * Stored together with type for the location check in showCwDialog.
     */
    private boolean isNeedLocationManager;
    private int type;

    public ARuChuKuAdapter(Context context, ArrayList<ProductBean> pbs, int type,
                           boolean isNeedLocationManager) {
        mContext = context;
        pBeans = pbs;
        this.isNeedLocationManager = isNeedLocationManager;
        this.type = type;
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialog = alertDialogBuilder.create();
    }


    /**
     * 0代表入库1代表出库
     */
    public void setChuRuFlag(int chuRuFlag) {
        this.chuRuFlag = chuRuFlag;
    }

    /**
     * Swaps in a new list, then clears each row whose actual amount is not zero by setting its
     * location to empty and its amount to 0. getCount already reads the new list, so the loop
     * walks pbs.
     */
    public void updateData(ArrayList<ProductBean> pbs, int type, boolean isNeedLocationManager) {
        pBeans = pbs;
        this.isNeedLocationManager = isNeedLocationManager;
        this.type = type;
        for (int i = 0; i < getCount(); i++) {
            ProductBean p = (ProductBean) getItem(i);
            if (p.getCheckAmount() != 0) {
                p.setPosition("");
                p.setCheckAmount(0);
                pbs.set(i, p);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return pBeans.get(position);
    }

    public boolean isCodeOk(String accId) {
        boolean found = false;
        for (int i = 0; i < pBeans.size(); i++) {
            if (pBeans.get(i).getAccId().equals(accId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the index as a string, or null when nothing matches. With duplicate accIds the loop
     * keeps going, so the last match wins: matches at 1 and 4 give "4".
     */
    public String getPosition(String accId) {
        String position = null;
        for (int i = 0; i < pBeans.size(); i++) {
            if (pBeans.get(i).getAccId().equals(accId)) {
                position = String.valueOf(i);
            }
        }
        return position;
    }

    /**
     * Adds one to the row's actual amount without capping it at the expected amount, and makes the
     * row the highlighted one.
     */
    public void modifyData(int position) {
        System.out.println("position = " + position);
        postio = position;
        ProductBean pb = (ProductBean) getItem(position);
        int num = pb.getCheckAmount();
        pb.setCheckAmount(num + 1);
        System.out.println("ProductBean = " + pb.toString());
        if (pb != null) {
            pBeans.set(position, pb);
        }
        notifyDataSetChanged();
    }

    //将实际数量重置为应有数量
    public void modifyCheckData(int position) {
        System.out.println("position = " + position);
        ProductBean pb = (ProductBean) getItem(position);
        int oldAmount = pb.getOldAmount();
        pb.setCheckAmount(oldAmount);
        System.out.println("ProductBean = " + pb.toString());
        if (pb != null) {
            pBeans.set(position, pb);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and wires a row view once, then reuses it through the ViewHolder kept in the
        // view's tag.
        ViewHolder holder = null;
        final ProductBean pb = pBeans.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_ruku_item, null);
            holder.llt = convertView.findViewById(R.id.llt);
            holder.mId = (TextView) convertView.findViewById(R.id._id);
            holder.mName = (TextView) convertView.findViewById(R.id._name);
            holder.mCw = (TextView) convertView.findViewById(R.id._num);
            holder.et = (EditText) convertView.findViewById(R.id._snum);
            holder.mSum = (TextView) convertView.findViewById(R.id._jame);
            holder.et.setSelectAllOnFocus(true);
            // The field's tag carries the row index and is reset on reuse, so the single watcher
            // added here always writes to the row the view shows now.
            holder.et.setTag(position);
            holder.et.addTextChangedListener(new CustTextWatch(holder) {
                @Override
                public void afterTextChanged(Editable s, ViewHolder holder) {
                    int pos = (Integer) holder.et.getTag();
                    String num = s.toString();
                    // Text of 8 characters or fewer that Utils.isNumeric accepts goes to
                    // cacheData, which keeps parseInt within int range; an empty string that
                    // passes is read as 0.
                    if (num.length() < 9 && Utils.isNumeric(num)) {
                        if (num.length() == 0) {
                            num = "0";
                        }
                        cacheData(Integer.parseInt(num), pos);
                    }
                }
            });


            // The bean rides on the row's tag, which is refreshed on reuse, so a click opens the
            // location dialog for the row now shown rather than the one the view was made for.
            holder.llt.setTag(R.id.tag_first, pb);//带入当前信息
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.et.setTag(position);
            holder.llt.setTag(R.id.tag_first, pb);
        }

        if (postio == position) {
            holder.llt.setBackgroundResource(R.color.orage_color);
        } else {
            holder.llt.setBackgroundResource(R.color.white);
        }

        holder.mId.setText(pb.getOrderNum());
        holder.mName.setText(pb.getAccName());
        // setText runs the watcher above, so each redraw sends the bean's own amount back through
        // cacheData with isFlag as it stands.
        holder.et.setText(String.valueOf(pb.getCheckAmount()));
        holder.mCw.setText(pb.getPosition());
        holder.mSum.setText(String.valueOf(pb.getOldAmount()));

        // Set on every draw, replacing the earlier listener on a reused view; gaining focus clears
        // isFlag so that typed amounts are warned about again.
        holder.et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isFlag = false;
                }
            }
        });

        /**
         * 移库-出库/入库增加库位的操作
         */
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
     * Opens a non-cancelable dialog prefilled with the bean's location. Confirming with non-empty
     * text stores the trimmed text on the bean itself and redraws the list; empty text sets an
     * error on the field instead.
     */
    public void showCwDialog(final ProductBean pn) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_view, null);
        final EditText er = (EditText) view.findViewById(R.id.dialog_edt);
        er.setText(pn.getPosition());
        //新建一个AlertDialog
        new AlertDialog.Builder(mContext).setTitle("输入货位").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String cw = er.getText().toString().trim();

                if (cw.length() > 0) {
                    if (isNeedLocationManager && (type == 3 || type == 4)) {
                        String[] locatorsSplitByFullWidthComma = cw.split("，");
                        String[] locatorsSplitByHalfWidthComma = cw.split(",");
                        if (locatorsSplitByFullWidthComma.length > locatorsSplitByHalfWidthComma.length) {
                        }
                    }
                    pn.setPosition(cw);
                    ARuChuKuAdapter.this.notifyDataSetChanged();
                    dialog.cancel();
                } else {
                    er.setError("请输入货位");
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setCancelable(false).create().show();
    }

    public void setPostion(int postion) {
        postio = postion;
    }

    /**
     * Caps the row's actual amount at its expected amount. With 5 expected, typing 7 stores 5 and,
     * if isFlag is false and no warning is open, shows one; typing 3 stores 3.
     */
    void cacheData(int amount, int index) {
        if (index < pBeans.size()) {
            pBn = pBeans.get(index);
            int old = pBn.getOldAmount();
            if (!isFlag) {
                if (amount > old) {
                    String tip = "";
                    if (chuRuFlag == 0) {
                        tip = "拣货码为" + ":" + pBn.getOrderNum() + "实际数量超出应入数量!";
                    }
                    if (chuRuFlag == 1) {
                        tip = "拣货码为" + ":" + pBn.getOrderNum() + "实际数量超出应出数量!";
                    }
                    if (!alertDialog.isShowing()) {
                        showErrorDialog(index, tip);
                    }
                }
            }
            if (amount >= old) {
                pBn.setCheckAmount(old);
                pBeans.set(index, pBn);
            } else {
                pBn.setCheckAmount(amount);
                pBeans.set(index, pBn);
            }

        }
    }

    /**
     * Sets isFlag; true silences cacheData's warnings until an amount field gains focus.
     */
    public void setFlag(boolean isflag) {
        isFlag = isflag;
    }

    /**
     * Builds a fresh non-cancelable notice on each call, separate from alertDialog; its OK button
     * only closes it.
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

    /**
     * Reuses the shared alertDialog. Its OK button closes it and resets the row at position to its
     * expected amount through modifyCheckData, which also redraws the list.
     */
    public void showErrorDialog(final int position, String message) {
        alertDialog.setTitle("提示");
        alertDialog.setMessage(message);
        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                modifyCheckData(position);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private final class ViewHolder {
        private TextView mId;
        private TextView mName;
        private TextView mCw;
        private EditText et;
        private TextView mSum;
        private View llt;

    }

    /**
     * Binds a TextWatcher to its holder so that afterTextChanged can read the field's current row
     * tag; the other two callbacks do nothing.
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
