/*
 * Keeps resource packs in a list whose index is pushed into each pack as its priority override
 * after every removal or swap. importPack scans a pack and appends it, handing the current list
 * size to the constructor. getPacks returns a copy sorted by getPriority and leaves the stored
 * order untouched. Name lookups stop at the first match.
 */
package com.calvonor.management;

import com.calvonor.core.ResourcePack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Manages an ordered list of resource packs (import, remove, reorder, priority). */
public final class ResourcePackManager {

    private final List<ResourcePack> packs = new ArrayList<>();

    public void importPack(Path location, String name) throws Exception {
        boolean zip = location.toString().toLowerCase().endsWith(".zip");
        ResourcePack pack = new ResourcePack(name, location, zip, packs.size());
        // The scan runs before the add, so a pack whose scan throws is never listed.
        pack.scan();
        packs.add(pack);
    }

    public void remove(String name) {
        // Every pack with this name is removed; reindex then closes the gap, so with three packs,
        // removing index 1 gives the old index 2 an override of 1.
        packs.removeIf(p -> p.getName().equals(name));
        reindex();
    }

    public void moveUp(String name) { reorder(name, -1); }
    public void moveDown(String name) { reorder(name, 1); }

    private void reorder(String name, int delta) {
        int idx = indexOf(name);
        if (idx < 0) return;
        int target = idx + delta;
        // Moving the first pack up or the last pack down changes nothing.
        if (target < 0 || target >= packs.size()) return;
        ResourcePack tmp = packs.get(idx);
        packs.set(idx, packs.get(target));
        packs.set(target, tmp);
        reindex();
    }

    private void reindex() {
        for (int i = 0; i < packs.size(); i++) packs.get(i).setPriorityOverride(i);
    }

    private int indexOf(String name) {
        for (int i = 0; i < packs.size(); i++) if (packs.get(i).getName().equals(name)) return i;
        return -1;
    }

    public List<ResourcePack> getPacks() {
        List<ResourcePack> sorted = new ArrayList<>(packs);
        sorted.sort(Comparator.comparingInt(ResourcePack::getPriority));
        return sorted;
    }

    public int size() { return packs.size(); }
    public void clear() { packs.clear(); }
}
