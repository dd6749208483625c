package onyx.core.util;

/**
 * This class is used to specify the type of thumbnail to generate.
 */
public enum ImageCacheManager$ThumbnailType {

    /**
     * Each description is passed to the Cache constructor together with the cache directory.
     */
    TIFF("cache.persistence.engine.TIFF"),
    JPEG("cache.persistence.engine.JPEG"),
    PNG("cache.persistence.engine.PNG");

    private String cacheDescription;

    ImageCacheManager$ThumbnailType(String cacheDescription) {
        this.cacheDescription = cacheDescription;
    }

    public String getCacheDescription() {
        return cacheDescription;
    }

}
