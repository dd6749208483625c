/*
 * Names the eight edges and corners a crop border drag can grab.
 */
package onyx.core.source.sizecrop;

enum CropLocation
{
    CROP_N,
    CROP_NE,
    CROP_E,
    CROP_SE,
    CROP_S,
    CROP_SW,
    CROP_W,
    CROP_NW,
}
