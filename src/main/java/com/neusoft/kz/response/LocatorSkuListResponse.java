/*
 * Carries an array of SkuLocatorDetail entries with a max flag and a count. max reads false and
 * count reads null until set, so unboxing count needs a null check first.
 */
package com.neusoft.kz.response;

public class LocatorSkuListResponse extends NorResponse {

	private static final long serialVersionUID = 1L;
	private SkuLocatorDetail[] skuList;
	private boolean max;
	private Integer count;

	public SkuLocatorDetail[] getSkuList() {
		return skuList;
	}

	public void setSkuList(SkuLocatorDetail[] skuList) {
		this.skuList = skuList;
	}

	public boolean getMax() {
		return max;
	}

	public void setMax(boolean max) {
		this.max = max;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

}
