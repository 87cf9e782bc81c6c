package app.language;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Vokabeln einer Sprache
 */
public abstract class LanguageStore {

    /**
     * The phase is -1 before anything is loaded, 0 when all three phases are in memory together,
     * and 1 to 3 when a single phase is loaded.
     */
    private String languageName;
    private Vector entries = new Vector();
    private byte phase = -1;
    /**
     * This counts the in-memory entries. It stays in step with entries through insertEntry and
     * removeEntry and is reset by loadPhase.
     */
    private short entryCount = 0;
    private String rawName = null;
    /**
     * This flag is false as soon as the in-memory entries differ from the stored records.
     */
    private boolean upToDate = true;
    private String[] tags = null;

    public final byte getPhase() {
        return phase;
    }

    public final boolean isUpToDate() {
        return upToDate;
    }

    public LanguageStore(String rawName, boolean addTestEntries)
            throws InvalidLanguageException {
        if (null == rawName || "".equals(rawName)) {
            throw new InvalidLanguageException(rawName, "Sprach-Name ist leer");
        }
        this.rawName = rawName;
        // validateName throws InvalidLanguageException undeclared. The name also becomes the store
        // name, so it is limited to 32 characters.
        this.languageName = Language.validateName(rawName);
        int records = RecordStoreHelper.countRecords(this.languageName);
        // Fewer than 3 records means records 1 to 3, one per phase, do not all exist yet.
        if (records < 3) {
            // The phase must be 0 before savePhase, because savePhase rejects any phase other than
            // the loaded one unless it is 0.
            this.phase = 0;
            // On a fresh store this appends records 1, 2 and 3 in that order. updateRecord accepts
            // each append only because the new id equals the requested one.
            this.savePhase((byte) 0);
            this.selectPhase((byte) 0);
            if (addTestEntries) {
                // Test entries use firstLoaded, so each one is written to record 1 as soon as it
                // is added.
                for (byte i = 0; i < 20; i++) {
                    String testBekannt =
                            "Test Bekannt (" + i + ")";
                    String testUnbekannt =
                            "Test Unbekannt (" + i + ")";
                    this.addEntry(testBekannt, testUnbekannt, null, null, true);
                }
            }
        }
    }

    /**
     * Sorgt dafür, dass alle derzeitig vorgenommenen Änderungen gespeichert werden, wenn die Sprache noch nicht persistent ist.
     */
    public final void flush() {
        this.flushIfDirty();
    }

    /**
     * Gibt false zurück, wenn der Text zum Speichern geeignet ist.
     * Prüft, ob ein Text Zeichen enthält, die in der Speicherung nicht benutzt werden dürfen
     *
     * @param text der zu prüfende Text
     * @return true, wenn der Text nicht zum Speichern geeignet ist
     */
    public static final boolean containsForbiddenChar(String text) {
        // Characters 29, 30 and 31 separate phases, entries and fields in the stored format. Null
        // counts as allowed.
        if (text == null) return false;
        if (text.indexOf((char) 31) == -1 && text.indexOf((char) 30) == -1 &&
                text.indexOf((char) 29) == -1) return false;
        return true;
    }

    /**
     * New entries start in phase 1 with a count of 0.
     */
    public final void addEntry(String word, String translation, String tag,
                               String[] oldTags, boolean firstLoaded) {
        this.insertEntry(word, translation, (byte) 1, (byte) 0, tag, oldTags, firstLoaded);
    }

    /**
     * Fügt einen Satz mit eigenen Eigenschaften hinzu
     */
    private void insertEntry(String word, String translation, byte phase,
                             byte count,
                             String tag,
                             String[] oldTags, boolean firstLoaded) {
        // The LanguageEntry constructor checks for forbidden characters first, so a rejected entry
        // leaves the store unchanged.
        LanguageEntry entry = new LanguageEntry(this, word, translation, phase, count, tag);
        // A tag is registered only when oldTags is given and does not already contain it. With
        // null oldTags, nothing is registered.
        if ((null != tag && !"".equals(tag)) && null != oldTags && StringUtils.indexOf(oldTags, tag) == -1) {
            registerTag(tag);
            this.tags = StringUtils.append(this.tags, tag);
        }
        // selectPhase may reload, and reloading resets tags to null through parsePhase. That is
        // why the tags are saved here and restored afterwards.
        String[] allTags = tags;
        // Any reload happens before the entry is added, so the new entry survives it.
        this.selectPhase(entry.getPhase());
        tags = allTags;
        this.entries.addElement(entry);
        if (firstLoaded) {
            this.savePhase(entry.getPhase());
        } else {
            this.upToDate = false;
        }
        this.entryCount++;
    }

    /**
     * Die Tags einer aktuell nutzbaren Sprache speichern.
     */
    protected abstract void registerTag(String newTag);

    /**
     * pos indexes the entries currently in memory. The removal is only persisted by a later save.
     */
    public final void removeEntry(short pos) {
        this.entries.removeElementAt(pos);
        this.upToDate = false;
        this.entryCount--;
    }

