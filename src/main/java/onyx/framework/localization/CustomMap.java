/*
 * Caches parsed string tables by class key and then by locale, and fills them on demand from the
 * owning repository's loader. getResource checks the cache, loads the class's table for that
 * locale if it is absent, then looks up the key. A null locale is a normal cache key for the
 * default table. Classes whose annotation gives the same key share one set of tables.
 */
package onyx.framework.localization;

import java.util.HashMap;
import java.util.Locale;

import onyx.framework.utils.ErrorLog;

class CustomMap {
	HashMap<String, HashMap<Locale, HashMap<ResourceKey, String>>> resourceMap;
	final BasicResourceRepository repository;

	public CustomMap(BasicResourceRepository repository) {
		this.repository = repository;
		this.resourceMap = new HashMap<String, HashMap<Locale, HashMap<ResourceKey, String>>>();
	}

	public boolean hasMap(Class<?> elementClass, Locale locale) {
		String key = this.repository.loader.getClassKey(elementClass);

		if (key != null) {
			HashMap<Locale, HashMap<ResourceKey, String>> localeResourcesMap =
				this.resourceMap.get(key);

			if (localeResourcesMap != null) {
				// True only if a table for this exact locale, null included, was stored earlier.
				return localeResourcesMap.containsKey(locale);
			} else {
				return false;
			}
		}
		return false;
	}

	private void loadResource(Class<?> elementClass, Locale locale) {
		if (this.hasMap(elementClass, locale)) {
			return;
		}

		// A null result is not cached, so every later request for that class and locale asks the
		// loader again.
		HashMap<ResourceKey, String> strings = this.repository.loader.getStrings(elementClass, locale);
		if (strings != null) {
			this.addMap(
					this.repository.loader.getClassKey(elementClass),
					locale,
					strings);
		}
	}

	private void addMap(String key, Locale locale, HashMap<ResourceKey, String> resources) {
		if (!this.resourceMap.containsKey(key)) {
			this.resourceMap.put(key, new HashMap<Locale, HashMap<ResourceKey,String>>());
		}
		this.resourceMap.get(key).put(locale, resources);
	}

	private HashMap<ResourceKey, String> getResources(Class<?> elementClass, Locale locale) {

		String key = this.repository.loader.getClassKey(elementClass);
		// A missing key is only logged; the lookup still runs and finds nothing for it.
		if (key == null) {
			ErrorLog.getInstance().logDebug(
					"Class [" + elementClass.toString() + "] "
					+ "is missing resource data required for resource loader ["
					+ this.repository.loader.toString() + "]");
		}

		HashMap<Locale, HashMap<ResourceKey, String>> localeResourcesMap = this.resourceMap.get(key);
		if (localeResourcesMap != null) {
			return localeResourcesMap.get(locale);
		} else {
			return null;
		}
	}

	/**
	 * Returns null when no table could be loaded for the locale or when the table has no entry for
	 * the key.
	 */
	public String getResource(Class<?> elementClass, Locale locale, ResourceKey key) {
		if (!this.hasMap(elementClass, locale)) {
			loadResource(elementClass, locale);
		}

		String result = null;
		HashMap<ResourceKey, String> resources = this.getResources(elementClass, locale);
		if (resources != null) {
			result = resources.get(key);
		}

		return result;
	}
}
