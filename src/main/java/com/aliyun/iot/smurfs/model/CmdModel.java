/*
 * Wraps a JSON command object and reads its fields as strings. Parsing never throws: invalid JSON
 * yields an empty object. Each getter returns an empty string when its key is missing or not a
 * string, so callers cannot tell an absent value from an empty one.
 */
package com.aliyun.iot.smurfs.model;

import android.util.Log;

import com.aliyun.iot.smurfs.utils.DataConvertUitl;

import java.util.UUID;

import org.json.JSONObject;

public class CmdModel {
    public JSONObject jsonObject;

    /**
     * 从json string 构建model
     *
     * @param json
     * @return
     */
    public static CmdModel makeFromJson(String json) {
        CmdModel model = new CmdModel();
        try {
            model.jsonObject = new JSONObject(json);
        } catch (Exception e) {
            model.jsonObject = new JSONObject();
        }
        return model;
    }

    /**
     * 通过method构建
     *
     * @param method
     * @return
     */
    public static CmdModel makelFromMethod(String method) {
        // The method must not contain a single quote. Otherwise the built text fails to parse and
        // the model is empty, so getMethod returns an empty string.
        return makeFromJson("{'method':'" + method + "'}");
    }

    public String getModel() {
        String result = "";
        try {
            result = (String) this.jsonObject.get("model");
        } catch (Exception e) {

        }
        return result;
    }

    public String getMac() {
        String result = "";
        try {
            result = (String) this.jsonObject.get("mac");
        } catch (Exception e) {

        }
        return result;
    }

    public String getScriptUrl() {
        String result = "";
        try {
            result = (String) this.jsonObject.get("scriptUrl");
        } catch (Exception e) {

        }
        return result;
    }

    public String getMethod() {
        String result = "";
        try {
            result = (String) this.jsonObject.get("method");
        } catch (Exception e) {

        }
        return result;
    }

    public String getUUIDString() {
        String result = "";
        try {
            // Returned lower-cased; for example, FFE1 becomes ffe1.
            result = ((String) this.jsonObject.get("uuid")).toLowerCase();
        } catch (Exception e) {

        }
        return result;
    }

    public String getData() {
        String result = "";
        try {
            result = (String) this.jsonObject.get("data");
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Expands the uuid field through DataConvertUitl.to128UUID and parses the result. Returns
     * null, after logging, when either step throws.
     */
    public UUID get128UUID() {
        UUID uuid = null;
        try {
            String uuidString = DataConvertUitl.to128UUID(this.getUUIDString());
            uuid = UUID.fromString(uuidString);
        } catch (Exception e) {
            Log.d("CmdModel", "exception at get128UUID :" + e.toString());
        }
        return uuid;
    }

    @Override
    public String toString() {
        return this.jsonObject.toString();
    }
}
