package onyx.dashboard.localization;

/**
 * One dashboard language: the name used in file names, the HTML/dictionary language code and the
 * locale name the translations are kept under.
 */
public class LocaleLanguage
{
	/**
	 * Public fields set once in the constructor; none is checked for null or empty.
	 */
	public String fileName;
	public String langName;
	public String localeName;

	public LocaleLanguage(String fileName, String langName, String localeName)
	{
		this.fileName = fileName;
		this.langName = langName;
		this.localeName = localeName;
	}
}
