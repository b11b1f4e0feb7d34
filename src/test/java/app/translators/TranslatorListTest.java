/*
 * Checks that TranslatorList reflects names added to the caller's list after construction, instead
 * of holding what the list contained at that time.
 */
package app.translators;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TranslatorListTest {
    @Test
    public void laterChangesToTheCallersListShowThrough() {
        List<String> names = new ArrayList<>(List.of("Ana"));
        TranslatorList list = new TranslatorList(names);
        names.add("Ben");
        assertEquals(List.of("Ana", "Ben"), list.getTranslators());
    }
}
