/*
 * Defines named printer capability bit masks, each with a human-readable description, for testing
 * or combining capabilities held in a long. Mask values are not unique across the enum:
 * SP_CONTONE, SP_CONTONE_PLANAR, SP_BLACK_ABILITY and SP_BIDIR_ENABLE all use 0x0001, so a mask
 * alone does not identify a constant and masks are only meaningful alongside the other constants
 * in the same run of entries.
 */
package onyx.printer;

public enum PrinterCapabilities
{
   /**
    * SP_CONTONE through SP_EDIT_USER_INK_CONFIGS each take one distinct bit, doubling from 0x0001
    * up to 0x8000000, so any set of them can be ORed into one long and tested individually with a
    * bitwise AND against getMask().
    */
   SP_CONTONE("SP_CONTONE", 0x0001L, "!SP_CONTONE = SP_HALFTONE"),
      SP_INTERLEAVE("SP_INTERLEAVE", 0x0002L, "!SP_INTERLEAVE = SP_PLANAR"),
      SP_PIXEL_INTERLEAVE("SP_PIXEL_INTERLEAVE", 0x0004L, "!SP_PIXEL_INTERLEAVE = SP_LINE_INTERLEAVE"),
      SP_SKIP_LINES("SP_SKIP_LINES", 0x0008L, "If set, printer has ability to send a skip lines command"),
      SP_PRINTER_CENTERS("SP_PRINTER_CENTERS", 0x0010L, "If set, printer centers everything coming in (i.e. RGI)"),
      SP_PRINTER_COPIES("SP_PRINTER_COPIES", 0x0020L, "If set, printer can do its own copying (i.e. RGI)"),
      SP_PRINTER_WANTS_FLIPPED_COLUMNS("SP_PRINTER_WANTS_FLIPPED_COLUMNS", 0x0040L, "If set, printer wants every other column flipped vertically"),
      SP_FORCE_NESTING("SP_FORCE_NESTING", 0x0080L, "If set, printer wants nesting by tiles if tiles > 1, or printer wants nesting by copies per 1 row if tiles == 1 SP_FORCE_NESTING is used in conjunction with SP_PRINTER_COPIES"),
      SP_PRINTER_RIGHT_JUSTIFIES("SP_PRINTER_RIGHT_JUSTIFIES", 0x0100L, "If set, printer right justifies everything coming in"),
      SP_CUSTOM_PAGE_SIZES("SP_CUSTOM_PAGE_SIZES", 0x0200L, "If set, allows printer to have custom page sizes."),
      SP_PRINTER_JUSTIFIES("SP_PRINTER_JUSTIFIES", 0x0400L, "If set, send justify command to printer with left justified data"),
      SP_MULTI_LEVEL_OPTION("SP_MULTI_LEVEL_OPTION", 0x0800L, "if set, printer optionally has ability to print HT dots with multiple levels"),
      SP_MULTI_LEVEL_ONLY("SP_MULTI_LEVEL_ONLY", 0x1000L, "if set, printer prints HT dots with multiple levels"),
      SP_USE_DEFAULT_EDIT_INFO("SP_USE_DEFAULT_EDIT_INFO", 0x2000L, "If set, then apps will not use printer's edit info."),
      SP_RENDER_CONTONE_OUTPUT_FILES("SP_RENDER_CONTONE_OUTPUT_FILES", 0x4000L, "If set, processing will query printer with SP_get_info_num(.., SP_INFO_NUM_RENDER_CONTONE_OUPTUT_FILES) to determine whether to render contone files."),
      SP_MARK_ALL_SEPS("SP_MARK_ALL_SEPS", 0x8000L, "If set, then printer wants marks on all color seps."),
      SP_NEED_PREVIEW("SP_NEED_PREVIEW", 0x10000L, "If set, then printer wants preview image in start_print"),
      SP_NO_INKLIMIT("SP_NO_INKLIMIT", 0x20000L, "If set, the printer does not use an inklimit"),
      SP_SUGGEST_INK_RESTRICT("SP_SUGGEST_INK_RESTRICT", 0x40000L, "If set, then printer should use ink restrictions for non-multi-level printing"),
      SP_ALLOW_USER_RESOLUTIONS("SP_ALLOW_USER_RESOLUTIONS", 0x80000L, "If set, then printer suppports user defined process resolutions(print resolutions are fixed)"),
      SP_PRINTER_PLACES("SP_PRINTER_PLACES", 0x100000L, "If set, printer can do its own placement (i.e. LightJet)"),
      SP_PRINTER_CONTOUR_CUTTER("SP_PRINTER_CONTOUR_CUTTER", 0x200000L, "If set, printer can accept contour cutter paths."),
      SP_SIMULATION_PRINTER("SP_SIMULATION_PRINTER", 0x400000L, "If set, the printer is a simulation printer, and processing/printing cannot be performed."),
      SP_NO_DOTCOUNT("SP_NO_DOTCOUNT", 0x800000L, "If set, dot counting will not be configurable in the UI"),
      SP_MULTI_PLANE("SP_MULTI_PLANE", 0x1000000L, "If set, the printer is capable of multi-plane printing (originally for white ink printing)"),
      SP_CONVERT_ALL_MODES("SP_CONVERT_ALL_MODES", 0x2000000L, "If set, conversion utilities must convert all modes to a printer repository"),
      SP_EDIT_MODE_SETTINGS("SP_EDIT_MODE_SETTINGS", 0x4000000L, "If set, the sp_edit_media function can be called to set priter mode settings"),
      SP_EDIT_USER_INK_CONFIGS("SP_EDIT_USER_INK_CONFIGS", 0x8000000L, "If set, the printer allows user to define ink configurations"),
      /**
       * These six modes are combinations of the low three bits above, for example
       * SP_HALFTONE_PIXEL_INTERLEAVE 0x0006 is SP_INTERLEAVE 0x0002 OR SP_PIXEL_INTERLEAVE 0x0004
       * with the contone bit clear. SP_HALFTONE_PLANAR is 0, so a nonzero AND test can never
       * detect it; matching a mode needs an equality test on the low three bits.
       */
      SP_HALFTONE_PLANAR("SP_HALFTONE_PLANAR", 0x0000L, "SP_HALFTONE && SP_PLANAR (Normal for E-stats)"),
      SP_HALFTONE_LINE_INTERLEAVE("SP_HALFTONE_LINE_INTERLEAVE", 0x0002L, "SP_HALFTONE && SP_INTERLEAVE && SP_LINE_INTERLEAVE (Normal for Ink Jets)"),
      SP_HALFTONE_PIXEL_INTERLEAVE("SP_HALFTONE_PIXEL_INTERLEAVE", 0x0006L, "SP_HALFTONE && SP_INTERLEAVE && SP_PIXEL_INTERLEAVE"),
      SP_CONTONE_PLANAR("SP_CONTONE_PLANAR", 0x0001L, "SP_CONTONE && SP_PLANAR"),
      SP_CONTONE_LINE_INTERLEAVE("SP_CONTONE_LINE_INTERLEAVE", 0x0003L, "SP_CONTONE && SP_INTERLEAVE && SP_LINE_INTERLEAVE"),
      SP_CONTONE_PIXEL_INTERLEAVE("SP_CONTONE_PIXEL_INTERLEAVE", 0x0007L, "SP_CONTONE && SP_INTERLEAVE && SP_PIXEL_INTERLEAVE"),
      /**
       * The colour abilities reuse the bits 0x0001 through 0x4000, overlapping the capability
       * masks above, and carry empty descriptions.
       */
      SP_BLACK_ABILITY("SP_BLACK_ABILITY", 0x0001L, ""),
      SP_COLOR3_ABILITY("SP_COLOR3_ABILITY", 0x0002L, ""),
      SP_COLOR4_ABILITY("SP_COLOR4_ABILITY", 0x0004L, ""),
      SP_COLOR5_ABILITY("SP_COLOR5_ABILITY", 0x0008L, ""),
      SP_COLOR6_ABILITY("SP_COLOR6_ABILITY", 0x0010L, ""),
      SP_COLOR7_ABILITY("SP_COLOR7_ABILITY", 0x0020L, ""),
      SP_COLOR8_ABILITY("SP_COLOR8_ABILITY", 0x0040L, ""),
      SP_COLOR9_ABILITY("SP_COLOR9_ABILITY", 0x0080L, ""),
      SP_COLOR10_ABILITY("SP_COLOR10_ABILITY", 0x0100L, ""),
      SP_COLOR11_ABILITY("SP_COLOR11_ABILITY", 0x0200L, ""),
      SP_COLOR12_ABILITY("SP_COLOR12_ABILITY", 0x0400L, ""),
      SP_COLOR13_ABILITY("SP_COLOR13_ABILITY", 0x0800L, ""),
      SP_COLOR14_ABILITY("SP_COLOR14_ABILITY", 0x1000L, ""),
      SP_COLOR15_ABILITY("SP_COLOR15_ABILITY", 0x2000L, ""),
      SP_COLOR16_ABILITY("SP_COLOR16_ABILITY", 0x4000L, ""),
      /**
       * 0x7FFE is the OR of the fourteen masks from SP_COLOR3_ABILITY (0x0002) to
       * SP_COLOR16_ABILITY (0x4000); it leaves out SP_BLACK_ABILITY's 0x0001.
       */
      SP_ANYCOLOR_ABILITY("SP_ANYCOLOR_ABILITY", 0x7FFEL, ""),
      /**
       * The bidirectional flags restart at 0x0001, so they too overlap earlier masks.
       */
      SP_BIDIR_ENABLE("SP_BIDIR_ENABLE", 0x0001L, ""),
      SP_BIDIR_PAGE_SIZE("SP_BIDIR_PAGE_SIZE", 0x0002L, "");

   private final long mask;
   /**
    * Holds the same text as the constant identifier for every entry, so getName() and toString()
    * report that string rather than relying on name().
    */
   private final String name;
   private final String description;

   PrinterCapabilities(final String name, long mask, final String description)
   {
      this.name = name;
      this.mask = mask;
      this.description = description;
   }

   public long getMask()
   {
      return mask;
   }

   public String getName()
   {
      return name;
   }

   public String getDescription()
   {
      return description;
   }

   /**
    * The mask is printed in decimal, so SP_HALFTONE_PIXEL_INTERLEAVE shows as
    * "SP_HALFTONE_PIXEL_INTERLEAVE [6]" and SP_EDIT_USER_INK_CONFIGS as "SP_EDIT_USER_INK_CONFIGS
    * [134217728]".
    */
   @Override
   public String toString()
   {
      return getName() + " [" + getMask() + "]";
   }
}
