/*
 * Serializable data holder for an order confirmation, with public fields and no behaviour:
 * order-level identifiers, storage, amounts and flags, plus an orderDetail list of per-part lines.
 */
package com.neusoft.kz.bean;

import java.io.Serializable;
import java.util.List;

public class AConfirmOrderBean implements Serializable{

    public String code;
    public String message;
    public String userId;
    public String orderId;
    public int type;
    public int innerOuter;
    public String outStorage;
    public String inStorage;
    public String creater;
    public int amount;
    public int ruleAmount;
    public List<OrderDetail> orderDetail;

    public int flag;
    public String flagName;
    public int samount;

    public int realAmount;
    public int subOrderId;
    public int skuAmount;

    //特殊属性，表明是否需要查询库位信息
    public boolean needLocationManager;

    //货位+质保卡要求的字段
    public int isFromMain;
    /**
     * Paired with isFromMain as the fields the location and warranty-card flow needs.
     */
    public boolean checkAccPp;

    //坏件
    public int badAmount;
    public int badFlag;

    /**
     * One line of orderDetail; it is Serializable too, because serializing the outer bean also
     * serializes every element of this list.
     */
    public static class OrderDetail implements Serializable{
        public String code;
        public String message;
        public String accId;
        public String accName;
        public String orderNum;
        public int oldAmount;
        public int checkAmount;
        public int planAmount;
        public String position;
        public String unit;
        public int sort;
    }
}
