/*
 * Resolves strings for a German and a US locale through a repository and loader, using one class
 * that names a resource set through an annotation and one that does not. It checks the fallback
 * from country to language to default file and finally to a bracketed key. A second test writes an
 * in-memory dictionary through the XML writer and reads it back. It then looks up a translation
 * for a locale with a variant but an empty country.
 */
package onyx.framework.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourceFallbackTest {

    /**
     * This key names the resource set that the lookups below read from.
     */
    @LanguageResourceKey("framework/localization/test")
    static class Annotated {
    }

    /**
     * Without the annotation no resource set is found, so every lookup yields the key placeholder.
     */
    static class NotAnnotated {
    }

    @Test
    void fallsBackFromCountryToLanguageToDefaultToKey() {
        ResourceProvider german = new BasicResourceRepository(new BasicResourceLoader(), Locale.GERMANY);
        // de_DE has no file: strings_de.xml answers, then the default strings.xml
        assertEquals("Titel", german.getString(Annotated.class, "title"));
        assertEquals("Only in English", german.getString(Annotated.class, "english_only"));
        // A key found in no file comes back as "[key: " + key + "]".
        assertEquals("[key: missing]", german.getString(Annotated.class, "missing"));
        assertEquals("[key: title]", german.getString(NotAnnotated.class, "title"));

        ResourceProvider english = new BasicResourceRepository(new BasicResourceLoader(), Locale.US);
        assertEquals("Title", english.getString(Annotated.class, "title"));

        // The factory returns the same shared instance on each call.
        assertSame(ResourceProvider.Factory.getInstance(), ResourceProvider.Factory.getInstance());
    }

    @Test
    void dictionaryWithAVariantButNoCountryIsWrittenAndReadBack() {
        // The German entry sits under a country with an empty name and a POSIX variant.
        String xml = "<dictionary><language name=\"en\"><entry id=\"1\">Open</entry></language>"
                + "<language name=\"de\"><country name=\"\"><variant name=\"POSIX\"><entry id=\"1\">Oeffnen</entry>"
                + "</variant></country></language></dictionary>";
        DictionaryFile dictionary = new DictionaryFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(dictionary.save(new XMLDictionaryWriter(), out));

        DictionaryFile back = new DictionaryFile(new ByteArrayInputStream(out.toByteArray()));
        // The lookup uses the English text as the key, not the entry id, on the dictionary read
        // back from the written bytes.
        assertEquals("Oeffnen", back.getTranslation(new DictionaryKey("Open"), new Locale("de", "", "POSIX")).getValue());
    }
}
