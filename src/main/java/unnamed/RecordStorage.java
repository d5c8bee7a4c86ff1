/*
 * Stores named arrays of numbers in a MIDP record store, one record per name, each record holding
 * the name as a UTF string followed by the numbers. The class is its own RecordFilter: matches
 * compares a record's leading name with the static currentKey, so every read and write sets
 * currentKey before enumerating. Writes overwrite the first record with that name or add a new
 * one, and reads decode it back into an array. Store and stream errors are caught and ignored, so
 * a failed read returns null and a failed write stores nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage implements RecordFilter {
  
  public RecordStore store;
  /**
   * Static and shared by every instance; matches reads it, so it must hold the wanted name
   * whenever an enumeration runs.
   */
  public static String currentKey = null;

  public RecordStorage(String name) {
    try {
      try {
        // Opens the store if it exists and creates it otherwise; any failure leaves store null.
        store = RecordStore.openRecordStore(name, false);
      } catch (RecordStoreNotFoundException e) {
        store = RecordStore.openRecordStore(name, true);
      }
    } catch (Exception e) {}
  }

  // check to see if a record matches the specified key
  public final boolean matches(byte[] record) throws IllegalArgumentException {
    // With no key set, no record matches.
    if (currentKey == null) {
      return false;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(record);
    DataInputStream dis = new DataInputStream(bis);
    String name = null;
    try {
     // A record whose name cannot be read leaves name null and so does not match.
     name = dis.readUTF();
    } catch (EOFException e) {
    } catch (IOException e) {}
    return currentKey.equals(name);
  }
  
  public final int[] readInts(String name, int bytesPerElement) {
    currentKey = name;
    int[] result = null;
    try {
      RecordEnumeration re = store.enumerateRecords(this, null, true);
      try {
        // Only the first matching record is read; with no match, null is returned.
        if (re.hasNextElement()) {
          int index = re.nextRecordId();
          ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(index));
          DataInputStream dis = new DataInputStream(bis);
          try {
            dis.readUTF();
            // Element count comes from the bytes left after the name; e.g. 10 bytes at 2 bytes per
            // element give 5 values.
            result = new int[dis.available() / bytesPerElement];
            for (int i = 0; i < result.length; i++) {
              // readByte and readShort sign-extend, so only values that fit the chosen width come
              // back as written.
              if (bytesPerElement == 1) {
                result[i] = dis.readByte();
              } else if (bytesPerElement == 2) {
                result[i] = dis.readShort();
              } else if (bytesPerElement == 4) {
                result[i] = dis.readInt();
              }
            }
          } catch (EOFException e) {}
        }
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      } finally {
        // The enumeration is destroyed even when reading fails.
        re.destroy();
      }
    } catch (RecordStoreException e) {}
    return result;
  }
  
  public final short[] readShorts(String name) {
    currentKey = name;
    short[] result = null;
    try {
      RecordEnumeration re = store.enumerateRecords(this, null, true);
      try {
        // Every matching record is read in turn, so the returned array comes from the last one
        // enumerated.
        while (re.hasNextElement()) {
          int index = re.nextRecordId();
          ByteArrayInputStream bis = new ByteArrayInputStream(store.getRecord(index));
          DataInputStream dis = new DataInputStream(bis);
          try {
            dis.readUTF();
            result = new short[dis.available() / 2];
            for (int i = 0; i < result.length; i++) {
              result[i] = dis.readShort();
            }
          } catch (EOFException e) {}
        }
      } catch (RecordStoreException e) {
      } catch (IOException e) {
      } finally {
        re.destroy();
      }
    } catch (RecordStoreException e) {}
    return result;
  }
  
  public final void writeInts(String name, int[] numbers, int bytesPerElement) {
    currentKey = name;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      dos.writeUTF(name);
      for (int i = 0; i < numbers.length; i++) {
      // The casts keep only the low 8 or 16 bits, the widths readInts decodes.
      if (bytesPerElement == 1) {
        dos.writeByte((byte)numbers[i]);
      } else if (bytesPerElement == 2) {
        dos.writeShort((short)numbers[i]);
      } else if (bytesPerElement == 4) {
        dos.writeInt(numbers[i]);
      }
      }
    } catch (EOFException e) {
    } catch (IOException e) {}
    byte[] data = bos.toByteArray();
    try {
      // Overwriting the first record with this name keeps one record per name; only when none
      // exists is a new one added.
      RecordEnumeration re = store.enumerateRecords(this, null, false);
      try {
        if (re.hasNextElement()) {
          int index = re.nextRecordId();
          try {
            store.setRecord(index, data, 0, data.length);
          } catch (RecordStoreException f) {};
        } else {
          try {
            store.addRecord(data, 0, data.length);
          } catch (RecordStoreException f) {};
        }
        re.destroy();
      } catch (RecordStoreException e) {
      }
    } catch (RecordStoreException e) {}
  }
  
  public final void writeShorts(String name, short[] numbers) {
    currentKey = name;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      dos.writeUTF(name);
      for (int i = 0; i < numbers.length; i++) {
      dos.writeShort(numbers[i]);
      }
    } catch (EOFException e) {
    } catch (IOException e) {}
    byte[] data = bos.toByteArray();
    try {
      // Same replace-or-add step as writeInts, with two bytes per element.
      RecordEnumeration re = store.enumerateRecords(this, null, false);
      try {
        if (re.hasNextElement()) {
          int index = re.nextRecordId();
          try {
            store.setRecord(index, data, 0, data.length);
          } catch (RecordStoreException f) {};
        } else {
          try {
            store.addRecord(data, 0, data.length);
          } catch (RecordStoreException f) {};
        }
        re.destroy();
      } catch (RecordStoreException e) {
      }
    } catch (RecordStoreException e) {}
  }

  // close storage
  public final void close() {
    if (store != null) {
      try {
        store.closeRecordStore();
      } catch (Exception e) {}
    }
  }
  
  // get available free storage
  public final int getFreeSize() {
    int size = 0;
    try {
      // Returns 0 when the store is missing or the query fails.
      size = store.getSizeAvailable();
    } catch (Exception e) {}
    return size;
  }

}
