/*
 * Keeps one string persisted as record 1 of the record store "Agency3", encoded with writeUTF, and
 * caches it in the static text field. openStore opens the store and, on the first successful open,
 * either seeds an empty store with a default record or reads record 1 into text. getText loads
 * lazily and closes the store again. saveText rewrites record 1, opening and closing the store
 * itself when none is open. The loaded flag makes later opens skip the read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class AgencyStore {
    /**
     * Open handle shared by all methods; null whenever the store is closed.
     */
    static RecordStore recordStore;
    /**
     * Set only after a successful open, so a failed open is retried on the next call.
     */
    static boolean loaded;
    static String text;

    private AgencyStore() {
    }

    /**
     * Adds the default string as the store's first record, which becomes record 1 for the later
     * setRecord and getRecord calls.
     */
    private static final void addDefaultRecord() {
        String defText = "A@0/B*0~C^0(D)0!E#0%F&0";

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

        try {
            byte[] recordBytes;
            try {
                dataOutputStream.writeUTF(defText);
                recordBytes = byteOutputStream.toByteArray();
                dataOutputStream.close();
            } catch (IOException iox) {
                System.out.println(iox);

                // Turns the stream failure into a store failure so that one handler below closes
                // the store.
                throw new RecordStoreException();
            }

            recordStore.addRecord(recordBytes, 0, recordBytes.length);

        } catch (RecordStoreException rsEx) {
            closeStore();

            System.out.println(rsEx);
        }
    }

    static final void openStore() {
        try {
            recordStore = RecordStore.openRecordStore("Agency3", true);
            // Once loaded, reopening only restores the handle and keeps the cached text.
            if (loaded)
                return;
            if (recordStore.getNumRecords() == 0) {
                addDefaultRecord();
            } else {
                byte[] rec = recordStore.getRecord(1);
                if (rec != null) {
                    // Deserialize the data
                    try {
                        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(rec);
                        DataInputStream dataInputStream = new DataInputStream(byteInputStream);
                        text = dataInputStream.readUTF();
                        dataInputStream.close();
                        // An empty stored string is replaced by the default and written back
                        // through the store that is already open.
                        if (text.equals("")) {
                            text = "A@0/B*0~C^0(D)0!E#0%F&0";
                            saveText(text);
                        }
                    } catch (IOException ioException) {
                    }
                }
            }
            loaded = true;
        } catch (RecordStoreException rsEx) {
            System.out.println(rsEx);
        }
    }

    static final void closeStore() {
        // Close the record store if opened
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException rsEx) {
            }
            recordStore = null;
        }
    }

    /**
     * Updates the in-memory text even when the write fails, because store errors are swallowed
     * here.
     */
    static final void saveText(String s) {
        try {
            byte[] rec;
            try {
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
                dataOutputStream.writeUTF(s);
                rec = byteOutputStream.toByteArray();
                dataOutputStream.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
            // When no store is open, it is opened just for this write and closed again afterwards,
            // also when the open or the write fails.
            if (recordStore == null) {
                openStore();
                try {
                    if (recordStore != null)
                        recordStore.setRecord(1, rec, 0, rec.length);
                } finally {
                    closeStore();
                }
            } else
                recordStore.setRecord(1, rec, 0, rec.length);
        } catch (RecordStoreException e) {
        }
        text = s;
    }

    static final String getText() {
        // Closing right after the load keeps the store open only during the read.
        if (!loaded) {
            openStore();
            closeStore();
        }
        return text;
    }
}
