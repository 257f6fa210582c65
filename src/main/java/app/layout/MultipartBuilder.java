/*
 * Builds a browser-compatible multipart entity from a list of name/value pairs. A name starting
 * with "filename=" marks a file part. The value is parsed as a URI and its path becomes the file.
 * Other pairs become string parts. Any exception is logged and the method returns null.
 */
package app.layout;

import android.net.Uri;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public final class MultipartBuilder {
  private List<NameValuePair> params = new ArrayList<NameValuePair>();

  public final void setParams(List<NameValuePair> params) {
    this.params = params;
  }

  public final HttpEntity toEntity() {
    try {
      MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
      int size = params.size();
      for(int loop = 0; loop < size; ++loop) {
        // Each element must be a BasicNameValuePair; any other NameValuePair throws here, and the
        // method then returns null.
        BasicNameValuePair param = (BasicNameValuePair) params.get(loop);
        String name = param.getName();
        if(name.startsWith("filename=")) {
          File file = new File(Uri.parse(param.getValue()).getPath());
          // A file that does not exist is skipped without any log or error, and the other parts
          // are still added.
          if(file.exists()) {
            FileBody fileBody = new FileBody(file, "image/jpg");
            // The part name is the text after the first "=". For example, "filename=photo" yields
            // the part "photo", sent with the fixed image/jpg type.
            name = name.substring(name.indexOf("=") + 1);
            entity.addPart(name, fileBody);
          }
        } else {
          entity.addPart(name, new StringBody(param.getValue()));
        }
      }
      return entity;
    } catch(Exception e) {
      KonyApplication.getLogger().log(2, "MultiPartHttpPost", e.getMessage());
    }
    return null;
  }
}
