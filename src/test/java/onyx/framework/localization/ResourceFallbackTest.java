package onyx.framework.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourceFallbackTest {

    @LanguageResourceKey("framework/localization/test")
    static class Annotated {
    }

    static class NotAnnotated {
    }

    @Test
    void fallsBackFromCountryToLanguageToDefaultToKey() {
        ResourceProvider german = new BasicResourceRepository(new BasicResourceLoader(), Locale.GERMANY);
        // de_DE has no file: strings_de.xml answers, then the default strings.xml
        assertEquals("Titel", german.getString(Annotated.class, "title"));
        assertEquals("Only in English", german.getString(Annotated.class, "english_only"));
        // A key found in no file comes back as "[key: name]".
        assertEquals("[key: missing]", german.getString(Annotated.class, "missing"));
        // Without @LanguageResourceKey the class has no bundle, so even a known key gives the
        // placeholder.
        assertEquals("[key: title]", german.getString(NotAnnotated.class, "title"));

        ResourceProvider english = new BasicResourceRepository(new BasicResourceLoader(), Locale.US);
        assertEquals("Title", english.getString(Annotated.class, "title"));

        // The factory hands out one shared provider.
        assertSame(ResourceProvider.Factory.getInstance(), ResourceProvider.Factory.getInstance());
    }
}
