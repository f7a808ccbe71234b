package com.k7k7.androider;

/**
 * Failures written to the usage log; getCode() fills an entry's ACT field.
 */
public enum Action {
    APKFAILED(101), JSONFAILED(102), NOFLASH(103);

    private final int code;

    Action(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
