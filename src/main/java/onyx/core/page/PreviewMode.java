package onyx.core.page;

/**
 * Preview modes that the whole preview area will be in.
 * 
 *
 */
public enum PreviewMode
{
   /**
    * Mode that shows scaled preview of all images
    */
   IMAGE_PREVIEW,

   /**
    * Mode that shows all cuts lines
    */
   CUT_PREVIEW,

   /**
    * Mode that shows only where images are placed
    */
   LAYOUT_PREVIEW,

   /**
    * Mode that shows a wire frame preview of the areas where images are and are not
    */
   WIREFRAME_PREVIEW,

   /**
    * Mode that shows thumbnail preview of images with cut marks
    */
   CUT_IMAGE_PREVIEW;
}
