package onyx.security.provider;

import java.util.HashMap;

/**
 * This enumeration contains a feature tag.
 */
public enum FeatureDefinition {

	// --- General
	LICENSE(1),

	// --- Modules
	PROCESSING(2),
	CUTTER(3),
	POSTSCRIPTRIP(4),
	JOBSUPPORT(5),
	PRINTERS(6),
	/**
	 * The ids are not consecutive: this group jumps to 12, and PRINTDATAPLATFORM is 601.
	 */
	PRINTER_GROUPA(12),
	PRINTER_GROUPB(13),
	PRINTER_GROUPC(14),

	// --- Specific modules
	SERVER(100),
	PREFLIGHT(101),
	LAYOUT(102),
	MEDIAMANAGER(103),
	LIGHTJETFPS(104),
	POSTERGENIE(105),
	STEPREPEAT(106),
	CADPRINT(107),
	WEBUI(108),
	CADPRINTXT(109),
	CUSTOMONDEMAND(110),
	APPE(111),
	GLOBAL_JAWS(112),
	PROFILE_GENERATOR(113),
	DASHBOARD(114),
	PROFILE_OPTIMIZER(115),
	SWITCHCONFIGURATOR(116),
	DONOTUSETHISFEATURE(117),
	COLORCHECK(118),
	PRINTDATAPLATFORM(601),

	TEST(9999),
	/**
	 * 0xFFFF does not fit in a signed short and is stored as -1. getId() turns it back into 65535.
	 */
	NOTAFEATURE(0xFFFF);

	/** the id */
	private short id;

	/** id-to-real-feature lookup map */
	private static HashMap<Short, FeatureDefinition> lookupMap = null;

	/**
	 * The constructor.
	 * 
	 * @param tag The id.
	 */
	FeatureDefinition(int tag) {

		this.id = (short) tag;
	}

	/**
	 * The static get function.
	 * 
	 * @param feature The enum.
	 * @return The ordinal of the enum.
	 */
	public static int get(FeatureDefinition feature) {

		// This returns the declaration position, not the feature id. For example CUTTER gives 2,
		// while its id is 3.
		return feature.ordinal();
	}

	/**
	 * Get the feature id.
	 * 
	 * @return The feature id as unsigned value.
	 */
	public int getId() {

		return (int) (id & 0xFFFF);
	}

	/**
	 * Get the FeatureDefinition from id.
	 * 
	 * @param id The id to translate.
	 * @return The feature or null if id is not defined.
	 */
	public static FeatureDefinition getDefinition(int id) {

		// The map is built once under the class lock. The read after the block is done without the
		// lock.
		synchronized (FeatureDefinition.class) {

			if (lookupMap == null) {

				lookupMap = new HashMap<Short, FeatureDefinition>();
				FeatureDefinition[] items = FeatureDefinition.values();
				for (FeatureDefinition def : items) {

					lookupMap.put(new Short(def.id), def);
				}
			}
		}

		// The id is cut to 16 bits first, so 65535 and -1 both find NOTAFEATURE.
		return lookupMap.get(new Short((short) id));
	}
}
