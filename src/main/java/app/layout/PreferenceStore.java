/*
 * Keeps objects in a private shared-preferences file by Java-serializing each value,
 * Base64-encoding the bytes and writing that text under its key. load reverses those steps. Saving
 * null, or a value that cannot be serialized, removes the key. A missing or unreadable entry loads
 * as null.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps serializable values in the app's shared preferences, one key each. */
public final class PreferenceStore {
  private final SharedPreferences prefs;

  public PreferenceStore(Context context) {
    prefs = context.getSharedPreferences("KonyPreferenceStore", Context.MODE_PRIVATE);
  }

  public final Object load(String key) {
    String data = prefs.getString(key, null);
    if (data == null) {
      return null;
    }
    try {
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
      try {
        return in.readObject();
      } finally {
        in.close();
      }
    } catch (Exception e) {
      // Any failure here reads as null, whether the Base64 is malformed or the class of the stored
      // object cannot be read.
      return null;
    }
  }

  public final void save(String key, Object value) {
    if (value == null) {
      prefs.edit().remove(key).commit();
      return;
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      // A value that is not Serializable fails here or in writeObject, and the catch below then
      // removes the key.
      out.writeObject((Serializable) value);
      // Closing flushes the object stream's buffer, so toByteArray on the next line gets the
      // complete serialized form.
      out.close();
      prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
    } catch (Exception e) {
      // a value that cannot be written is not stored, and any older value is dropped
      prefs.edit().remove(key).commit();
    }
  }
}
