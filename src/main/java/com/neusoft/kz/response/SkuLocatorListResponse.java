/*
 * Carries an array of location code strings and an array of SkuLocatorDetail entries; both getters
 * hand back the stored arrays, so writes into them change this response.
 */
package com.neusoft.kz.response;

public class SkuLocatorListResponse extends NorResponse {
    private static final long serialVersionUID = 1L;
    
    private String[] locationCodeList;
    private SkuLocatorDetail[] skuList;
	public String[] getLocationCodeList() {
		return locationCodeList;
	}
	public void setLocationCodeList(String[] locationCodeList) {
		this.locationCodeList = locationCodeList;
	}
	public SkuLocatorDetail[] getSkuList() {
		return skuList;
	}
	public void setSkuList(SkuLocatorDetail[] skuList) {
		this.skuList = skuList;
	}
	

}
