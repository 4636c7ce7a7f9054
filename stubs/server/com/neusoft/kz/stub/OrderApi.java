/*
 * Stand-in for the warehouse server's order endpoints (/pda/pda_*Order*, sync, finish, history,
 * sets), part of StandInServer. It keeps the orders with their lines, counts and synced batches,
 * and the stock per part, loaded from stubs/seed/orders.json (users and parts from start.json),
 * and answers from and changes that state. Not the real server: only what the order screens read.
 */
package com.neusoft.kz.stub;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OrderApi {

    /** Outbound orders: they are worked in their outStorage and take goods out of stock. */
    static final Set<Integer> OUT = Set.of(6, 9, 13);
    /** Stock counts: a line's plan is the part's book amount, the current stock. */
    static final Set<Integer> COUNT = Set.of(1, 2, 7, 15, 16, 17);
    /** Sets: 11 assembles one, 12 takes a set apart (ComboInfoActivity's captions); worked in their outStorage, in two stages. */
    static final Set<Integer> SET = Set.of(11, 12);
    /** Orders whose screens cap the counts at the plan: a sync over it is refused. */
    static final Set<Integer> CAPPED = Set.of(5, 6, 8, 9, 11, 12, 13, 14);

    static class Line {
        String accId;
        /** The planned amount (unused for counts). */
        int amount;
        String position;
        /** Old codes, comma-separated, that this line's part replaces. */
        String accIdOld;
        String saleAmount;
        /** Brands the order accepts, when they are not the part's own. */
        String accPp;
        /** What the synced batches have added up. */
        int counted;
        boolean isNew;
    }

    /** A synced line, as the app sends ProductBean. */
    static class Item {
        String accId;
        String position;
        String remark;
        int checkAmount;
    }

    static class Submit {
        String orderId;
        String userId;
        String submitFlag;
        String subject;
        List<Item> orderDetail;
    }

    static class Batch {
        String submitFlag;
        String userId;
        String submitTime;
        String subject;
        List<Item> lines;
    }

    static class Order {
        String orderId;
        int flag;
        String orderDate;
        String inStorage;
        String outStorage;
        String creater;
        String customerName;
        String name;
        String accId;
        String cyAccNo;
        int samount;
        int subOrderId;
        int type;
        int badFlag;
        boolean checkAccPp;
        List<String> confirmedSkuList;
        List<Line> lines = new ArrayList<>();
        boolean closed;
        /** Sets: 1 while the main user counts, 2 after pda_collectionNext. */
        int stage = 1;
        List<Batch> batches = new ArrayList<>();
        Map<String, String> cancelReasons = new LinkedHashMap<>();
    }

    static class Seed {
        Map<String, Integer> stock;
        List<Order> orders;
    }

    private final StartApi.Seed start;
    private final Map<String, Integer> stock;
    private final Map<String, Order> orders = new LinkedHashMap<>();

    OrderApi(StandInServer server, Path seedDir) throws IOException {
        start = StartApi.load(seedDir);
        Seed seed = StandInServer.GSON.fromJson(StandInServer.readSeed(seedDir, "orders.json"), Seed.class);
        stock = seed.stock;
        for (Order order : seed.orders) {
            orders.put(order.orderId, order);
        }
        server.register("/pda/pda_confirmOrder", (f, b) -> confirmOrder(f.get("orderId"), f.get("userId")));
        server.register("/pda/pda_addPreInnerVoucher", (f, b) -> addPreInnerVoucher(f.get("orderId"), f.get("userId")));
        server.register("/pda/pda_queryOrder", (f, b) -> queryOrder(f.get("orderId"), f.get("userId")));
        server.register("/pda/pda_submitOrder", (f, b) -> submitOrder(f.get("tOrder")));
        server.register("/pda/pda_checkInnerOuterAmount", (f, b) -> checkAmount(f.get("orderId")));
        server.register("/pda/pda_updateDoneList", (f, b) -> updateDoneList(f.get("orderId"), f.get("finishFlag")));
        server.register("/pda/pda_innerOuterConfirm",
                (f, b) -> innerOuterConfirm(f.get("orderId"), f.get("cancelInfos"), f.get("position")));
        server.register("/pda/pda_queryDoneList", (f, b) -> doneList(f.get("orderId")));
        server.register("/pda/pda_queryDoneDetail", (f, b) -> doneDetail(f.get("orderId"), f.get("submitTime")));
        server.register("/pda/pda_collectionFinish", (f, b) -> collectionFinish(f.get("orderId"), f.get("userId")));
        server.register("/pda/pda_collectionNext",
                (f, b) -> collectionNext(f.get("orderId"), f.get("userId"), f.get("ruleAmount")));
    }

    private Map<String, Object> confirmOrder(String orderId, String userId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        if (o.closed) {
            return answer("1", "此单已完结");
        }
        StartApi.User user = start.user(userId);
        if (!mayWork(user, storage(o))) {
            // Goods going out of another warehouse into the user's: offer a pre-inbound voucher.
            return answer(OUT.contains(o.flag) && mayWork(user, o.inStorage) ? "6" : "8", "");
        }
        Map<String, Object> a = answer("0", "");
        a.put("orderId", o.orderId);
        a.put("userId", userId);
        a.put("flag", o.flag);
        a.put("orderDate", o.orderDate);
        a.put("inStorage", o.inStorage);
        a.put("outStorage", o.outStorage);
        a.put("creater", o.creater);
        a.put("customerName", o.customerName);
        a.put("name", o.name);
        a.put("accId", o.accId);
        a.put("cyAccNo", o.cyAccNo);
        a.put("skuAmount", o.lines.size());
        int amount = 0;
        for (Line l : o.lines) {
            amount += plan(o, l);
        }
        a.put("amount", amount);
        a.put("samount", o.samount);
        a.put("subOrderId", o.subOrderId);
        return a;
    }

    /** Makes (once) an inbound order of an outbound one's goods and gives its number. */
    private Map<String, Object> addPreInnerVoucher(String orderId, String userId) {
        Order source = orders.get(orderId);
        if (source == null) {
            return answer("5", "此单不存在");
        }
        if (!OUT.contains(source.flag)) {
            return answer("2", "此单不是出库单");
        }
        if (source.closed) {
            return answer("7", "此单已完结");
        }
        String id = "YR" + source.orderId;
        if (!orders.containsKey(id)) {
            Order o = new Order();
            o.orderId = id;
            o.flag = 5;
            o.orderDate = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
            o.inStorage = source.inStorage;
            o.outStorage = source.outStorage;
            o.creater = userId;
            for (Line line : source.lines) {
                Line copy = new Line();
                copy.accId = line.accId;
                copy.amount = line.amount;
                copy.position = line.position;
                o.lines.add(copy);
            }
            orders.put(id, o);
        }
        Map<String, Object> a = answer("0", "");
        a.put("orderId", id);
        return a;
    }

    private Map<String, Object> queryOrder(String orderId, String userId) {
        Order o = orders.get(orderId);
        if (o == null || !mayWork(start.user(userId), storage(o))) {
            return answer("2", "此单不存在或无权限操作此单");
        }
        if (o.closed) {
            return answer("1", "此单已完结");
        }
        return order(o, userId);
    }

    /** Records a batch once per submitFlag and adds its counts to the order. */
    private Map<String, Object> submitOrder(String json) {
        Submit s = StandInServer.GSON.fromJson(json, Submit.class);
        Order o = orders.get(s.orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        if (o.closed) {
            // A closed 铺货单 (13) or 铺货退回单 (14) is answered with its own code.
            return answer(o.flag == 13 || o.flag == 14 ? String.valueOf(o.flag) : "1", "此单已完结");
        }
        for (Batch batch : o.batches) {
            if (batch.submitFlag.equals(s.submitFlag)) {
                return answer("10", "此批已同步");
            }
        }
        Map<String, Integer> sums = new LinkedHashMap<>();
        List<String> unknown = new ArrayList<>();
        for (Item item : s.orderDetail) {
            sums.merge(item.accId, item.checkAmount, Integer::sum);
            if (start.part(item.accId) == null) {
                unknown.add(item.accId);
            }
        }
        if (!unknown.isEmpty()) {
            return answer("11", String.join(",", unknown));
        }
        List<String> over = new ArrayList<>();
        for (Map.Entry<String, Integer> sum : sums.entrySet()) {
            Line l = line(o, sum.getKey());
            if (CAPPED.contains(o.flag) && (l == null ? 0 : l.counted) + sum.getValue() > (l == null ? 0 : plan(o, l))) {
                over.add(start.part(sum.getKey()).pickingCode);
            }
        }
        if (!over.isEmpty()) {
            return answer("5", "拣货码为：" + String.join(",", over) + "的数量超出剩余数量，请重新获取数据！");
        }
        for (Item item : s.orderDetail) {
            Line l = line(o, item.accId);
            if (l == null) {
                l = new Line();
                l.accId = item.accId;
                l.isNew = true;
                o.lines.add(l);
            }
            l.counted += item.checkAmount;
            if (item.position != null && !item.position.isEmpty()) {
                l.position = item.position;
            }
        }
        Batch batch = new Batch();
        batch.submitFlag = s.submitFlag;
        batch.userId = s.userId;
        batch.submitTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
        batch.subject = s.subject;
        batch.lines = s.orderDetail;
        o.batches.add(batch);
        return answer("0", "同步成功");
    }

    /** The lines whose counted total differs from the plan. */
    private Map<String, Object> checkAmount(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Line l : o.lines) {
            if (l.counted != plan(o, l)) {
                detail.add(bean(o, l, l.counted));
            }
        }
        Map<String, Object> a = answer("0", "");
        a.put("flag", o.flag);
        a.put("orderDetail", detail);
        return a;
    }

    /** Ends the user's work: "2" when counted goods wait to be booked, "0" when nothing does. */
    private Map<String, Object> updateDoneList(String orderId, String finishFlag) {
        Order o = orders.get(orderId);
        if (o == null || o.closed) {
            return answer("10", "此单不存在或已完结");
        }
        if (COUNT.contains(o.flag)) {
            o.closed = true;
            return answer("0", "盘点结束");
        }
        if ("1".equals(finishFlag)) {
            return answer(OUT.contains(o.flag) ? "01" : "0", "工作结束");
        }
        if ("0".equals(finishFlag)) {
            return book(o, null);
        }
        boolean counted = false;
        boolean differs = false;
        for (Line l : o.lines) {
            counted |= l.counted > 0;
            differs |= l.counted != l.amount;
        }
        if (!counted) {
            return answer("0", "工作结束");
        }
        return o.flag == 6 && differs ? answer("5", "实际出库数与计划数不一致") : answer("2", "");
    }

    private Map<String, Object> innerOuterConfirm(String orderId, String cancelInfos, String position) {
        Order o = orders.get(orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        if (o.closed) {
            return answer("1", "此单已完结");
        }
        if (cancelInfos != null && !cancelInfos.isEmpty()) {
            for (Item item : StandInServer.GSON.fromJson(cancelInfos, Item[].class)) {
                o.cancelReasons.put(item.accId, item.remark);
            }
        }
        return book(o, position);
    }

    /** Books the counted goods into (inbound) or out of (outbound) stock and closes the order. */
    private Map<String, Object> book(Order o, String position) {
        int sign = OUT.contains(o.flag) || o.flag == 11 ? -1 : 1;
        int kinds = 0;
        int pieces = 0;
        for (Line l : o.lines) {
            if (l.counted > 0) {
                stock.merge(l.accId, sign * l.counted, Integer::sum);
                kinds++;
                pieces += l.counted;
            }
        }
        if (SET.contains(o.flag)) {
            stock.merge(o.accId, -sign * o.samount, Integer::sum);
        }
        o.closed = true;
        String what = SET.contains(o.flag) ? (o.flag == 11 ? "组装" : "拆装") : sign > 0 ? "入库" : "出库";
        StringBuilder message = new StringBuilder(what + "确认成功！共" + kinds + "种" + pieces + "件");
        for (Map.Entry<String, String> reason : o.cancelReasons.entrySet()) {
            message.append("；").append(reason.getKey()).append(" ").append(reason.getValue());
        }
        if (position != null) {
            message.append("；货位").append(position);
        }
        return answer("0", message.toString());
    }

    private Map<String, Object> doneList(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Batch batch : o.batches) {
            int amount = 0;
            for (Item item : batch.lines) {
                amount += item.checkAmount;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("submitTime", batch.submitTime);
            info.put("subject", batch.subject);
            info.put("skuAmount", batch.lines.size());
            info.put("amount", amount);
            infos.add(info);
        }
        Map<String, Object> a = answer("0", "");
        a.put("orderInfoList", infos);
        return a;
    }

    /** The lines of the batches synced at submitTime, or the order's totals without one. */
    private Map<String, Object> doneDetail(String orderId, String submitTime) {
        Order o = orders.get(orderId);
        if (o == null) {
            return answer("2", "此单不存在");
        }
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (Batch batch : o.batches) {
            if (submitTime == null || submitTime.isEmpty() || batch.submitTime.equals(submitTime)) {
                for (Item item : batch.lines) {
                    sums.merge(item.accId, item.checkAmount, Integer::sum);
                }
            }
        }
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Map.Entry<String, Integer> sum : sums.entrySet()) {
            detail.add(bean(o, line(o, sum.getKey()), sum.getValue()));
        }
        Map<String, Object> a = answer("0", "");
        a.put("flag", o.flag);
        a.put("orderDetail", detail);
        return a;
    }

    /**
     * A set's stage end. In the main stage: the lines with their counts against the plan (12's
     * screen lists oldAmount != 0, 11's checkAmount != oldAmount) and the whole sets counted.
     */
    private Map<String, Object> collectionFinish(String orderId, String userId) {
        Map<String, Object> a = queryOrder(orderId, userId);
        Order o = orders.get(orderId);
        if (!"0".equals(a.get("code")) || o.stage != 1) {
            return a;
        }
        List<Map<String, Object>> detail = new ArrayList<>();
        int sets = o.lines.isEmpty() ? 0 : Integer.MAX_VALUE;
        for (Line l : o.lines) {
            Map<String, Object> bean = bean(o, l, l.counted);
            if (o.flag == 11) {
                bean.put("oldAmount", l.amount);
            }
            detail.add(bean);
            if (l.amount > 0) {
                sets = Math.min(sets, l.counted * o.samount / l.amount);
            }
        }
        a.put("orderDetail", detail);
        a.put("samount", sets);
        return a;
    }

    /** Moves a set from the main stage to the other one, for ruleAmount sets, and returns it. */
    private Map<String, Object> collectionNext(String orderId, String userId, String ruleAmount) {
        Order o = orders.get(orderId);
        if (o != null && !o.closed && o.stage == 1) {
            int sets = ruleAmount == null ? o.samount : Integer.parseInt(ruleAmount);
            if (sets < 1) {
                return answer("4", "未扫满一套，不能进入下一步");
            }
            for (Line l : o.lines) {
                l.amount = l.amount / o.samount * sets;
                l.counted = 0;
            }
            o.samount = sets;
            o.stage = 2;
        }
        return queryOrder(orderId, userId);
    }

    private Map<String, Object> order(Order o, String userId) {
        StartApi.User user = start.user(userId);
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Line l : o.lines) {
            detail.add(bean(o, l, 0));
        }
        Map<String, Object> a = answer("0", "");
        a.put("userId", userId);
        a.put("orderId", o.orderId);
        a.put("orderDetail", detail);
        a.put("flag", o.flag);
        a.put("badFlag", o.badFlag);
        a.put("isFromMain", o.stage == 1 ? 1 : 2);
        a.put("samount", o.samount);
        a.put("confirmedSkuList", o.confirmedSkuList);
        a.put("subOrderId", String.valueOf(o.subOrderId));
        a.put("type", o.type);
        a.put("needLocationManager", user.needLocationManager);
        a.put("checkAccPp", o.checkAccPp);
        return a;
    }

    /** A line as ProductBean: oldAmount is what is still to count. */
    private Map<String, Object> bean(Order o, Line l, int checkAmount) {
        StartApi.Part part = start.part(l.accId);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("accId", l.accId);
        b.put("orderNum", part.pickingCode);
        b.put("accName", part.nickName);
        b.put("accPp", l.accPp != null ? l.accPp : part.accPp);
        b.put("position", l.position);
        b.put("accIdOld", l.accIdOld);
        b.put("saleAmount", l.saleAmount);
        b.put("oldAmount", Math.max(0, plan(o, l) - l.counted));
        b.put("checkAmount", checkAmount);
        b.put("planAmount", plan(o, l));
        b.put("isNew", l.isNew);
        b.put("orderId", o.orderId);
        return b;
    }

    private int plan(Order o, Line l) {
        return COUNT.contains(o.flag) ? stock.getOrDefault(l.accId, 0) : l.amount;
    }

    private static Line line(Order o, String accId) {
        for (Line l : o.lines) {
            if (l.accId.equals(accId)) {
                return l;
            }
        }
        return null;
    }

    private static String storage(Order o) {
        return OUT.contains(o.flag) || SET.contains(o.flag) ? o.outStorage : o.inStorage;
    }

    private static boolean mayWork(StartApi.User user, String storage) {
        return user != null && user.warehouses.contains(storage);
    }

    private static Map<String, Object> answer(String code, String message) {
        return StartApi.answer(code, message);
    }
}
