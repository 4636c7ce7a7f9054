/*
 * Stand-in for the warehouse server's storage-location endpoints (/pda/pda_*SKU*...), part of
 * StandInServer. Per department it keeps location code -> parts held there with their amounts,
 * loaded from stubs/seed/locations.json, and answers from and changes that state. Not the real
 * server: only what LocatorManagement, Locator and SkuLocatorDetail read.
 */
package com.neusoft.kz.stub;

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
import java.util.TreeMap;

class LocatorApi {

    /** A location search lists at most this many parts; with more it sets max and the full count. */
    static final int LIST_LIMIT = 5;

    /** accinfoId -> nickName, allFirstLetterBand, cyAccNo. */
    private final Map<String, JsonObject> parts = new LinkedHashMap<>();
    /** Parts taken off the catalog: locations still list them, the part search no longer finds them. */
    private final List<String> withdrawn = new ArrayList<>();
    /** departmentId -> location code -> accinfoId -> amount. */
    private final Map<String, Map<String, Map<String, Integer>>> departments = new HashMap<>();

    LocatorApi(StandInServer server, Path seedDir) throws IOException {
        JsonObject seed = JsonParser.parseString(StandInServer.readSeed(seedDir, "locations.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> part : seed.getAsJsonObject("parts").entrySet()) {
            parts.put(part.getKey(), part.getValue().getAsJsonObject());
        }
        seed.getAsJsonArray("withdrawn").forEach(accId -> withdrawn.add(accId.getAsString()));
        for (Map.Entry<String, JsonElement> department : seed.getAsJsonObject("departments").entrySet()) {
            Map<String, Map<String, Integer>> locations = new TreeMap<>();
            for (Map.Entry<String, JsonElement> location : department.getValue().getAsJsonObject().entrySet()) {
                Map<String, Integer> held = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> part : location.getValue().getAsJsonObject().entrySet()) {
                    held.put(part.getKey(), part.getValue().getAsInt());
                }
                locations.put(location.getKey(), held);
            }
            departments.put(department.getKey(), locations);
        }
        server.register("/pda/pda_searchSKUFromLocationCode", (form, body) -> locationAnswer(form, null));
        server.register("/pda/pda_searchLocationCodeFromSKU", (form, body) -> partAnswer(form, null));
        server.register("/pda/pda_addSKUToLocation", (form, body) -> add(form));
        server.register("/pda/pda_deleteSKUFromLoc", (form, body) -> delete(form));
        server.register("/pda/pda_updateSKUToLoc", (form, body) -> update(form));
    }

    private Map<String, Map<String, Integer>> locations(Map<String, String> form) {
        return departments.getOrDefault(form.get("departmentId"), new TreeMap<>());
    }

    /** Binds the part to the location with amount 0; refused for an unknown part or location or a part already there. */
    private Object add(Map<String, String> form) {
        String accId = form.get("accId");
        String position = form.get("position");
        Map<String, Integer> held = locations(form).get(position);
        String refusal = !parts.containsKey(accId) ? "商品" + accId + "不存在！"
                : held == null ? "库位" + position + "不存在！"
                : held.containsKey(accId) ? "库位" + position + "已绑定该商品！"
                : null;
        if (refusal == null) {
            held.put(accId, 0);
        }
        return answer(form, refusal);
    }

    private Object delete(Map<String, String> form) {
        String position = form.get("position");
        Map<String, Integer> held = locations(form).get(position);
        String refusal = null;
        if (held == null || held.remove(form.get("accId")) == null) {
            refusal = "库位" + position + "没有该商品！";
        }
        return answer(form, refusal);
    }

    /** Moves the part, with its amount, from oldposition to position. */
    private Object update(Map<String, String> form) {
        String accId = form.get("accId");
        String position = form.get("position");
        Map<String, Integer> from = locations(form).get(form.get("oldposition"));
        Map<String, Integer> to = locations(form).get(position);
        String refusal = from == null || !from.containsKey(accId) ? "库位" + form.get("oldposition") + "没有该商品！"
                : to == null ? "库位" + position + "不存在！"
                : to.containsKey(accId) ? "库位" + position + "已绑定该商品！"
                : null;
        if (refusal == null) {
            to.put(accId, from.remove(accId));
        }
        return partAnswer(form, refusal);
    }

    /** Type 1 (LocatorActivity) gets the location's parts, type 0 (SkuLocatorDetailActivity) the part's locations. */
    private Object answer(Map<String, String> form, String refusal) {
        return "1".equals(form.get("type")) ? locationAnswer(form, refusal) : partAnswer(form, refusal);
    }

    /** LocatorSkuListResponse: skuList is null for an unknown location code. */
    private Map<String, Object> locationAnswer(Map<String, String> form, String message) {
        String position = form.get("position");
        Map<String, Integer> held = locations(form).get(position);
        Map<String, Object> answer = reply(message);
        List<Object> skuList = null;
        if (held != null) {
            skuList = new ArrayList<>();
            for (Map.Entry<String, Integer> part : held.entrySet()) {
                if (skuList.size() == LIST_LIMIT) {
                    break;
                }
                skuList.add(detail(part.getKey(), position, part.getValue()));
            }
        }
        answer.put("skuList", skuList);
        answer.put("count", held == null ? 0 : held.size());
        answer.put("max", held != null && held.size() > LIST_LIMIT);
        return answer;
    }

    /** SkuLocatorListResponse: the part's location codes and the part (amount summed); no skuList for a part not found. */
    private Map<String, Object> partAnswer(Map<String, String> form, String message) {
        String accId = form.get("accId");
        boolean found = parts.containsKey(accId) && !withdrawn.contains(accId);
        List<String> codes = new ArrayList<>();
        int total = 0;
        for (Map.Entry<String, Map<String, Integer>> location : locations(form).entrySet()) {
            Integer amount = location.getValue().get(accId);
            if (amount != null && found) {
                codes.add(location.getKey());
                total += amount;
            }
        }
        Map<String, Object> answer = reply(message);
        answer.put("locationCodeList", codes);
        answer.put("skuList", found ? List.of(detail(accId, null, total)) : null);
        return answer;
    }

    private Map<String, Object> detail(String accId, String locationCode, int amount) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("accinfoId", accId);
        for (Map.Entry<String, JsonElement> field : parts.get(accId).entrySet()) {
            detail.put(field.getKey(), field.getValue().getAsString());
        }
        detail.put("locationCode", locationCode);
        detail.put("amount", amount);
        return detail;
    }

    /** The screens take a non-empty message as the server's refusal. */
    private static Map<String, Object> reply(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", message == null ? "0" : "1");
        answer.put("message", message);
        return answer;
    }
}