    /**
     * Entries are changed in place. The change is persisted only when the phase is saved, except
     * for an entry that leaves a single loaded phase (see moveToItsPhase).
     */
    protected final void advanceEntry(short entry) {
        LanguageEntry newEntry = (LanguageEntry) this.entries.elementAt(entry);
        LanguageEntry.advancePhase(newEntry);
        this.entries.setElementAt(newEntry, entry);

        this.upToDate = false;
        this.moveToItsPhase(entry, newEntry);
    }

    protected final void restartEntry(short entry) {
        LanguageEntry newEntry = (LanguageEntry) this.entries.elementAt(entry);
        LanguageEntry.restartPhase(newEntry);
        this.entries.setElementAt(newEntry, entry);

        this.upToDate = false;
        this.moveToItsPhase(entry, newEntry);
    }

    /**
     * Saving a single loaded phase writes only that phase's record, so an entry that left it is
     * written to the record of its new phase at once; past phase 3 it leaves the store, as with
     * all phases loaded. The loaded phase stays loaded, without the entry.
     */
    private void moveToItsPhase(short entry, LanguageEntry moved) {
        byte loaded = this.phase;
        if (loaded != 0 && moved.getPhase() != loaded) {
            this.removeEntry(entry);
            if (moved.getPhase() <= 3) {
                this.insertEntry(moved.getName(), moved.getValue(), moved.getPhase(), moved.getCount(),
                        moved.getTagOrEmpty(), null, true);
                this.selectPhase(loaded);
            }
        }
    }

    protected final void incrementEntryCount(short entry) {
        LanguageEntry newEntry = (LanguageEntry) this.entries.elementAt(entry);
        LanguageEntry.incrementCount(newEntry);
        this.entries.setElementAt(newEntry, entry);

        this.upToDate = false;
    }

    public final void setEntryTag(short entry, String newTag) {
        LanguageEntry newEntry = (LanguageEntry) this.entries.elementAt(entry);
        LanguageEntry.changeTag(newEntry, newTag);
        this.entries.setElementAt(newEntry, entry);

        this.upToDate = false;
    }

    /**
     * Zählt die Einträge in einer bestimmten Übungsphase oder, bei {tt}0{/tt}, in allen Phasen
     *
     * @param phase Die Phase der Sprache, die gezählt werden soll oder {tt}0{/tt} um alle Phasen zu zählen.
     * @return Die Anzahl der Einträge in dieser Phase
     * @throws IllegalArgumentException wenn {tt}phase{/tt} größer als {tt}3{/tt} oder kleiner als {tt}0{/tt} ist.
     */
    public final short countEntries(byte phase) {
        // When all phases are loaded and a single phase is asked for, matching entries are counted
        // without reloading. For example, with entries in phases 1, 1 and 2, countEntries(1)
        // returns 2 and countEntries(0) returns 3.
        if (this.phase == 0 && phase != 0) {
            byte wantedPhase = phase;
            short count = 0;
            for (int i = 0; i < this.entries.size(); i++) {
                LanguageEntry entry = (LanguageEntry) this.entries.elementAt(i);
                if (LanguageEntry.getPhaseOf(entry) == wantedPhase) {
                    count++;
                }
            }
            return count;
        } else {
            this.ensurePhase(phase);
            return this.entryCount;
        }
    }

    /**
     * This may reload the phase, which makes indexes obtained before the reload meaningless.
     */
    public final LanguageEntry getEntry(byte phase, short entry) {
        this.ensurePhase(phase);
        return (LanguageEntry) this.entries.elementAt(entry);
    }

    /**
     * Auswählen einer neuen Phase - aktuelle Einträge werden gespeichert und aus dem Speicher gelöscht
     */
    private final void selectPhase(byte phase) {
        // Once phase 0 is loaded, this never reloads. ensurePhase, by contrast, reloads whenever
        // the phase differs.
        if (phase > 3 || phase < 0) {
            throw new IllegalArgumentException("Ungültige Abfrage einer Phase! Die Phase muss zwischen 0 und 3 sein!");
        } else if (phase != this.phase && this.phase != 0) {
            this.loadPhase(phase);
        }
    }

    private void ensurePhase(byte phase) {
        if (phase > 3 || phase < 0) {
            throw new IllegalArgumentException("Ungültige Abfrage einer Phase! Die Phase muss zwischen 0 und 3 sein!");
        } else if (phase != this.phase) {
            this.loadPhase(phase);
        }
    }

