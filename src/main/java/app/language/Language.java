package app.language;

/**
 * Vokabeln einer Sprache, deren Tags über die Sprachkonfiguration gespeichert werden
 */
public final class Language extends LanguageStore {

    public Language(String rawName, boolean addTestEntries) throws InvalidLanguageException {
        super(rawName, false);
    }

    /**
     * The language is kept in the record stores, so pending changes are always saved.
     */
    protected final boolean isReloadable() {
        return true;
    }

    /**
     * Rejects null, empty and over-long names. The checked InvalidLanguageException is thrown
     * through sneakyThrow, so this method declares nothing.
     */
    public static final String validateName(String rawName) {
        if (null == rawName) throw sneakyThrow(new InvalidLanguageException(rawName, "Ein leerer Sprachname ist ungültig."));
        if (rawName.length()==0) throw sneakyThrow(new InvalidLanguageException(rawName, "Der Name der Sprache ist zu kurz."));
        // The accepted length is 1 to 32 characters, the range RecordStoreHelper.isValidName
        // enforces for store names.
        if (!RecordStoreHelper.isValidName(rawName)) throw sneakyThrow(new InvalidLanguageException(rawName, "Der Sprachname ist zu lang oder zu kurz!"));
        return rawName;
    }

    protected final void registerTag(String newTag) {
        // The checked exception is rethrown as IllegalArgumentException because the overridden
        // method declares no exceptions.
        try {
            LanguageConfig.addTag(getRawName(), newTag);
        } catch (InvalidLanguageException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Wirft eine geprüfte Exception, ohne dass sie deklariert werden muss.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original checked exception propagates unchanged. The
        // return type only lets callers write "throw sneakyThrow(...)" so the compiler sees the
        // path end.
        throw (T) thrown;
    }

}
