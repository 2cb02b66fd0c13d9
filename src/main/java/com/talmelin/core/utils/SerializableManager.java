/*
 * Reads, writes and deletes single objects stored with Java serialization at a file path. Failures
 * are printed and swallowed, so callers see only a null result on reads and nothing at all on
 * writes or deletes.
 */
package com.talmelin.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@SuppressWarnings("WeakerAccess")
public class SerializableManager {
    public static <T extends Serializable> T readSerializable(String filePath) {
        T serializable = null;
        try {
            ObjectInputStream iStream = new ObjectInputStream(new FileInputStream(new File(filePath)));
            // The cast is unchecked, so a stored object of another type fails only where the
            // caller assigns the result.
            serializable = (T) iStream.readObject();
            iStream.close();
        } catch (FileNotFoundException e) {
            // Be aware that this exception is thrown when the file does not exist or when android has no permission to read/write the file
            e.printStackTrace();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        // Null when the file is missing or unreadable or its class is unknown.
        return serializable;
    }

    public static <T extends Serializable> void saveSerializable(T serializable, String filePath) {
        try {
            // Overwrites any existing file at the path.
            ObjectOutputStream oStream = new ObjectOutputStream(new FileOutputStream(new File(filePath)));
            oStream.writeObject(serializable);
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void removeSerializable(Context context, String filePath) {
        // The context is not used, and the result of the delete is discarded.
        new File(filePath).delete();
    }
}
