/*
 * Describes one SKU entry with an account id, names, a location code and an amount. It is the
 * element type of the skuList arrays in LocatorSkuListResponse and SkuLocatorListResponse.
 */
package com.neusoft.kz.response;

import java.io.Serializable;

public class SkuLocatorDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String accinfoId;
	private String nickName;
	private String allFirstLetterBand;
	private String cyAccNo;
	private String locationCode;
	/**
	 * An Integer, so a missing amount reads as null rather than 0; unbox it only after a null
	 * check.
	 */
	private Integer amount;

	public String getAccinfoId() {
		return accinfoId;
	}

	public void setAccinfoId(String accinfoId) {
		this.accinfoId = accinfoId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAllFirstLetterBand() {
		return allFirstLetterBand;
	}

	public void setAllFirstLetterBand(String allFirstLetterBand) {
		this.allFirstLetterBand = allFirstLetterBand;
	}

	public String getCyAccNo() {
		return cyAccNo;
	}

	public void setCyAccNo(String cyAccNo) {
		this.cyAccNo = cyAccNo;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
}
