/*
 * Builds a multipart HTTP entity from either the file parts of a RequestParams or a single
 * ImageData, with file parts taking precedence. Every stream it opens is recorded, so callers
 * should run setParams or setSingleFile, then buildMultipartEntity, then closeStreams once the
 * entity has been sent.
 */
package app.layout;

import com.solvavo.android.KonyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public final class MultipartBodyBuilder {
    private Hashtable<String, ImageData> files = null;
    private ImageData singleFile = null;
    /**
     * Streams opened while building, kept open because the built entity reads from them later.
     */
    private java.util.ArrayList<InputStream> openStreams = new ArrayList(4);

    public MultipartBodyBuilder() {
    }

    final void setParams(RequestParams params) {
        if(params != null) {
            this.files = params.getFileParts();
        }

    }

    final void setSingleFile(ImageData file) {
        this.singleFile = file;
    }

    /**
     * Each file part is added under the form field "file" with its map key as the filename. Part
     * order follows Hashtable iteration and is not fixed. Any exception is logged and gives null.
     */
    final HttpEntity buildMultipartEntity() {
        MultipartEntityBuilder builder;
        try {
            builder = MultipartEntityBuilder.create();
            if(files != null && files.size() > 0) {
                Iterator inputStream = files.keySet().iterator();

                while(inputStream.hasNext()) {
                    String key = (String)inputStream.next();
                    InputStream inputStream1 = files.get(key).getInputStream();
                    openStreams.add(inputStream1);
                    builder.addBinaryBody("file", inputStream1, ContentType.APPLICATION_OCTET_STREAM, key);
                }
            } else if(singleFile != null) {
                InputStream stream = singleFile.getInputStream();
                openStreams.add(stream);
                // A single file is added without a content type or filename.
                builder.addBinaryBody("file", stream);
            }

            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            return builder.build();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyMultiPartHttpPost", "Exception araised -- " + e.toString());
            return null;
        }

    }

    /**
     * Closes every recorded stream but keeps the list, so a later build adds to the same list.
     */
    final void closeStreams() {
        Iterator iterator;
        if(this.openStreams != null && this.openStreams.size() != 0) {
            iterator = this.openStreams.iterator();

            while(iterator.hasNext()) {
                InputStream s = (InputStream)iterator.next();
                LuaValues.closeQuietly(s);
            }
        }

    }
}
