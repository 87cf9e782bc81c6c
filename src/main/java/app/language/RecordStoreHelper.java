/*
 * Wraps MIDP record stores so each language keeps its phases in numbered records. Every write
 * appends the marker "EOF", and every read strips the last three characters. When a write or read
 * hits a missing record, it falls back to appending a new one and accepts it only if the platform
 * hands out the requested id. This lets records 1, 2 and 3 be created in order on first use.
 * Record store failures leave as StoreException through sneakyThrow, and each method opens and
 * closes the store itself.
 */
package app.language;

import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Hilfsfunktionen für die Arbeit mit den Record Stores
 */
public final class RecordStoreHelper {

    /**
     * Accepts 1 to 32 characters, the MIDP limit for record store names; a null name throws before
     * this check can return.
     */
    public static final boolean isValidName(String newName) {
        if (newName.length() > 32 || newName.length() <= 0) return false;
        return true;
    }

    /**
     * Exception unterdrückt, wenn der Store nicht gefunden wurde
     */
    public static final void deleteStore(String name) {
        // A missing store is only logged, so deleting twice does not fail; other store errors
        // become a general StoreException.
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch (RecordStoreException e) {
            throw sneakyThrow(new StoreException(StoreException.GENERAL_ERROR, e));
        }
    }

    /**
     * @param name     Name der Datei, in der gespeichert werden soll
     * @param recordId die Position, an der gespeichert werden soll
     * @param data     die zu speichernden Daten
     * @param create   soll Datei neu erstellt werden, wenn nicht vorhanden? - TODO noch nicht implementiert
     * @return die Id des Records, in den geschrieben wurde
     */
    public static final int updateRecord(String name, int recordId, byte[] data, boolean create) {
        RecordStore rs = null;
        // Stays recordId unless the add fallback runs; a different id means the data landed in
        // another slot.
        int writtenId = recordId;

        try {
            rs = RecordStore.openRecordStore(name, true);
            // Decodes and re-encodes the data to append the marker that readRecord strips.
            String dataString = new String(data, "UTF-8") + "EOF";
            byte newData[] = dataString.getBytes("UTF-8");

            rs.setRecord(recordId, newData, 0, newData.length);

        } catch (RecordStoreNotFoundException rsnfe) {
            writtenId = addRecord(name, data);
        } catch (RecordStoreFullException rsfe) {
            throw sneakyThrow(new StoreException(StoreException.STORE_FULL, rsfe));
        } catch (RecordStoreException rse) {
            // Also covers InvalidRecordIDException: writing record 2 into a store with one record
            // appends and gets id 2. The fallback passes the unmarked data because addRecord adds
            // the marker itself.
            writtenId = addRecord(name, data);
        } catch (UnsupportedEncodingException uee) {
            throw new EncodingException(uee);
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            } catch (RecordStoreException e) {
                throw sneakyThrow(new StoreException());
            }
        }
        // The appended record stays in the store even when this mismatch is thrown, for example
        // asking for id 3 when the add yields 2.
        if (writtenId != recordId) throw sneakyThrow(new StoreException(StoreException.RECORD_INVALID, null));
        return writtenId;
    }

    /**
     * Wird intern genutzt, um eine neue Daten am Ende der Datei anzufügen.
     * Hängt die Markierung EOF an die Daten an.
     * Erstellt Datei, falls noch nicht vorhanden.
     *
     * @param name Der Name der Daten, in die geschrieben werden soll.
     * @param data Die zu Speichernden Daten
     * @return Die Id, unter der die Daten gespeichert wurden.
     */
    private static int addRecord(String name, byte[] data) {

        String dataString = null;
        // A null payload, which readRecord uses to create a placeholder, is stored as the bare
        // marker.
        if (data == null) {
            dataString = "";
        }
        else {
            try{
                dataString = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                throw new EncodingException(uee);
            }
        }
        dataString = dataString + "EOF";

        RecordStore rs = null;
        int recordId = 0;
        try {
            rs = RecordStore.openRecordStore(name, true);
            byte[] newData = dataString.getBytes("UTF-8");
            recordId = rs.addRecord(newData, 0, newData.length);
        } catch (RecordStoreFullException rsfe) {
            throw sneakyThrow(new StoreException(StoreException.STORE_FULL, rsfe));
        } catch (RecordStoreNotFoundException rsnfe) {
            throw sneakyThrow(new StoreException(StoreException.NOT_FOUND, rsnfe));
        } catch (RecordStoreException rse) {
            throw sneakyThrow(new StoreException(StoreException.GENERAL_ERROR, rse));
        } catch (UnsupportedEncodingException uee) {
            throw new EncodingException(uee);
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            } catch (RecordStoreException e) {
                throw sneakyThrow(new StoreException());
            }
        }
        return recordId;
    }

    /**
     * Returns the record's bytes without the marker. A missing store or record id triggers an add
     * of an empty record; the result is empty bytes if that add got recordId, and RECORD_INVALID
     * otherwise. On a fresh store, reading ids 1, 2 and 3 in turn creates three empty records.
     */
    public static final byte[] readRecord(String name, int recordId, boolean createIfNotExistent) {

        RecordStore rs = null;
        String newData = "";
        int readId = recordId;
        try {
            rs = RecordStore.openRecordStore(name, true);
            String readString = new String(rs.getRecord(recordId), "UTF-8");
            int eofPos = "EOF".length();
            // A record shorter than the marker goes through the same catch, which appends a new
            // record with a higher id than the one asked for, so this ends in RECORD_INVALID.
            if (readString.length() < eofPos) throw new RecordStoreException();
            newData = readString.substring(0, readString.length() - eofPos);
        } catch (RecordStoreNotFoundException rsnfe) {
            readId = addRecord(name, null);
        } catch (RecordStoreException rse) {
            readId = addRecord(name, null);
        } catch (UnsupportedEncodingException uee) {
            throw new EncodingException(uee);
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            } catch (RecordStoreException e) {
                throw sneakyThrow(new StoreException());
            }
        }
        if (readId != recordId) throw sneakyThrow(new StoreException(StoreException.RECORD_INVALID, null));

        try {
            return newData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new EncodingException(uee);
        }
    }

    /**
     * Opens with create enabled, so an unknown name yields a new empty store and 0, and
     * LanguageStore treats fewer than three records as a new language. A NullPointerException from
     * opening is reported as NOT_FOUND.
     */
    public static final int countRecords(String name) {
        RecordStore rs = null;

        try {
            try {
                rs = RecordStore.openRecordStore(name, true);
            } catch (NullPointerException npe) {
                throw sneakyThrow(new StoreException(StoreException.NOT_FOUND, npe));
            }
            return rs.getNumRecords();
        } catch (RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
            throw sneakyThrow(new StoreException(StoreException.NOT_FOUND, rsnfe));
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            throw sneakyThrow(new StoreException(StoreException.GENERAL_ERROR, rse));
        } finally {
            try {
                if (rs != null) rs.closeRecordStore();
            } catch (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            } catch (RecordStoreException e) {
                throw sneakyThrow(new StoreException());
            }
        }
    }

    /**
     * Wirft eine geprüfte Exception, ohne dass sie deklariert werden muss.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable escapes without a throws clause;
        // callers write throw sneakyThrow(...) only so the compiler sees the path end.
        throw (T) thrown;
    }

}
