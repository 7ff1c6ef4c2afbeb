/*
 * Holds an integer, a string and a value of type T together, fixed at construction and read
 * through getters.
 */
package com.selrino.selrino.models;

/**
 * An (Integer, String, T) triple used by the spinners
 */
public class Tuple<T> {

    private Integer integer;
    private String string;
    /**
     * Holds the generic value of type T, despite its name.
     */
    private T type;

    public Tuple(Integer integer, String string, T type) {
        this.integer = integer;
        this.string = string;
        this.type = type;
    }

    public Integer getInteger() {
        return integer;
    }

    public String getString() {
        return string;
    }

    public T getType() {
        return type;
    }
}
