package onyx.security.provider;

import java.util.HashMap;
import java.util.Map;

import onyx.framework.security.Definitions;

/**
 * This enumeration contains all items available for the layout. 
 */
public enum ItemDefinitions$LayoutItem implements ItemDefinitions$ItemId {

	/**
	 * Each item joins three keys: a numeric id, a string feature id, and a
	 * Definitions.LayoutFeature. The two get methods look up by the last two.
	 */
	PRINT(0, "allow_print", Definitions.LayoutFeature.LAYOUTFEATURE_PRINT),
	PRINT_TO_RIPQUEUE(1, "allow_print_to_ripqueue", Definitions.LayoutFeature.LAYOUTFEATURE_PRINT_TO_RIPQUEUE),
	CUT(2, "allow_cut", Definitions.LayoutFeature.LAYOUTFEATURE_CUT),
	CUT_TO_CUTSERVER(3, "allow_cut_to_cutserver", Definitions.LayoutFeature.LAYOUTFEATURE_CUT_TO_CUTSERVER),
	FLATBED(4, "allow_flatbed", Definitions.LayoutFeature.LAYOUTFEATURE_FLATBED),
	I_CUT(5, "allow_i_cut", Definitions.LayoutFeature.LAYOUTFEATURE_I_CUT),
	CUSTOM_CROP_MARKS(6, "allow_custom_crop_marks", Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS),
	PLT_IMAGES(7, "allow_plt_images", Definitions.LayoutFeature.LAYOUTFEATURE_PLT_IMAGES),
	POSTSCRIPT_IMAGES(8, "allow_postscript_images", Definitions.LayoutFeature.LAYOUTFEATURE_POSTSCRIPT_IMAGES),
	MULTI_PAGE_IMAGES(9, "allow_multi_page_images", Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_PAGE_IMAGES),
	MULTI_IMAGE_COPY(10, "allow_multi_image_copy", Definitions.LayoutFeature.LAYOUTFEATURE_MULTI_IMAGE_COPY),
	AUTO_NESTING_SIMPLE(11, "allow_auto_nesting_simple", Definitions.LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SIMPLE),
	AUTO_NESTING_SMART(12, "allow_auto_nesting_smart", Definitions.LayoutFeature.LAYOUTFEATURE_AUTO_NESTING_SMART),
	DISPROPORTIONAL_SCALING(13, "allow_disproportional_scaling", Definitions.LayoutFeature.LAYOUTFEATURE_DISPROPORTIONAL_SCALING),
	BACKGROUND_PROCESSING(14, "allow_background_processing", Definitions.LayoutFeature.LAYOUTFEATURE_BACKGROUND_PROCESSING),
	JOB_LIST(15, "allow_job_list", Definitions.LayoutFeature.LAYOUTFEATURE_JOB_LIST),
	/**
	 * Id 16 is not used, so ids jump from 15 to 17.
	 */
	MULTIPLE_PRINTERS(17, "allow_multiple_printers", Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_PRINTERS),
	MULTIPLE_NESTS(18, "allow_multiple_nests", Definitions.LayoutFeature.LAYOUTFEATURE_MULTIPLE_NESTS),
	ARCHIVE_PRINT_FRAMES(19, "allow_archive_print_frames", Definitions.LayoutFeature.LAYOUTFEATURE_ARCHIVE_PRINT_FRAMES),
	SPOT_COLOR_MATCHING(20, "allow_spot_color_matching", Definitions.LayoutFeature.LAYOUTFEATURE_SPOT_COLOR_MATCHING),
	RECALIBRATE_MODE(21, "allow_recalibrate_mode", Definitions.LayoutFeature.LAYOUTFEATURE_RECALIBRATE_MODE),

	TOOL_TILING_BASIC(22, "allow_tool_tiling_basic", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_TILING_BASIC),
	TOOL_TILING_ADVANCED(23, "allow_tool_tiling_advanced", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_TILING_ADVANCED),

