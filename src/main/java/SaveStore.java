/*
 * Keeps the saved game in a single record of an RMS record store. read opens the store by name; if
 * the store has no records it builds the default slots, writes them back and returns them.
 * Otherwise read decodes record 1 as an int count followed by that many UTF strings. write encodes
 * the same layout, then adds the record to an empty store or overwrites record 1. Any exception in
 * either method becomes a RuntimeException carrying its text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: one RMS record holding BaseConstants.slotCount strings. A store that was never
 * written reads as the defaults, "-1" before reserveStart and "0" from there on.
 */
public final class SaveStore {

    public static final String storeName = "WorldCupSave";

    public static String[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                String[] slots = new String[BaseConstants.slotCount];
                for (int i = 0; i < slots.length; i++) {
                    slots[i] = i < BaseConstants.reserveStart ? "-1" : "0";
                }
                // The defaults are stored at once, so the next read finds a record and decodes it
                // instead of building the defaults again.
                write(name, slots);
                return slots;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // The record's bytes are already held in the stream, so the store can be closed before
            // they are decoded.
            store.closeRecordStore();
            // The slot count comes from the record, not from slotCount, so the array has as many
            // slots as were written.
            String[] slots = new String[in.readInt()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = in.readUTF();
            }
            return slots;
        } catch (Exception e) {
            throw new RuntimeException("Save not read: " + e);
        }
    }

    public static void write(String name, String[] slots) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(slots.length);
            for (int i = 0; i < slots.length; i++) {
                out.writeUTF(slots[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            // In a fresh store addRecord gives id 1, which is why both methods can address record
            // 1 directly.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException("Save not written: " + e);
        }
    }
}
