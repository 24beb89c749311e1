package com.calvonor.util;

import com.calvonor.asset.AssetType;
import com.calvonor.core.Asset;

import java.util.List;
import java.util.stream.Collectors;

/** Simple stream-based filters for assets. */
public final class Filters {

    public static List<Asset> byType(List<Asset> assets, AssetType type) {
        // The type is derived from the asset's path each time, not read from the asset.
        return assets.stream().filter(a -> AssetType.fromPath(a.getPackRelativePath()) == type)
                .collect(Collectors.toList());
    }

    public static List<Asset> byExtension(List<Asset> assets, String extension) {
        // Only the query is lower-cased, so a match requires getExtension to return lower case
        // already.
        String ext = extension.toLowerCase();
        return assets.stream().filter(a -> a.getExtension().equals(ext))
                .collect(Collectors.toList());
    }

    /**
     * All filters return new lists and leave the input unchanged.
     */
    public static List<Asset> onlyImages(List<Asset> assets) {
        return assets.stream().filter(Asset::isImage).collect(Collectors.toList());
    }

    public static List<Asset> onlyJson(List<Asset> assets) {
        return assets.stream().filter(Asset::isJson).collect(Collectors.toList());
    }
}