	TOOL_COLOR_CORRECTION_BASIC(24, "allow_tool_color_correction_basic", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_BASIC),
	TOOL_COLOR_CORRECTION_ADVANCED(25, "allow_tool_color_correction_advanced", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_CORRECTION_ADVANCED),
	TOOL_COLOR_REPLACEMENT(26, "allow_tool_color_replacement", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COLOR_REPLACEMENT),
	TOOL_CUT_PATH_CREATION(27, "allow_tool_cut_path_creation", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_CUT_PATH_CREATION),
	TOOL_MARKS_BASIC(28, "allow_tool_marks_basic", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_MARKS_BASIC),
	TOOL_LABELS(29, "allow_tool_labels", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_LABELS),
	TOOL_SIZE_CROP(30, "allow_tool_size_crop", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_SIZE_CROP),
	TOOL_IMAGE_BLEEDING(31, "allow_tool_image_bleeding", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_BLEEDING),
	TOOL_CONTROL_STRIP(32, "allow_tool_control_strip", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_CONTROL_STRIP),
	TOOL_COPIES(33, "allow_tool_copies", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_COPIES),
	TOOL_VARIABLE_DATA(34, "allow_tool_variable_data", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_VARIABLE_DATA),
	TOOL_IMAGE_TEMPLATES(35, "allow_tool_image_templates", Definitions.LayoutFeature.LAYOUTFEATURE_TOOL_IMAGE_TEMPLATES),

	/**
	 * The string does not follow the name pattern: UNDO maps to "allow_undo_support".
	 */
	UNDO(36, "allow_undo_support", Definitions.LayoutFeature.LAYOUTFEATURE_UNDO),
	PRESETS(37, "allow_presets", Definitions.LayoutFeature.LAYOUTFEATURE_PRESETS),
	JOB_SAVING(38, "allow_job_saving", Definitions.LayoutFeature.LAYOUTFEATURE_JOB_SAVING);

	
	/** the id */
	private final int id;
	/** the feature id */
	public final String featureId;
	/** the layout feature value */
	public final Definitions.LayoutFeature layoutFeature;

	/** Static map to quickly get a LayoutItem based on the string value */
	private static Map<String, ItemDefinitions$LayoutItem> stringMap = null;
	/** Static map to quickly get a LayoutItem based on the layout feature */
	private static Map<Definitions.LayoutFeature, ItemDefinitions$LayoutItem> layoutFeatureMap = null;

	
	/**
	 * The LayoutItem constructor.
	 * 
	 * @param id
	 *            the id
	 * @param featureId
	 *            the feature id
	 * @param layoutFeature
	 *            the layout feature
	 */
	ItemDefinitions$LayoutItem(int id, String featureId, Definitions.LayoutFeature layoutFeature) {

		this.id = id;
		this.featureId = featureId;
		this.layoutFeature = layoutFeature;
	}
	
	
	/**
	 * Return the appropriate enumeration for the given string feature id
	 * 
	 * @param featureId The feature id
	 * @return The enumeration or null if not found
	 */
	public static ItemDefinitions$LayoutItem get(String featureId) {
		
		// Concurrent first calls may each build the map. The results are the same, but the map is
		// shared without synchronization.
		if (stringMap == null) {
			
			stringMap = new HashMap<String, ItemDefinitions$LayoutItem>();
			for (ItemDefinitions$LayoutItem item : ItemDefinitions$LayoutItem.values()) {
				
				// If two items had the same featureId, the later one would win. Every string here
				// is distinct.
				stringMap.put(item.featureId, item);
			}
		}
		
		// An unknown or null key gives null.
		return stringMap.get(featureId);

	}
	
	
	/**
	 * Return the appropriate enumeration for the given layout feature
	 * 
	 * @param layoutFeature The layout feature
	 * @return The enumeration or null if not found
	 */
	public static ItemDefinitions$LayoutItem get(Definitions.LayoutFeature layoutFeature) {
		
		if (layoutFeatureMap == null) {
			
			layoutFeatureMap = new HashMap<Definitions.LayoutFeature, ItemDefinitions$LayoutItem>();
			for (ItemDefinitions$LayoutItem item : ItemDefinitions$LayoutItem.values()) {
				
				// Any item whose layoutFeature is null would be stored under the null key.
				layoutFeatureMap.put(item.layoutFeature, item);
			}
		}
		
		return layoutFeatureMap.get(layoutFeature);

	}
	

	/* (non-Javadoc)
	 * @see onyx.security.provider.ItemDefinitions$ItemId#getId()
	 */
	@Override
	public int getId() {

		return id;
	}
}
