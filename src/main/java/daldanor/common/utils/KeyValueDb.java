/*
 * Keeps key-value records in a scratch file under the system temp directory, while an in-memory
 * map remembers where each key's latest record starts. Each value is appended as a 4-byte length
 * followed by its UTF-8 text, and non-String types are stored as Gson JSON. get() seeks to a key's
 * offset and reads one record, and iteration reads every record in file order from offset 0. Puts,
 * gets and iteration all move one shared file pointer, so a put or get between next() calls
 * changes where iteration resumes. close() releases the file and deletes it.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.serializer.DaldanorGson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The store is its own iterator, so only one pass can run at a time, and calling iterator() again
 * restarts it from the first record.
 */
public class KeyValueDb<T> implements AutoCloseable, Iterable<T>, Iterator<T> {
    private Class<T> clazz;
    private File file;
    private RandomAccessFile raFile;
    /**
     * Holds the offset of the newest record for each key; older records for a key that was put
     * again stay in the file and still appear during iteration.
     */
    private Map<String, Long> index;

    public KeyValueDb(Class<T> clazz, String alias) {
        String path = System.getProperty("java.io.tmpdir") + "/" + alias + ".kv";

        file = new File(path);
        // A file left under the same alias is removed, so a new instance starts empty.
        if (file.exists()) file.delete();

        try {
            raFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            throw new ApplicationException(e);
        }

        index = new HashMap<String, Long>();
        this.clazz = clazz;
    }

    public void put(String key, T value) {
        // String values are stored as they are; any other type becomes JSON and is read back with
        // the same class in get() and next().
        if (clazz == String.class) putStr(key,(String)value);
        else putStr(key, DaldanorGson.getGson().toJson(value));
    }
    public T get(String key) {
        String str = getStr(key);
        if (str == null) return null;
        if (clazz == String.class) return (T)str;
        else return DaldanorGson.getGson().fromJson(str, clazz);
    }

    @Override
    public T next() {
        String str = nextStr();
        if (str == null) return null;
        if (clazz == String.class) return (T)str;
        else return DaldanorGson.getGson().fromJson(str, clazz);
    }

    private void putStr(String key, String value) {
        try {
            // Writes always append. For example, putting "xy" into an empty store records offset
            // 0, writes length 2 and two bytes, and leaves the file 6 bytes long, so the next
            // record starts at 6.
            raFile.seek(raFile.length());
            if (value != null) {
                index.put(key, raFile.getFilePointer());
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                raFile.writeInt(bytes.length);
                raFile.write(bytes);
            } else {
                // A null value writes only a -1 marker and drops any index entry, so get() on that
                // key returns null while iteration yields a null element.
                index.remove(key);
                raFile.writeInt(-1);
            }
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    private String nextStr() {
        byte[] bytes = null;

        try {
            int len = raFile.readInt();
            // -1 is the marker written for a null value; any other number is the count of bytes
            // that follow.
            if(len == -1) return null;
            bytes = new byte[len];
            raFile.read(bytes);
            String res = new String(bytes, StandardCharsets.UTF_8);
            return res;

        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }
    private String getStr(String key) {
        Long pos = index.get(key);
        if (pos == null) return null;

        try {
            // This seek moves the same pointer that iteration uses.
            raFile.seek(pos);
            return nextStr();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }
    @Override
    public void close() {
        try {
            raFile.close();
            if (file.exists()) file.delete();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    @Override
    public Iterator<T> iterator() {
        try {
            raFile.seek(0);
            return this;
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    private boolean iteratorIsAtEOF() {
        try {
            return raFile.getFilePointer() >= raFile.length();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    @Override
    public boolean hasNext() {
        return ! this.iteratorIsAtEOF();
    }

    /**
     * Returns the file size in bytes, not a record count; each record takes 4 bytes plus its
     * encoded length.
     */
    public long length() {
        try {
            return raFile.length();
        } catch (IOException e) {
            throw new ApplicationException(e);
        }
    }

    public Set<String> getKeys() {
        // Returns the map's live key view, so it reflects later puts and removals.
        return index.keySet();
    }
}
