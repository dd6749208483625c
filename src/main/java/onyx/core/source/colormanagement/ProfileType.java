package onyx.core.source.colormanagement;

/**
 * Enumeration used to track allowable profile types.
 */

enum ProfileType {PROFILE_CMYK, PROFILE_RGB, PROFILE_CUSTOM}
