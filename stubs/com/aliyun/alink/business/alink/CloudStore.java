// Stand-in support (no vendor class): the in-memory state shared by the Alink cloud stand-in
// (ALinkBusinessEx) and the Fog account cloud stand-in (io.fogcloud.sdk.fog.api.Fog), and the two
// calls tests use:
//   CloudStore.reportStatus(String uuid, String statusJson)  the device side: a registered device (a
//     test acting as it) reports status, e.g. {"WorkStatus":{"value":"2"},...}; its keys are merged
//     into the device's stored status, and {"params":{"uuid":..,"data":{whole status}}} is pushed,
//     later on the main looper, to every registered IOnPushListener whose filter(payload) is true.
//   CloudStore.reset()  forgets devices, QR keys, private data, readings, Fog accounts, verify codes,
//     tokens and push listeners (Robolectric runs many tests in one JVM).
package com.aliyun.alink.business.alink;

import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CloudStore {
    public static class Device {
        public String uuid, model, mac, nickName;
        public final JSONObject status = new JSONObject();
        /** user id -> {managerFlag, bindTime} */
        public final Map<String, String[]> users = new LinkedHashMap<>();
    }

    /** One moisture reading posted with device.data.post. */
    public static class Reading {
        public final String userId, part, value;
        public final long time;

        Reading(String userId, String part, String value, long time) {
            this.userId = userId;
            this.part = part;
            this.value = value;
            this.time = time;
        }
    }

    /** A Fog account, keyed by its user name (phone or e-mail). */
    public static class Account {
        public String name, password, clientid, nickname, avatar, note, gender;
    }

    public static final Map<String, Device> devices = new LinkedHashMap<>();
    public static final Map<String, String> qrKeys = new HashMap<>();
    public static final Map<String, String> privateData = new HashMap<>();
    public static final List<Reading> readings = new ArrayList<>();
    public static final Map<String, Account> accounts = new HashMap<>();
    public static final Map<String, String> verifyCodes = new HashMap<>();
    public static final Map<String, Account> tokens = new HashMap<>();

    public static void reportStatus(String uuid, String statusJson) {
        Device d = devices.get(uuid);
        if (d == null) {
            throw new IllegalArgumentException("unknown device " + uuid);
        }
        try {
            merge(d.status, new JSONObject(statusJson));
            JSONObject params = new JSONObject().put("uuid", uuid).put("data", new JSONObject(d.status.toString()));
            EventDispatcher.getInstance().dispatch(new JSONObject().put("params", params).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void reset() {
        devices.clear();
        qrKeys.clear();
        privateData.clear();
        readings.clear();
        accounts.clear();
        verifyCodes.clear();
        tokens.clear();
        EventDispatcher.getInstance().clear();
    }

    static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String k = keys.next();
            into.put(k, from.get(k));
        }
    }

    /** A fresh random id: 32 upper-case hex digits. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
