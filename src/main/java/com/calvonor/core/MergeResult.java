package com.calvonor.core;

import java.util.ArrayList;
import java.util.List;

/** What a merge did: the conflicts it met, the paths it wrote, and any warnings and errors. */
public final class MergeResult {

    private final List<Conflict> conflicts = new ArrayList<>();
    private final List<String> written = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public void addConflict(Conflict conflict) {
        conflicts.add(conflict);
    }

    public void addWritten(String path) {
        written.add(path);
    }

    public int getWrittenCount() {
        return written.size();
    }

    public List<Conflict> getConflicts() {
        return conflicts;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public List<String> getErrors() {
        return errors;
    }
}
