/*
 * Holds an integer flag and a list of ProductBean lines on top of NorResponse; flag reads 0 and
 * the list reads null until they are set.
 */
package com.neusoft.kz.response;

import com.neusoft.kz.bean.ProductBean;

import java.util.ArrayList;

public class HistoryResponse extends NorResponse {

	private static final long serialVersionUID = -7578320403482021108L;
	private int flag;
	private ArrayList<ProductBean> orderDetail;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public ArrayList<ProductBean> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(ArrayList<ProductBean> orderDetail) {
		this.orderDetail = orderDetail;
	}

}
