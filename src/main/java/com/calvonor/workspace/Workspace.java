/*
 * Holds a named working state in mutable fields. Each list getter returns the live list itself, so
 * callers fill the pack order, ignored assets and notes in place, as the save-and-load test does
 * with addAll.
 */
package com.calvonor.workspace;

import java.util.ArrayList;
import java.util.List;

/** A saved working state: its name, the pack order, the ignored assets and notes. */
public final class Workspace {

    private String name = "Untitled";
    private final List<String> packOrder = new ArrayList<>();
    private final List<String> ignoredAssets = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPackOrder() {
        return packOrder;
    }

    public List<String> getIgnoredAssets() {
        return ignoredAssets;
    }

    public List<String> getNotes() {
        return notes;
    }
}
