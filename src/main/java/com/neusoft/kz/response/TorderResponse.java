/*
 * Carries an order lookup result: the user, order and sub-order ids, the ProductBean lines,
 * several integer status codes, the confirmed SKU list and two boolean switches. Every field is a
 * plain value with a getter and setter. The primitive fields fall back to Java defaults when never
 * set, so flag, badFlag, isFromMain, samount and type read 0 and the booleans read false.
 */
package com.neusoft.kz.response;

import com.neusoft.kz.bean.ProductBean;

import java.util.ArrayList;

/***
 * 包含的数据有orderid,deatil,flag
 * 
 * 
 */
public class TorderResponse extends NorResponse {

	private static final long serialVersionUID = 8349250050442700944L;
	private String userId;
	private String orderId;
	/**
	 * The getters for this list and for confirmedSkuList return the stored ArrayList objects, so
	 * callers that add or remove items change this response directly.
	 */
	private ArrayList<ProductBean> orderDetail;
	// 订单返回结果标志,0为正常,1为禁用订单,2为以下几种情况：1.缺货订单，2.人为标记为缺货订单，3.关账订单
	private int flag;

	// 坏件标志
	private int badFlag;

	// 配置信息
	private String erpName;

	// 返回创建者是否为主号,0为分号,1为主号
	private int isFromMain;

	// addedAmount
	private int samount;

	// 返回已经确认的sku列表
	private ArrayList<String> confirmedSkuList;

	// 子订单号,子订单是指一次配货时,同一个订单下对应的不同单号的配货单
	private String subOrderId;

	// 实际作业的仓库号/仓库ID
	private String realStorageId;

	// 0:坏件 /1:配件/2:整机/3:主动作业/4:被动作业
	private int type;

	/**
	 * Primitive, so an absent value reads as false; LoginResponse keeps the same name as a
	 * nullable Boolean.
	 */
	private boolean needLocationManager;

	public boolean isCheckAccPp() {
		return checkAccPp;
	}

	public void setCheckAccPp(boolean checkAccPp) {
		this.checkAccPp = checkAccPp;
	}

	/**
	 * Declared after its accessors but otherwise a plain field, reading false until setCheckAccPp
	 * is called.
	 */
	private boolean checkAccPp;

	public int getBadFlag() {
		return badFlag;
	}

	public void setBadFlag(int badFlag) {
		this.badFlag = badFlag;
	}

	public String getErpName() {
		return erpName;
	}

	public void setErpName(String erpName) {
		this.erpName = erpName;
	}

	public int getIsFromMain() {
		return isFromMain;
	}

	public void setIsFromMain(int isFromMain) {
		this.isFromMain = isFromMain;
	}

	public int getSamount() {
		return samount;
	}

	public void setSamount(int samount) {
		this.samount = samount;
	}

	public ArrayList<String> getConfirmedSkuList() {
		return confirmedSkuList;
	}

	public void setConfirmedSkuList(ArrayList<String> confirmedSkuList) {
		this.confirmedSkuList = confirmedSkuList;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public ArrayList<ProductBean> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(ArrayList<ProductBean> orderDetail) {
		this.orderDetail = orderDetail;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getSubOrderId() {
		return subOrderId;
	}

	public void setSubOrderId(String subOrderId) {
		this.subOrderId = subOrderId;
	}

	public String getRealStorageId() {
		return realStorageId;
	}

	public void setRealStorageId(String realStorageId) {
		this.realStorageId = realStorageId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isNeedLocationManager() {
		return needLocationManager;
	}

	public void setNeedLocationManager(boolean needLocationManager) {
		this.needLocationManager = needLocationManager;
	}
}
