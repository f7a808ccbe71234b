package com.k7k7.androider;

/**
 * User actions written to the usage log; getCode() fills an entry's ACT field.
 */
public enum ActionType {
    ACTIVATION(1), OPENAPP(2), CLOSEAPP(3), SEARCH(4), CLICKFOCUS(5), OPENGAME(6), DOWNGAME(7),
    DELEGAME(8), DOWNFLASHER(9);

    private final int code;

    ActionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
