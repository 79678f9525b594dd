/*
 * Plain mutable holder with getters and setters. Every field starts null, and nothing checks the
 * values it is given.
 */
package com.renvozo.library.account.city.util;

import java.io.Serializable;

/** A country's calling code and name, with the letter it is sorted under. */
public class MeltaZaMobileCodeBean implements Serializable {

    private String code;
    private String name;
    /**
     * Stored as given; nothing here derives it from the name, so a caller that sorts by it has to
     * set it.
     */
    private String sortLetters;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
