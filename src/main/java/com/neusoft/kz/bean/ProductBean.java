/*
 * Serializable description of one part as handled by the scanning screens: its id, name, brand,
 * picking code, amounts, position, unit and remark, with plain getters and setters.
 * DBUtil.getAccInfoByBarCode builds one from an acc_accinfo row and fills only accId, accName,
 * accPp and orderNum, so every other field stays at its default.
 */
package com.neusoft.kz.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 5440265290089825397L;

    private String accId;

    /**
     * getAccInfoByBarCode fills this from the picking_code column, not from an order table.
     */
    private String orderNum;

    /**
     * oldAmount, checkAmount and planAmount are ints defaulting to 0, while saleAmount is kept as
     * a String.
     */
    private int oldAmount;

    private int checkAmount;

    private String position;

    /**
     * getAccInfoByBarCode fills this from the nick_name column.
     */
    private String accName;

    private String unit;

    private String accIdOld;

    /**
     * Unlike the int amounts, this stays null until set.
     */
    private String saleAmount;

    /**
     * A boxed Boolean: it starts false, but setIsNew(null) makes getIsNew return null, so unboxing
     * callers must expect that.
     */
    private Boolean isNew = false;//是否是新增配件 false为否

    /**
     * getAccInfoByBarCode fills this from the acc_pp column.
     */
    private String accPp;
    private String barCode;

    private String orderId;

    // 库存
    private int planAmount;

    //备注
    private String remark;

    public String getAccPp() {
        return accPp;
    }

    public void setAccPp(String accPp) {
        this.accPp = accPp;
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(String saleAmount) {
        this.saleAmount = saleAmount;
    }

    public String getAccIdOld() {
        return accIdOld;
    }

    public void setAccIdOld(String accIdOld) {
        this.accIdOld = accIdOld;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOldAmount() {
        return oldAmount;
    }

    public void setOldAmount(int oldAmount) {
        this.oldAmount = oldAmount;
    }

    public int getCheckAmount() {
        return checkAmount;
    }

    public void setCheckAmount(int checkAmount) {
        this.checkAmount = checkAmount;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPlanAmount() {
        return planAmount;
    }

    public void setPlanAmount(int planAmount) {
        this.planAmount = planAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Lists every field, and unset String fields appear as the text null, which makes it useful
     * for logging partially filled lookups.
     */
    @Override
    public String toString() {
        return "ProductBean{" +
                "accId='" + accId + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", oldAmount=" + oldAmount +
                ", checkAmount=" + checkAmount +
                ", position='" + position + '\'' +
                ", accName='" + accName + '\'' +
                ", unit='" + unit + '\'' +
                ", accIdOld='" + accIdOld + '\'' +
                ", saleAmount='" + saleAmount + '\'' +
                ", isNew=" + isNew +
                ", accPp='" + accPp + '\'' +
                ", barCode='" + barCode + '\'' +
                ", orderId='" + orderId + '\'' +
                ", planAmount=" + planAmount +
                ", remark='" + remark + '\'' +
                '}';
    }
}
