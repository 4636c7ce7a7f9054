/*
 * Server answer that adds an order's header fields to the code and message inherited from
 * NorResponse. It holds user and order ids, a flag, a date, in and out storage values, creator,
 * customer, name, account values and three int counts. It has only plain getters and setters.
 */
package com.neusoft.kz.response;

public class ConfirmOrderResponse extends NorResponse {

	/**
	 * Kept fixed so that serialized instances stay readable while the field list is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The String fields stay null until they are set; the int fields read 0.
	 */
	private String userId;
	private String orderId;
	private int flag;
	private String orderDate;
	private String inStorage;
	private String outStorage;
	private String creater;
	private String customerName;
	private String name;
	private String accId;
	private String cyAccNo;
	private int skuAmount;
	private int amount;
	/**
	 * samount is stored separately from amount, and neither is computed from the other here.
	 */
	private int samount;
	/**
	 * Held as an int here, while PdDanRequest keeps subOrderId as a String, so moving it between
	 * the two needs a conversion.
	 */
	private int subOrderId;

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

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getInStorage() {
		return inStorage;
	}

	public void setInStorage(String inStorage) {
		this.inStorage = inStorage;
	}

	public String getOutStorage() {
		return outStorage;
	}

	public void setOutStorage(String outStorage) {
		this.outStorage = outStorage;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getCyAccNo() {
		return cyAccNo;
	}

	public void setCyAccNo(String cyAccNo) {
		this.cyAccNo = cyAccNo;
	}

	public int getSkuAmount() {
		return skuAmount;
	}

	public void setSkuAmount(int skuAmount) {
		this.skuAmount = skuAmount;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getSamount() {
		return samount;
	}

	public void setSamount(int samount) {
		this.samount = samount;
	}

	public int getSubOrderId() {
		return subOrderId;
	}

	public void setSubOrderId(int subOrderId) {
		this.subOrderId = subOrderId;
	}

}
