/*
 * Works as a SAX handler. startElement opens a buffer on each element named tagName, and
 * characters appends text while the buffer is open. endElement stores the trimmed text as a
 * one-entry map and closes the buffer. After parsing, getList returns the collected maps in
 * document order.
 */
package com.norvavel.qqtool;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collects the text of every element named tagName, one map {tagName: text} each.
 */
public class MyHandler extends DefaultHandler {
    private final String tagName;
    private final List<HashMap<String, String>> list = new ArrayList<>();
    /**
     * text is non-null only inside a matching element, which is how characters knows whether to
     * collect.
     */
    private StringBuilder text;

    public MyHandler(String tagName) {
        this.tagName = tagName;
    }

    public List<HashMap<String, String>> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (tagName.equals(qName)) {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            // characters can be called several times for one element, so chunks are appended
            // rather than replaced. Text of child elements inside a match is appended too.
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (text != null && tagName.equals(qName)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(tagName, text.toString().trim());
            list.add(map);
            // Resetting to null stops collection between matching elements.
            text = null;
        }
    }
}
