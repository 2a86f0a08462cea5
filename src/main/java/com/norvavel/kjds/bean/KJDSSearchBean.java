/*
 * Holds two separate word lists, the popular searches and the user's recent ones, both read-only.
 */
package com.norvavel.kjds.bean;

import java.util.List;

/**
 * Hot and recent search words.
 */
public class KJDSSearchBean {
    private List<String> hot;
    private List<String> history;

    public List<String> getHot() {
        return hot;
    }

    public List<String> getHistory() {
        return history;
    }
}
