/*
 * Turns a list of name/value pairs into a browser-compatible multipart HTTP entity. Pairs whose
 * name starts with filename= become JPEG file parts read from the path in their URI value, and all
 * others become text parts. Any failure is logged and gives null instead of an entity.
 */
package automation;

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

public final class MultipartRequestBuilder {
    /**
     * setParams stores the caller's list itself, so later changes to that list show up in
     * buildEntity.
     */
    private List<NameValuePair> params;

    public MultipartRequestBuilder() {
        this.params = new ArrayList<>();
    }

    public final void setParams(List<NameValuePair> nameValuePairs) {
        this.params = nameValuePairs;
    }

    public final HttpEntity buildEntity() {
        HttpEntity httpEntity = null;
        try {
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (int index = 0; index < this.params.size(); index++) {
                // Each entry must be a BasicNameValuePair. Any other NameValuePair type throws
                // ClassCastException, which the catch below turns into a null result.
                BasicNameValuePair param = (BasicNameValuePair) this.params.get(index);
                String name = param.getName();
                // names of the form "filename=<part>" carry a file URI as value
                if (name.startsWith("filename=")) {
                    File file = new File(Uri.parse(param.getValue()).getPath());
                    // A path with no file on disk is skipped silently, and the entity is built
                    // without that part.
                    if (file.exists()) {
                        FileBody bin = new FileBody(file, "image/jpg");
                        multipartEntity.addPart(name.substring(name.indexOf("=") + 1), bin);
                    }
                } else {
                    StringBody comment = new StringBody(param.getValue());
                    multipartEntity.addPart(name, comment);
                }
            }
            return multipartEntity;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "MultiPartHttpPost", e.getMessage());
            return httpEntity;
        }
    }
}
