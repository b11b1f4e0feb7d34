package app.translators;

import java.util.List;

public final class TranslatorList {
    private final List translators;

    public TranslatorList(List translators) {
        // Keeps the caller's own list reference, so later changes to it show through
        // getTranslators.
        this.translators = translators;
    }

    public final List getTranslators() {
        return this.translators;
    }
}
