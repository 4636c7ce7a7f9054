/*
 * Stand-in for the warehouse server's start endpoints (version check and APK download, parts
 * sync, login), part of StandInServer. It keeps the users, the parts catalogue and the current
 * version, loaded from stubs/seed/start.json, and answers from them. Not the real server: only
 * what WelcomeActivity, MainHomeActivity, UpdateService and LoginActivity read.
 */
package com.neusoft.kz.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StartApi {

    /** A sync answer holds at least this many parts (more when the next ones share the last time). */
    static final int BATCH = 3;

    static class User {
        String userId;
        /** MD5 of the password, as the app sends it. */
        String password;
        String deparmentName;
        String departmentId;
        List<Integer> hideControls;
        boolean needLocationManager;
        /** The warehouses whose orders this user may work on. */
        List<String> warehouses;
    }

    static class Part {
        String accId;
        String nickName;
        String accPp;
        String pickingCode;
        List<String> barCodes;
        String updateTime;
    }

    static class Version {
        int code;
        String name;
        /** Path under which this server serves the APK. */
        String apk;
    }

    static class Seed {
        List<User> users;
        List<Part> parts;
        Version version;
        /** When set, the parts sync answers with this code and no parts. */
        String syncCode;

        User user(String userId) {
            for (User user : users) {
                if (user.userId.equals(userId)) {
                    return user;
                }
            }
            return null;
        }

        Part part(String accId) {
            for (Part part : parts) {
                if (part.accId.equals(accId)) {
                    return part;
                }
            }
            return null;
        }
    }

    static Seed load(Path seedDir) throws IOException {
        return StandInServer.GSON.fromJson(StandInServer.readSeed(seedDir, "start.json"), Seed.class);
    }

    private final Seed seed;

    StartApi(StandInServer server, Path seedDir) throws IOException {
        seed = load(seedDir);
        seed.parts.sort(Comparator.comparing(p -> p.updateTime));
        server.register("/pda/pda_queryApkVersion", (form, body) -> apkVersion(form.get("versionId")));
        server.register("/pda/pda_queryNewAccInfo", (form, body) -> newAccInfo(form.get("accUpdateTime")));
        server.register("/pda/pdaLogin", (form, body) -> login(form.get("loginRequest")));
        server.register(seed.version.apk, (form, body) -> new StandInServer.Raw(
                "application/vnd.android.package-archive",
                ("stand-in APK " + seed.version.name).getBytes(StandardCharsets.UTF_8)));
    }

    private Map<String, Object> apkVersion(String versionId) {
        int sent;
        try {
            sent = Integer.parseInt(versionId);
        } catch (NumberFormatException e) {
            sent = 0;
        }
        Map<String, Object> answer = answer("0", "");
        answer.put("url", sent < seed.version.code ? "http://localhost" + seed.version.apk : "");
        return answer;
    }

    /** The parts changed after the given time, oldest first, in batches that never split one time. */
    private Map<String, Object> newAccInfo(String after) {
        if (seed.syncCode != null) {
            return answer(seed.syncCode, "配件数据暂不可用");
        }
        List<Part> changed = new ArrayList<>();
        for (Part part : seed.parts) {
            if (after == null || after.isEmpty() || part.updateTime.compareTo(after) > 0) {
                changed.add(part);
            }
        }
        List<Map<String, String>> accInfos = new ArrayList<>();
        String last = after;
        for (Part part : changed) {
            if (accInfos.size() >= BATCH && !part.updateTime.equals(last)) {
                break;
            }
            Map<String, String> info = new LinkedHashMap<>();
            info.put("accId", part.accId);
            info.put("accPp", part.accPp);
            // Wrapped in commas: the app stores them as "，code，" and matches on that form.
            info.put("barCode", "," + String.join(",", part.barCodes) + ",");
            info.put("pickingCode", part.pickingCode);
            info.put("nickName", part.nickName);
            accInfos.add(info);
            last = part.updateTime;
        }
        Map<String, Object> answer = answer("0", "");
        answer.put("count", changed.size());
        answer.put("lastUpdateTime", last);
        answer.put("accInfos", accInfos);
        return answer;
    }

    private Map<String, Object> login(String json) {
        Map<?, ?> request = StandInServer.GSON.fromJson(json, Map.class);
        User user = seed.user(String.valueOf(request.get("userId")));
        if (user == null || !user.password.equalsIgnoreCase(String.valueOf(request.get("password")))) {
            return answer("1", "用户名或密码错误");
        }
        Map<String, Object> answer = answer("0", "");
        answer.put("userId", user.userId);
        answer.put("deparmentName", user.deparmentName);
        answer.put("departmentId", user.departmentId);
        answer.put("hideControls", user.hideControls);
        answer.put("needLocationManager", user.needLocationManager);
        return answer;
    }

    static Map<String, Object> answer(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }
}
