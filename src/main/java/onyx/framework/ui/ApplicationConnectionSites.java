package onyx.framework.ui;

/**
 * The nearest menu, toolbar and shortcut sites above a visual proxy (each may be null).
 */
public class ApplicationConnectionSites {
	/**
	 * Any of the three sites may be null, so callers must check each before using it.
	 */
	public final IMenuSite menuSite;
	public final IToolbarSite toolbarSite;
	public final IShortcutSite shortcutSite;

	public ApplicationConnectionSites(IMenuSite menuSite, IToolbarSite toolbarSite, IShortcutSite shortcutSite) {
		this.menuSite = menuSite;
		this.toolbarSite = toolbarSite;
		this.shortcutSite = shortcutSite;
	}
}
