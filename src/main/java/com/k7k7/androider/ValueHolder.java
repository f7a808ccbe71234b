/*
 * Mutable wrapper holding one String in a public field.
 */
package com.k7k7.androider;

/**
 * 值持有类型
 *
 */
final class ValueHolder {
    /**
     * 值
     */
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
