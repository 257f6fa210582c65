/*
 * Wraps one content source (a file, input stream, bitmap, URI or byte array) with a numeric
 * content type and exposes it as a stream, as text or as a location. The second constructor picks
 * the type from the source's runtime class, while the first takes it as given. getInputStream
 * turns each type into a stream, both text readers drain a reader through readAll, and clear
 * closes any held stream and resets the type so later reads return null.
 */
package app.layout;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ImageData extends KonyJSObject
{
  // Files with these extensions are treated as text content (type 1000)
  private static final String[] textExtensions = {
    "txt", "json", "html", "htm", "xml", "log"
  };
  private int contentType = 0;
  private Object source;

  public ImageData(Object source, int contentType, long lastModifiedTime) {
    this.source = source;
    this.contentType = contentType;
    this.persistentHandle = lastModifiedTime;
  }

  public ImageData(Object source, long lastModifiedTime)
  {
    this.source = source;
    this.persistentHandle = lastModifiedTime;
    // A file starts as 1002 and becomes 1000 only if its extension exactly matches an entry, so
    // "report.json" gives 1000 and "photo.jpg" or a name with no dot stays 1002.
    if (source instanceof File) {
      this.contentType = 1002;

      String name = ((File)source).getName();
      int index = name.lastIndexOf(".");
      String extension = "";

      if (index != -1)
        extension = name.substring(index + 1);

      // Interning lets the == test below match the interned literals in textExtensions.
      extension = extension.intern();
      for (int i = 0; i < textExtensions.length; i++) {
        if (extension == textExtensions[i]) {
          this.contentType = 1000;
          return;
        }
      }
    } else if ((source instanceof InputStream)) {
      this.contentType = 1001;
    } else if ((source instanceof Bitmap)) {
      this.contentType = 1004;
    } else if ((source instanceof Uri)) {
      this.contentType = 1003;
    } else if ((source instanceof byte[]))
      this.contentType = 1005;
  }

  public final int getContentType()
  {
    return this.contentType;
  }

  public final String readFileText() {
    if (this.contentType != 1000)
      return null;

    File file = (File)this.source;
    long size = file.length();
    if (size == 0L) {
      return "";
    }

    // The earlier zero-size return keeps this buffer size positive, and it is capped at 8192, so a
    // 100-byte file gets a 100-char buffer.
    int bufferSize = (int)(size < 8192L ? size : 8192L);
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file), bufferSize);
      return readAll(reader, bufferSize);
    }
    catch (FileNotFoundException e)
    {
      return null;
    }
    catch (IOException e) {  } finally {
      LuaValues.closeQuietly(reader);
    }

    return null;
  }

  public final String readStreamText()
  {
    BufferedReader reader = null;
    try {
      // The source must be an InputStream or the cast throws, and closing the reader in finally
      // also closes that stream, so it cannot be read a second time.
      reader = new BufferedReader(new InputStreamReader((InputStream)this.source), 8192);
      return readAll(reader, 8192);
    }
    catch (FileNotFoundException e)
    {
      return null;
    }
    catch (IOException e) {  } finally {
      LuaValues.closeQuietly(reader);
    }

    return null;
  }

  /** The reader's text as it is, line breaks and all. */
  private static String readAll(BufferedReader reader, int bufferSize) throws IOException {
    StringBuffer text = new StringBuffer();
    char[] buffer = new char[bufferSize];
    int count;
    while ((count = reader.read(buffer)) != -1) {
      text.append(buffer, 0, count);
    }
    return text.toString();
  }

  public final InputStream getInputStream() throws IOException
  {
    InputStream stream = null;
    // File types get a fresh FileInputStream on each call, which the caller must close, while
    // stream types hand back the held stream itself.
    if ((this.contentType == 1002) || (this.contentType == 1000)) {
      File file = (File)this.source;
      stream = new FileInputStream(file);
    } else if ((this.contentType == 1001) || (this.contentType == 1006)) {
      stream = (InputStream)this.source;
    } else if (this.contentType == 1004) {
      Bitmap image = (Bitmap)this.source;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The bitmap is fully encoded as PNG in memory before being wrapped.
      image.compress(Bitmap.CompressFormat.PNG, 100, bos);

      stream = new ByteArrayInputStream(bos.toByteArray());
      LuaValues.closeQuietly(bos);
    } else if (this.contentType == 1005) {
      stream = new ByteArrayInputStream((byte[])this.source);
    } else if (this.contentType == 1003) {
      // URIs under the contacts content URI open the contact's photo, and any other URI goes
      // through the content resolver.
      if (this.source.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
        stream = ContactsContract.Contacts.openContactPhotoInputStream(KonyMain.getAppContext().getContentResolver(), (Uri)this.source);
      }
      else {
        stream = KonyMain.getAppContext().getContentResolver().openInputStream((Uri)this.source);
      }
    }
    return stream;
  }

  public final void clear() {
    if (this.source == null) {
      return;
    }
    // Only stream types hold an open resource, so only they are closed here.
    if ((this.contentType == 1001) || (this.contentType == 1006)) {
      LuaValues.closeQuietly((InputStream)this.source);
    }
    this.source = null;
    this.contentType = 0;
  }

  @Override
  public final Object getTable(Object key)
  {
    // The key must be a String; "text" yields readFileText, which is null unless the content type
    // is 1000.
    Object dummy = ((String) key).intern();
    if (dummy == "text") {
      return readFileText();
    }
    return null;
  }

  public final Object getData() {
    return this.source;
  }

  public final Object getLocation()
  {
    // A URI gives its string form, and a file type gives its absolute path.
    if (this.contentType == 1003)
      return this.source.toString();
    if ((this.contentType == 1002) || (this.contentType == 1000)) {
      return ((File)this.source).getAbsolutePath();
    }
    return null;
  }
}
