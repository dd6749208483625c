package onyx.security.provider;

/**
 * An item of a key feature: each ItemDefinitions$*Item enum names the items of one feature by
 * their ids (0 to 63).
 */
public interface ItemDefinitions$ItemId {

	int getId();
}
