/*
 * Stand-in for the warehouse server's "A"-order endpoints (/pda/stock/...), part of StandInServer.
 * It keeps the "A" orders (flag under 20 in, else out) with their lines and counts, who has an
 * order frozen, and each part's bar code and stock, loaded from stubs/seed/stock.json, and answers
 * from and changes that state. Not the real server: only what MainHome's lookup, ACheckInfo,
 * ARuChuku and APandianInfo read.
 */
package com.neusoft.kz.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StockApi {

    static class Part {
        String accId;
        String barCode;
        int stock;
    }

    static class Line {
        String accId;
        String orderNum;
        String accName;
        String unit;
        String position;
        int plan;
        /** What syncGoodsForStockIn has added up. */
        int counted;
    }

    static class Order {
        String busId;
        int flag;
        String flagName;
        String outStorage;
        String inStorage;
        String creater;
        List<Line> lines;
        String frozenBy;
        String frozenName;
        boolean closed;
    }

    private final Map<String, Part> parts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();

    StockApi(StandInServer server, Path seedDir) throws IOException {
        JsonObject seed = JsonParser.parseString(StandInServer.readSeed(seedDir, "stock.json")).getAsJsonObject();
        for (JsonElement part : seed.getAsJsonArray("parts")) {
            Part p = StandInServer.GSON.fromJson(part, Part.class);
            parts.put(p.accId, p);
        }
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            Order o = StandInServer.GSON.fromJson(order, Order.class);
            orders.put(o.busId, o);
        }
        server.register("/pda/stock/getStockDetail", (form, body) -> getStockDetail(form));
        server.register("/pda/stock/cancelFreeze", (form, body) -> cancelFreeze(form));
        server.register("/pda/stock/getProduct", (form, body) -> getProduct(form));
        server.register("/pda/stock/syncGoodsForStockIn", (form, body) -> sync(body));
        server.register("/pda/stock/endWork", (form, body) -> endWork(form));
        server.register("/pda/stock/confirmStockInAndOut", (form, body) -> confirm(form));
        server.register("/pda/stock/queryDoneDetail", (form, body) -> queryDoneDetail(form));
    }

    /** Freezes the order for the user and answers it with each line's amount still to count; refused while another user has it frozen. */
    private Object getStockDetail(Map<String, String> form) {
        Order order = orders.get(form.get("busId"));
        Map<String, Object> refused = check(order, form.get("busId"));
        if (refused == null) {
            refused = frozenByOther(order, form.get("userId"));
        }
        if (refused != null) {
            return refused;
        }
        order.frozenBy = form.get("userId");
        order.frozenName = form.get("userName");
        Map<String, Object> answer = reply("0", null);
        answer.put("orderId", order.busId);
        answer.put("flag", order.flag);
        answer.put("flagName", order.flagName);
        answer.put("outStorage", order.outStorage);
        answer.put("inStorage", order.inStorage);
        answer.put("creater", order.creater);
        answer.put("skuAmount", order.lines.size());
        int amount = 0;
        List<Object> detail = new ArrayList<>();
        for (Line line : order.lines) {
            amount += line.plan;
            detail.add(line(line, Math.max(line.plan - line.counted, 0), 0));
        }
        answer.put("amount", amount);
        answer.put("orderDetail", detail);
        return answer;
    }

    private Object cancelFreeze(Map<String, String> form) {
        Order order = orders.get(form.get("busId"));
        Map<String, Object> refused = check(order, form.get("busId"));
        if (refused == null) {
            refused = frozenByOther(order, form.get("userId"));
        }
        if (refused != null) {
            return refused;
        }
        order.frozenBy = null;
        return reply("0", null);
    }

    private Object getProduct(Map<String, String> form) {
        for (Part part : parts.values()) {
            if (part.barCode.equals(form.get("barCode"))) {
                Map<String, Object> answer = reply("0", null);
                answer.put("accId", part.accId);
                return answer;
            }
        }
        return reply("4", "条码" + form.get("barCode") + "不存在！");
    }

    /** The body is PdDanRequest's JSON; each line's checkAmount is added to the order's count. */
    private Object sync(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String busId = request.get("orderId").getAsString();
        Order order = orders.get(busId);
        Map<String, Object> refused = check(order, busId);
        if (refused != null) {
            return refused;
        }
        JsonArray counts = request.getAsJsonArray("orderDetail");
        for (JsonElement counted : counts) {
            String accId = counted.getAsJsonObject().get("accId").getAsString();
            if (find(order, accId) == null) {
                return reply("4", "该预单没有商品" + accId + "！");
            }
        }
        for (JsonElement element : counts) {
            JsonObject counted = element.getAsJsonObject();
            Line line = find(order, counted.get("accId").getAsString());
            line.counted += counted.get("checkAmount").getAsInt();
            if (counted.has("position") && !counted.get("position").getAsString().isEmpty()) {
                line.position = counted.get("position").getAsString();
            }
        }
        return reply("0", null);
    }

    /** Ends the user's work (releases the order): "5" with the lines whose count differs from the plan, else "0". */
    private Object endWork(Map<String, String> form) {
        Order order = orders.get(form.get("busId"));
        Map<String, Object> refused = check(order, form.get("busId"));
        if (refused != null) {
            return refused;
        }
        order.frozenBy = null;
        List<Object> differing = new ArrayList<>();
        for (Line line : order.lines) {
            if (line.counted != line.plan) {
                differing.add(line(line, line.plan, line.counted));
            }
        }
        if (differing.isEmpty()) {
            return reply("0", null);
        }
        Map<String, Object> answer = reply("5", "实际数量与计划数量不一致！");
        answer.put("orderDetail", differing);
        return answer;
    }

    /** Books the counted goods into (flag under 20) or out of stock and closes the order. */
    private Object confirm(Map<String, String> form) {
        Order order = orders.get(form.get("busId"));
        Map<String, Object> refused = check(order, form.get("busId"));
        if (refused != null) {
            return refused;
        }
        for (Line line : order.lines) {
            Part part = parts.get(line.accId);
            if (part != null) {
                part.stock += order.flag < 20 ? line.counted : -line.counted;
            }
        }
        order.closed = true;
        order.frozenBy = null;
        return reply("0", null);
    }

    private Object queryDoneDetail(Map<String, String> form) {
        Order order = orders.get(form.get("busId"));
        if (order == null) {
            return check(null, form.get("busId"));
        }
        List<Object> done = new ArrayList<>();
        for (Line line : order.lines) {
            if (line.counted > 0) {
                done.add(line(line, line.plan, line.counted));
            }
        }
        Map<String, Object> answer = reply("0", null);
        answer.put("orderId", order.busId);
        answer.put("orderDetail", done);
        return answer;
    }

    private static Map<String, Object> check(Order order, String busId) {
        if (order == null) {
            return reply("2", "单据" + busId + "不存在！");
        }
        return order.closed ? reply("1", "单据" + busId + "已完成！") : null;
    }

    private static Map<String, Object> frozenByOther(Order order, String userId) {
        if (order.frozenBy != null && !order.frozenBy.equals(userId)) {
            return reply("3", "单据" + order.busId + "已被" + order.frozenName + "冻结！");
        }
        return null;
    }

    private static Line find(Order order, String accId) {
        for (Line line : order.lines) {
            if (line.accId.equals(accId)) {
                return line;
            }
        }
        return null;
    }

    /** AConfirmOrderBean.OrderDetail: oldAmount is the amount to count, planAmount the part's stock. */
    private Map<String, Object> line(Line line, int oldAmount, int checkAmount) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("accId", line.accId);
        detail.put("accName", line.accName);
        detail.put("orderNum", line.orderNum);
        detail.put("oldAmount", oldAmount);
        detail.put("checkAmount", checkAmount);
        detail.put("planAmount", parts.containsKey(line.accId) ? parts.get(line.accId).stock : 0);
        detail.put("position", line.position);
        detail.put("unit", line.unit);
        return detail;
    }

    private static Map<String, Object> reply(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }
}