    /**
     * Laden der Phase - alle in der Instanz gespeicherten Einträge werden durch die aus dem Record Store geladenen ersetzt
     */
    private final void loadPhase(byte phase) {
        // Pending changes of the previous phase are written before the entries are cleared.
        // Reversing this order would lose them.
        this.flushIfDirty();
        this.entries.removeAllElements();
        System.gc();
        this.entryCount = 0;
        // The phase must be set before parsing, so that insertEntry's selectPhase sees the target
        // phase as current and does not reload again.
        this.phase = phase;


        for (byte i = 1; i <= 3; i++) {
            // Record i holds phase i. Phase 0 reads all three records.
            if (phase == i || phase < 1) {
                String data = null;
                try {
                    data = new String(RecordStoreHelper.readRecord(this.languageName, i, true), "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    throw new EncodingException(uee);
                }
                this.parsePhase(data, i, null);
                // The inserts during parsing mark the store as changed, but the content matches
                // the store, so it is marked clean here.
                this.upToDate = true;
            }
        }
        System.gc();
    }

    /**
     * Speichert die aktuelle Sitzung, wenn sie schon speicherbar ist oder lehnt das Speichern ab, wenn sie es nicht ist
     */
    private final void flushIfDirty() {
        // When isReloadable is false, pending changes are discarded by marking them clean, not
        // saved.
        if (!this.upToDate) {
            if (!this.isReloadable()) {
                this.upToDate = true;
            } else {
                this.savePhase(this.phase);
            }
        }
    }

    /**
     * Liest einen bereits stehenden Store aus
     *
     * @param string   Daten, in Store-Form
     * @param tagNames verfügbare Tags
     * @return wie viele Einträge geladen wurden
     */
    public final short parseAll(String string, String[] tagNames) {
        // Reads at most three sections separated by character 29, for phases 1 to 3, and ignores
        // any extra sections. Each section is added to the entries already in that phase and saved
        // at once. Returns the total number of entries parsed.
        short count = 0;
        this.tags = tagNames;
        String[] phases = StringUtils.split(String.valueOf((char) 29), string, true);

        for (byte phase = 0; phase < Math.min(3, phases.length); phase++) {
            String[] allTags = this.tags;
            this.selectPhase((byte) (phase + 1));
            this.tags = allTags;
            count += this.parsePhase(phases[phase], (byte) (phase + 1), this.tags);
            this.savePhase((byte) (phase + 1));
        }

        return count;
    }

    /**
     * @param serialized {tt}String{\tt} in Store-Form, kann mit {tt}serializeEntries{\tt} reproduziert werden
     * @param selected   aktuelle Phase
     * @param tagNames   verfügbare Tags
     * @return die Anzahl an Datensätzen der selektierten Phase, die ein in diesem Format gespeicherter Store enthält
     */
    private final short parsePhase(String serialized, byte selected,
                                   String[] tagNames) {
        // Entries are separated by character 30, with empty ones skipped. Fields are separated by
        // character 31, with empty ones kept, in the order name, value, count, tag. Fewer than
        // four fields, or a count that does not fit a byte, throws an exception.
        short count = 0;
        // With null tagNames, insertEntry registers no new tags.
        this.tags = tagNames;

        String[] entriesArray = StringUtils.split(String.valueOf((char) 30), serialized, false);
        for (int i = 0; i < entriesArray.length; i++) {
            String[] entry = StringUtils.split(String.valueOf((char) 31), entriesArray[i], true);
            this.insertEntry(entry[0], entry[1], selected, Byte.parseByte(entry[2]), entry[3], this.tags, false);
            count++;
        }

        return count;
    }

    public final void savePhase(byte selected) {
        // Saving is allowed for the loaded phase, or for any phase while phase 0 is loaded. A
        // store still at phase -1 always rejects this call.
        if (selected != this.phase && this.phase != 0) {
            throw new IllegalArgumentException("Die Phase, die zu speichern ist, ist nicht die aktuell geladene Phase!");
        } else {
            for (byte i = 1; i <= 3; i++) {
                if (selected == i || selected < 1) {
                    // A record starts with character 30, and each entry is followed by another
                    // one. An empty phase is stored as that single character.
                    String newSerialized = String.valueOf((char) 30);
                    for (short j = 0; j < this.entries.size(); j++) {
                        LanguageEntry entry = (LanguageEntry) this.entries.elementAt(j);
                        if (entry.getPhase() == i) {
                            newSerialized =
                                    newSerialized + serializeEntry(entry) + String.valueOf((char) 30);
                        }
                    }
                    byte[] byteSerialized = null;
                    try {
                        byteSerialized = newSerialized.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException uee) {
                        throw new EncodingException(uee);
                    }
                    RecordStoreHelper.updateRecord(this.languageName, i, byteSerialized, true);

                }
            }
            this.upToDate = true;
        }
    }

    /**
     * This uses the same format as a stored record, filtered by tag name. Untagged entries match
     * only if tagNames contains "Kein Tag", because that is what getTag returns for them.
     */
    public final String serializeEntries(byte selected, Vector tagNames) {
        this.selectPhase(selected);
        String serialized = String.valueOf((char) 30);
        for (short j = 0; j < this.entries.size(); j++) {
            LanguageEntry entry = (LanguageEntry) this.entries.elementAt(j);
            if (entry.getPhase() == selected || selected == 0) {
                if (tagNames.contains(entry.getTag())) {
                    serialized = serialized + serializeEntry(entry) + String.valueOf((char) 30);
                }
            }
        }
        return serialized;
    }

    /**
     * The phase is not written, because the record number determines it.
     */
    private static String serializeEntry(LanguageEntry entry) {
        return entry.getName() + (char) 31
                + entry.getValue() + (char) 31
                + entry.getCount() + (char) 31
                + entry.getTagOrEmpty();
    }

    public final String getRawName() {
        return rawName;
    }

    protected abstract boolean isReloadable();
}
