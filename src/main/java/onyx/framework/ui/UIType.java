package onyx.framework.ui;

/**
 * The form in which a visual proxy is asked for.
 */
public enum UIType {
	UI_NORMAL,
	UI_SUMMARY,
	UI_MODAL,
	UI_COMPACT
}
