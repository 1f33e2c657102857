package com.solrerex.bean;

import com.solrerex.bean.child.Data;

/**
 * An answer of the Fog cloud: meta.code 0 is success, data the payload.
 */
public class FogRest {
    public Meta meta;
    public Data data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Result code and message of the answer.
     */
    public static class Meta {
        public int code;
        public String message;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
