/*
 * Holds static filters that return new lists, plus inCategory, which maps an asset path's
 * AssetType to a screen category label and compares that label with the chosen filter.
 */
package com.calvonor.util;

import com.calvonor.asset.AssetType;
import com.calvonor.core.Asset;

import java.util.List;
import java.util.stream.Collectors;

/** Simple stream-based filters for assets. */
public final class Filters {

    public static List<Asset> byType(List<Asset> assets, AssetType type) {
        return assets.stream().filter(a -> AssetType.fromPath(a.getPackRelativePath()) == type)
                .collect(Collectors.toList());
    }

    public static List<Asset> byExtension(List<Asset> assets, String extension) {
        // Only the argument is lower-cased, and equals is exact, so an asset extension must
        // already be lower case to match.
        String ext = extension.toLowerCase();
        return assets.stream().filter(a -> a.getExtension().equals(ext))
                .collect(Collectors.toList());
    }

    /**
     * Whether an asset path passes a screen's category filter ("All", "Blocks", "Items", "GUI",
     * "Sounds", "Models", "Other", ...), compared ignoring case.
     */
    public static boolean inCategory(String path, String categoryFilter) {
        // This shortcut is case-sensitive, unlike the final comparison, so "all" goes through the
        // mapping and then fails.
        if ("All".equals(categoryFilter)) return true;
        AssetType type = AssetType.fromPath(path);
        String mapped = switch (type) {
            // For these five types the label depends on the filter itself. An ITEM path gets
            // "Items" only under exactly "Items". Any of the five gets "Blocks" under exactly
            // "Blocks", and "Other" otherwise. A lower-case "items" therefore yields "Other" and
            // fails.
            case TEXTURE, ENVIRONMENT, PAINTING, ITEM, ENTITY -> categoryFilter.equals("Items") && type == AssetType.ITEM ? "Items"
                    : categoryFilter.equals("Blocks") ? "Blocks" : "Other";
            case GUI, UI, ATLAS -> "GUI";
            case MODEL -> "Models";
            case SOUND -> "Sounds";
            case FONT -> "Fonts";
            case PARTICLE -> "Particles";
            case LANG -> "Languages";
            case BLOCKSTATE -> "Blocks";
            case SHADER -> "Other";
            default -> "Other";
        };
        // Apart from the "Items" and "Blocks" shortcuts above, the filter matches any casing of
        // the mapped label.
        return mapped.equalsIgnoreCase(categoryFilter);
    }

    public static List<Asset> onlyImages(List<Asset> assets) {
        return assets.stream().filter(Asset::isImage).collect(Collectors.toList());
    }

    public static List<Asset> onlyJson(List<Asset> assets) {
        return assets.stream().filter(Asset::isJson).collect(Collectors.toList());
    }
}
