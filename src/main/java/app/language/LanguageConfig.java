package app.language;

import java.io.UnsupportedEncodingException;

/**
 * This class contains methods to operate on the Rms for helpvok
 */
public final class LanguageConfig {

	/**
	 * Config record 1 holds the query direction byte, record 2 the ';'-separated language names,
	 * and record 3 the selected index as decimal text.
	 */
	private static final String recordStoreName = "HV-Config";

	/**
	 * initializes the Rms if not already done...
	 */
	public LanguageConfig() {
		// Fewer than three records means the config store is incomplete, so record 1 is set to the
		// normal direction.
		if (RecordStoreHelper.countRecords(recordStoreName) < 3) {
			LanguageConfig.setQueryDirectionSet(false);
			System.out.println("Es wurde erstellt: AbfrageRichtungSet");
			RecordStoreHelper.readRecord(recordStoreName,2,true);
			System.out.println("Es wurde erstellt: SpracheHinzu");
			RecordStoreHelper.readRecord(recordStoreName,3,true);
			System.out.println("Es wurde erstellt: DefaultSprache(0)");
		}
	}

	/**
	 * Checks if the selected Querydirection is set true or false. True is
	 * reverse query direction, eg english to german.
	 * 
	 * @return true if the reverse query direction is set.
	 */
	public static boolean isQueryDirectionSet() {
		byte[] aRet = RecordStoreHelper.readRecord(recordStoreName, 1, true);
		// Any byte other than 0 counts as reverse direction.
		if (aRet[0] == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Erhalte alle Sprachen
	 * 
	 * @return A String-Array der Sprachen
	 */
	public static String[] getLanguages() {
		String aLanguagesRaw;
		try {
			aLanguagesRaw = new String(RecordStoreHelper.readRecord(
					recordStoreName, 2, true), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
		return StringUtils.split(";", aLanguagesRaw, false);
	}

	/**
	 * Hinzufügen einer Sprache zur Liste
	 * 
	 * @param language
	 *            Name der Sprache
	 */
	public static void addLanguage(String language) {
		byte[] aRet = RecordStoreHelper.readRecord(recordStoreName, 2, true);
		String aUpdatedString = language;
		// With no stored list, the new name becomes the whole list. Otherwise it is appended after
		// ';'. No duplicate check is made.
		if (aRet != null) {
			try {
				aUpdatedString = new String(aRet, "UTF-8") + ';'
						+ language;
			} catch (UnsupportedEncodingException e) {
				throw new EncodingException(e);
			}
		}
		try {
			RecordStoreHelper.updateRecord(recordStoreName, 2, aUpdatedString
					.getBytes("UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
		try {
			boolean[] aSelectedTags = new boolean[1];
			aSelectedTags[0] = true;
			// A new language starts with an empty tag record and a single enabled flag.
			LanguageConfig.writeTags(language, null);
			LanguageConfig.setTagFlags(language, aSelectedTags);
		}
		catch (InvalidLanguageException e) {
			// Only the message of the language error is passed on.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the available tags for the given language.
	 * 
	 * @param language
	 *            the lanuage to get the tags from.
	 * @return a String array containing all tags.
	 */
	public static final String[] getTags(String language)
			throws InvalidLanguageException {
		String myTags;
		try {
			myTags = new String(RecordStoreHelper.readRecord(
					checkLanguageName(language), 1, true),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
		// "Kein Tag" is always appended last. This keeps each tag at the same index as its flag in
		// getTagFlags.
		return StringUtils.append(StringUtils.split(";", myTags, false),
				"Kein Tag");
	}

	/**
	 * Read the Languagegestore of the given language
	 * 
	 * @param language
	 *            the language
	 * @return the raw tag record of the language
	 */
	private final static String readLanguageRecord(final String language)
			throws InvalidLanguageException {
		try {
			return new String(RecordStoreHelper.readRecord(
					checkLanguageName(language), 1, true),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	/**
	 * prüft den Sprachnamen und setzt das ~ zeichen vor den Sprachnamen
	 * 
	 * @param pLanguageName
	 *            Der name der Sprache ohne ~
	 * @return der Name des Record Stores der Sprache
	 */
	public final static String checkLanguageName(String pLanguageName)
			throws InvalidLanguageException {

		// do some basic checks first
		if (null == pLanguageName) {
			throw new InvalidLanguageException(pLanguageName,
					"Ein leerer Sprachname ist ungültig.");
		}
		// This check comes after the null check, so a null name never reaches indexOf.
		if (pLanguageName.indexOf("~") != -1) {
			throw new InvalidLanguageException(pLanguageName, "~ wurde benutzt.");
		}
		if (pLanguageName.length() == 0) {
			throw new InvalidLanguageException(pLanguageName,
					"Der Name der Sprache ist zu kurz.");
		}
		String lng=pLanguageName;
		// then check if the name is a valid record store name
		pLanguageName = Language.validateName("~" + lng);
		if (!RecordStoreHelper.isValidName(pLanguageName)) {
			throw new InvalidLanguageException(lng,
					pLanguageName+" ist kein gültiger Dateiname.");
		}

		return pLanguageName;
	}

	/**
	 * Writes the tags to the tags recordstore file
	 * 
	 * @param language
	 *            the language.
	 * @param pipeString
	 *            the tagstring
	 */
	private final static void writeTags(String language, String pipeString)
			throws InvalidLanguageException {
		if (null == pipeString) {
			pipeString = "";
		}
		try {
			RecordStoreHelper.updateRecord(checkLanguageName(language), 1,
					pipeString.getBytes("UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	/**
	 * Update the tags-list add a new tag
	 * 
	 * @param newTag
	 *            the tag to add
	 * @param language
	 *            the language
	 */
	public static void addTag(String language, String newTag)
			throws InvalidLanguageException {
		// Reading the record first validates the language name before the tag checks run.
		String myTagRecord = LanguageConfig.readLanguageRecord(language);
		// check if input parameters are correct
		if (null == newTag || "".equals(newTag)) {
			throw new IllegalArgumentException(
					"Sie müssen einen Namen für das neue Tag eingeben.");
		}
		if (StringUtils.indexOf(LanguageConfig.getTags(language), newTag) != -1) {
			throw new IllegalArgumentException(
					"Dieser Name ist schon belegt. Bitte geben Sie einen anderen Namen ein.");
		}
		if (newTag.equals("Kein Tag")) {
			throw new IllegalArgumentException(
					"Der Name Kein Tag ist reserviert. Bitte geben Sie einen anderen Namen ein.");
		}
		// now write the new myTagRecord
		LanguageConfig.writeTags(language, myTagRecord + ";" + newTag);
	}

	/**
	 * löscht ein Tag und alle Einträge mit diesem Tag
	 * 
	 * @param pLanguage
	 *            der Name der Sprache
	 * @param pNumber
	 *            die Nummer des tags
	 * @throws InvalidLanguageException
	 */
	public final void removeTag(String pLanguage, byte pNumber)
			throws InvalidLanguageException {

		String myTags[] = getTags(pLanguage);
		// pNumber indexes the list from getTags, which includes the trailing "Kein Tag".
		String myRemoved = myTags[pNumber];

		Language myLanguage = new Language(pLanguage, false);
		// Entries of phase 0 that carry the removed tag lose it. They are saved before the tag
		// list changes.
		for (short i = (short) (myLanguage.countEntries((byte) 0) - 1); i >= 0; i--) {
			LanguageEntry iEntry = myLanguage.getEntry((byte) 0,
					i);
			if (iEntry.getTag().equals(myRemoved)) {
				myLanguage.setEntryTag(i, null);
			}
		}
		myLanguage.savePhase((byte) 0); // save changes to store

		// now remove the tag and the trailing "Kein Tag" from the tag-list;
		// join skips the emptied entries
		myTags[pNumber] = "";
		myTags[myTags.length - 1] = "";

		// now remove the corresponding flag
		boolean flags[] = getTagFlags(pLanguage);
		boolean newFlags[] = new boolean[flags.length - 1];
		// the flags after the removed one move up by one place
		for (int i = 0; i < newFlags.length; i++) {
			newFlags[i] = flags[i < pNumber ? i : i + 1];
		}
		setTagFlags(pLanguage, newFlags);

		// now write the changes
		if (StringUtils.indexOf(myTags, "Kein Tag") != -1) {
			throw new IllegalArgumentException("'Kein Tag' darf kein Tag sein!");
		}
		writeTags(pLanguage, StringUtils.join(";", myTags, false));
	}

	/**
	 * Get the index of the currently selected language
	 * 
	 * @return integer representation of the language
	 */
	public static byte getSelectedLanguageIndex() {
		String aIndex;
		try {
			aIndex = new String(RecordStoreHelper.readRecord(recordStoreName,
					3, true), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
		// An empty record means the first language. Any other non-numeric text makes parseByte
		// throw.
		if ("".equals(aIndex)) {
			return 0;
		}
		return Byte.parseByte(aIndex);
	}

	/**
	 * Get the selected language
	 * 
	 * @return name of the current language
	 */
	public final String getSelectedLanguage() {
		byte index = getSelectedLanguageIndex();

		String[] languages = getLanguages();

		// Returns null when there are no languages or the stored index is past the end.
		if (languages.length <= 0 || index >= languages.length) {
			return null;
		}

		return languages[index];
	}

	/**
	 * Set the selected language through index-representation
	 * 
	 * @param language
	 *            index of a language
	 */
	public static void setSelectedLanguage(byte language) {
		try {
			// The index is stored as decimal text, for example 3 becomes "3".
			RecordStoreHelper.updateRecord(recordStoreName, 3, String.valueOf(
					language).getBytes("UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			throw new EncodingException(e);
		}
	}

	/**
	 * Set the query direction
	 * 
	 * @param selected
	 *            if User wants to have reverse query (minimize query)
	 */
	public static void setQueryDirectionSet(boolean selected) {
		// Stored as one byte, 1 for reverse and 0 for normal.
		final byte[] aWert = new byte[1];
		if (selected) {
			aWert[0] = 1;
		} else {
			aWert[0] = 0;
		}
		RecordStoreHelper.updateRecord(recordStoreName, 1, aWert, true);
	}
	
	/**
	 * gets the tag flags for this language.
	 * 
	 * @param language
	 *            the language.
	 * @return an array of booleans representing the flags of this language.
	 */
	public final static boolean[] getTagFlags(String language)
			throws InvalidLanguageException {
		byte aTagFlags[] = RecordStoreHelper.readRecord(
				checkLanguageName(language), 2, true);
		// The flags are sized to the tag count, including "Kein Tag". For tags added after the
		// flags were stored, each new slot takes the previous value and the previous slot is
		// enabled. For example, stored [0,1] with tags [A,B,Kein Tag] gives [false,true,true].
		boolean flags[] = new boolean[getTags(language).length];
		for (int i = 0; i < aTagFlags.length; i++) {
			if (aTagFlags[i] == 1) {
				flags[i] = true;
			} else {
				flags[i] = false;
			}
		}
		// make sure the array is long enough.
		for (int i = aTagFlags.length; i < flags.length; i++) {
			// initialize the flags below the selected tag with their former
			// value.
			flags[i] = flags[i - 1];
			// make sure the selected tag is enabled
			flags[i - 1] = true;
		}
		return flags;
	}

	/**
	 * Sets the tag flags for this language.
	 * 
	 * @param language
	 *            the language
	 * @param tagFlags
	 *            a boolean array of the flag-data.
	 */
	public final static void setTagFlags(String language, boolean[] tagFlags)
			throws InvalidLanguageException {
		// One byte per tag, 1 when enabled and 0 otherwise.
		byte[] aTagFlags = new byte[tagFlags.length];
		for (int i = 0; i < tagFlags.length; i++) {
			if (tagFlags[i]) {
				aTagFlags[i] = 1;
			} else {
				aTagFlags[i] = 0;
			}
		}
		RecordStoreHelper.updateRecord(checkLanguageName(language), 2,
				aTagFlags, true);
	}
}
