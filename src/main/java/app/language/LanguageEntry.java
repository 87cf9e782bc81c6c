/*
 * Holds one vocabulary pair with its practice phase, the count within that phase and an optional
 * tag. The constructor rejects text that contains the store's separator characters, so
 * LanguageStore's serializer can write every value. After that, name and value stay fixed, and
 * phase, count and tag change only through the package-level static helpers that LanguageStore
 * calls before it saves.
 */
package app.language;

/**
 * Satz aus Vokabelwort + Übersetzung + erlernter Samplegröße.
 * Vokabelname und Übersetzung dürfen nach der Erstellung eines Satzes nicht verändert werden.
 */

public final class LanguageEntry {

    private String name;
    private String value;
    private byte phase;
    private byte count;
    private String tag;

    /**
     * Name is checked before value, so a bad name is reported first; a null passes because
     * containsForbiddenChar treats null as allowed.
     */
    LanguageEntry(LanguageStore language, String name, String value, byte phase, byte count, String tag) {

        if (LanguageStore.containsForbiddenChar(name)) {
            throw new ForbiddenCharException(name + " enthält min. ein verbotenes Zeichen");
        }
        this.name = name;

        if (LanguageStore.containsForbiddenChar(value)) {
            throw new ForbiddenCharException(value + " enthält min. ein verbotenes Zeichen");
        }
        this.value = value;

        this.setTag(tag);
        this.phase = phase;
        this.count = count;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    public final byte getPhase() {
        return this.phase;
    }

    public final byte getCount() {
        return this.count;
    }

    public final String getTag() {
        if (null == this.tag || "".equals(this.tag)) {
            return "Kein Tag";
        } else {
            return this.tag;
        }
    }

    public final String getTagOrEmpty() {
        if (this.tag == null) {
            return "";
        } else {
            return this.tag;
        }
    }

    /**
     * Normalises the display placeholder: setTag("Kein Tag") stores "", so a value read back from
     * getTag never becomes a real tag.
     */
    private final void setTag(String tag) {
        if (LanguageStore.containsForbiddenChar(tag)) {
            throw new ForbiddenCharException(tag + " enthält min. ein verbotenes Zeichen");
        }
        if (null == tag || "".equals(tag) || "Kein Tag".equals(tag)) {
            this.tag = "";
        } else {
            this.tag = tag;
        }
    }


    /**
     * Phase 2 becomes 3, for example, and the count restarts at 0 for the new phase.
     */
    static void advancePhase(LanguageEntry entry) {
        entry.phase++;
        entry.count = 0;
    }

    static void restartPhase(LanguageEntry entry) {
        entry.phase = 1;
        entry.count = 0;
    }

    static void incrementCount(LanguageEntry entry) {
        entry.count++;
    }

    static void changeTag(LanguageEntry entry, String newTag) {
        entry.setTag(newTag);
    }

    static byte getPhaseOf(LanguageEntry entry) {
        return entry.phase;
    }


}
