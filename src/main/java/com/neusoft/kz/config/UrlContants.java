/*
 * Server endpoint URLs, each built when the class loads by appending a path to ROOT, so changing
 * ROOT moves every endpoint.
 */
package com.neusoft.kz.config;

/**
 * 描述：url地址
 */

public class UrlContants {

    /**
     * Must end with a slash, because the paths below are appended without one.
     */
    public static final String ROOT = "http://pda-server.example/pda/";

    public static final String R_ORDER_INFO = ROOT + "stock/getProduct";
    public static final String R_STOCK_DETAIL = ROOT + "stock/getStockDetail";
    public static final String R_CONFIRM_STOCK_INOUT = ROOT + "stock/confirmStockInAndOut";
    public static final String R_END_WORK = ROOT + "stock/endWork";
    public static final String R_CANCEL_FREEZE = ROOT + "stock/cancelFreeze";

    public static final String R_SYNC_GOODS = ROOT + "stock/syncGoodsForStockIn";

    public static final String R_QUERY_DONEDETAIL = ROOT+"stock/queryDoneDetail";

}
