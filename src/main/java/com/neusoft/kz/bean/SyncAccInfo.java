package com.neusoft.kz.bean;

import java.io.Serializable;

/**
 * Serializable record of one part received during sync. DBUtil.inserttable writes each record as
 * an acc_accinfo row, mapping accId, barCode, accPp, nickName and pickingCode to the accinfo_id,
 * bar_code, acc_pp, nick_name and picking_code columns.
 */
public class SyncAccInfo implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Used as the row key: inserttable deletes any row with this accinfo_id before inserting.
     */
    private String accId;
    private String accPp;
    /**
     * Before storage, inserttable replaces ASCII commas in this value with fullwidth commas, the
     * separator the barcode lookup pattern expects.
     */
    private String barCode;
    private String pickingCode;
    private String nickName;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAccPp() {
        return accPp;
    }

    public void setAccPp(String accPp) {
        this.accPp = accPp;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getPickingCode() {
        return pickingCode;
    }

    public void setPickingCode(String pickingCode) {
        this.pickingCode = pickingCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Prints all five fields, and null ones appear as the text null.
     */
    @Override
    public String toString() {
        return "SyncAccInfo{" +
                "accId='" + accId + '\'' +
                ", accPp='" + accPp + '\'' +
                ", barCode='" + barCode + '\'' +
                ", pickingCode='" + pickingCode + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
