/*
 * Maps numeric account-type codes to enum constants: from() scans values() in order and falls back
 * to UNKNOWN, so from(7) gives UNKNOWN.
 */
package com.netease.loginapi.expose.vo;

public class LoginOptions {

    public enum AccountType {
        UNKNOWN(0), MOBILE(1), EMAIL(2);

        public final int code;

        AccountType(int code) {
            this.code = code;
        }

        /**
         * The type with this code, or UNKNOWN.
         */
        public static AccountType from(int code) {
            for (AccountType type : values()) {
                if (type.code == code) return type;
            }
            return UNKNOWN;
        }
    }
}
