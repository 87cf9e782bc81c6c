package app.language;

/**
 * represents a quiz session.
 */
public final class QuizSession {
    /** contains the language to be tested */
    private Language vocab;
    /** index of the currently selected item. */
    private short currentIndex = 0;
    /** the currently selected item. */
    private LanguageEntry currentEntry;
    /** number of items that have been answered. */
    private short answeredCount = 0;
    /** the name of the language. */
    private String languageName;
    /** the tags to take into account */
    private String[] tags;

    /**
     * creates a new Vocabulary set (entries included)
     * @param vocablist the language to be tested
     * @param tagList contains the tags to take into acount
     * @throws LanguageLoadException 
     */
    public QuizSession(Language vocablist, String[] tagList) throws LanguageLoadException {
        tags = tagList;
        vocab = vocablist;
        vocab.countEntries((byte) 0);
        // Throws LanguageLoadException when no entry in phase 0 qualifies.
        currentEntry = firstEntry();
        this.languageName=vocab.getRawName();
    }

    /**
     * Finds the next entry.
     * @return the next entry
     * @throws LanguageLoadException 
     */
    private final LanguageEntry findNextEntry() throws LanguageLoadException {
        boolean goon;
        short count = this.vocab.countEntries((byte) 0);
        do {
            currentIndex++;
            // Running past the last entry ends the session. The MIDlet shows this as all
            // vocabulary done.
            if (currentIndex >= count) {
                throw new LanguageLoadException(this.vocab);
            }
            currentEntry = this.vocab
                    .getEntry((byte) 0, currentIndex);
            if (currentEntry.getPhase() == 1) {
                // entries in phase 1 are always asked
                goon = false;
            } else {
                // An entry in phase p is asked once its count reaches 2*(p-1). For example, phase
                // 3 is asked after 4 skips, and each skip raises the count by one.
                if ((currentEntry.getCount()) >= (currentEntry.getPhase() - 1) << 1) {
                    // entry has been skipped often enough, ask it now
                    goon = false;
                } else {
                    vocab.incrementEntryCount(currentIndex);
                    goon = true;
                }
            }
        } while (goon || StringUtils.indexOf(tags, currentEntry.getTag()) == -1);
        return currentEntry;
    }

    /**
     * Finds the first entry.
     * @return the newly selected Entry.
     * @throws LanguageLoadException 
     */
    public final LanguageEntry firstEntry() throws LanguageLoadException {
        // Starting at -1 makes the first increment land on entry 0.
        currentIndex = -1;
        return findNextEntry();
    }

    /**
     * answers the current entry
     * @param correct if true, entry has been answered correctly
     *            if false entry has not been answered correctly
     * @return the next entry to answer
     * @throws LanguageLoadException 
     */
    public final LanguageEntry answer(final boolean correct) throws LanguageLoadException {
        answeredCount++;
        if (correct) {
            vocab.advanceEntry(currentIndex);
        } else {
            vocab.restartEntry(currentIndex);
        }
        return findNextEntry();
    }

    /**
     * gets the number of existing entries for phase pPhase
     * @param pPhase the phase to get.
     * @return number of existing entries for phase pPhase
     */
    public final short countEntries(final byte pPhase) {
        return this.vocab.countEntries(pPhase);
    }

    /**
     * @return Returns the languageName.
     */
    public final String getLanguageName() {
        return languageName;
    }

    public final void restart() {
        // As in firstEntry, the next search begins at entry 0.
        currentIndex = -1;
        // Saves only when the language reports unsaved changes.
        if (! vocab.isUpToDate()) {
            vocab.savePhase(vocab.getPhase());
        }
    }

	/**
	 * @return the number of answers provided
	 */
	public final short getAnsweredCount() {
		return this.answeredCount;
	}
}
