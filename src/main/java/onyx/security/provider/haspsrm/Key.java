package onyx.security.provider.haspsrm;

import onyx.security.provider.FeatureDefinition;
import onyx.security.provider.ItemDefinitions$ItemId;

/**
 * A licence key: its features and their items.
 */
public interface Key {

    /** @return the item of the feature, or null if the key holds none */
    Item getItem(FeatureDefinition feature, ItemDefinitions$ItemId id);

    /**
     * True when the key holds the feature at all.
     */
    boolean hasFeature(FeatureDefinition feature);

    /**
     * True when the key holds this item of the feature.
     */
    boolean hasItem(FeatureDefinition feature, ItemDefinitions$ItemId id);
}
