/*
 * Round-trips a Workspace through java.util.Properties. Pack order and ignored assets are joined
 * with ";" and notes with newlines on save, then split back on load. A missing key loads as
 * "Untitled" or as an empty list.
 */
package com.calvonor.workspace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Serializes workspaces to simple {@code .properties} files.
 */
public final class WorkspaceManager {

    public void save(Workspace workspace, Path file) throws IOException {
        Properties props = new Properties();
        props.setProperty("name", workspace.getName());
        // Entries are split on ";" at load, so an entry containing ";" comes back as several
        // entries.
        props.setProperty("packOrder", String.join(";", workspace.getPackOrder()));
        props.setProperty("ignored", String.join(";", workspace.getIgnoredAssets()));
        props.setProperty("notes", String.join("\n", workspace.getNotes()));
        try (OutputStream out = Files.newOutputStream(file)) {
            // store escapes the newlines in the notes value, so it stays one property; the header
            // comment is ignored on load.
            props.store(out, "Pack Merger workspace");
        }
    }

    public Workspace load(Path file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        }
        Workspace workspace = new Workspace();
        workspace.setName(props.getProperty("name", "Untitled"));
        String order = props.getProperty("packOrder", "");
        // Without this check, "".split would give one empty string and add a blank entry.
        if (!order.isEmpty()) {
            for (String p : order.split(";")) workspace.getPackOrder().add(p);
        }
        String ignored = props.getProperty("ignored", "");
        if (!ignored.isEmpty()) {
            for (String a : ignored.split(";")) workspace.getIgnoredAssets().add(a);
        }
        String notes = props.getProperty("notes", "");
        if (!notes.isEmpty()) {
            // split drops trailing empty strings, so blank notes at the end are lost while blank
            // notes in the middle are kept.
            for (String n : notes.split("\n")) workspace.getNotes().add(n);
        }
        return workspace;
    }
}
