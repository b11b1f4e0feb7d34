/*
 * Shows that a TranslatorList built from a caller's list also reports names the caller adds
 * afterwards, as TranslatorListTest asserts, instead of keeping what the list held at
 * construction.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.translators.TranslatorList;

public class TranslatorListExample {
    @Test
    public void run() {
        List<String> names = new ArrayList<>(List.of("Ana", "Ben"));
        TranslatorList list = new TranslatorList(names);
        System.out.println("translators: " + list.getTranslators());
        names.add("Chloé");
        System.out.println("after the caller adds Chloé: " + list.getTranslators());
    }
}
