/*
 * Feeds the inherited list adapter from order detail lines. setData clears the shared list, copies
 * each line's order number, name, checked amount and old amount into a new ProductBean in the same
 * order, then refreshes the view; an empty input leaves the list empty.
 */
package com.neusoft.kz.adapter;

import android.content.Context;

import com.neusoft.kz.bean.AConfirmOrderBean;
import com.neusoft.kz.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 预单收货差异列表：把预单明细转成 ProductBean，沿用上架差异列表的显示（实收 - 计划）
 */
public class ASjRukuDialogFinishAdapter extends SjRukuDialogFinishAdapter {
    private final ArrayList<ProductBean> pBeans;

    public ASjRukuDialogFinishAdapter(Context context) {
        this(context, new ArrayList<ProductBean>());
    }

    /**
     * The list is created in the public constructor so that one instance reaches both super and
     * this field; setData's changes are what the parent reads.
     */
    private ASjRukuDialogFinishAdapter(Context context, ArrayList<ProductBean> pb) {
        super(context, pb);
        this.pBeans = pb;
    }

    public void setData(List<AConfirmOrderBean.OrderDetail> orderList) {
        pBeans.clear();
        for (AConfirmOrderBean.OrderDetail o : orderList) {
            ProductBean pb = new ProductBean();
            pb.setOrderNum(o.orderNum);
            pb.setAccName(o.accName);
            pb.setCheckAmount(o.checkAmount);
            pb.setOldAmount(o.oldAmount);
            pBeans.add(pb);
        }
        notifyDataSetChanged();
    }
}
