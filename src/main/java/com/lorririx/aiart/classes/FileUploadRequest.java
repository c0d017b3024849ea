/*
 * Writes each string parameter as a form field, then each file from getByteData as a file part,
 * and ends with the closing boundary, all in UTF-8. getBodyContentType and getBody share the
 * boundary field, so the header names the separator that the body uses. The response is not
 * parsed: it is passed through with its cache headers and handed to the listener.
 */
package com.lorririx.aiart.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that sends getParams() and getByteData() as a multipart/form-data body and
 * hands back the raw response.
 */
public class FileUploadRequest extends Request<NetworkResponse> {
    /**
     * Multipart headers and separators end in CRLF, not a bare newline.
     */
    private static final String LINE_END = "\r\n";
    /**
     * Set once per request object from the clock; it must not occur in any part's content.
     */
    private final String boundary = "aiart-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public FileUploadRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * File parts by form field name; callers override this to attach their files.
     */
    protected Map<String, DataPart> getByteData() {
        // null means no file parts, leaving only the parameters and the closing boundary.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so no fields are written unless a subclass
            // overrides it.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each field is written as --boundary, CRLF, Content-Disposition with the
                    // name, CRLF, an empty line, the value, CRLF.
                    write(body, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END + entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(body, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"" + LINE_END
                            + "Content-Type: " + part.type + LINE_END + LINE_END);
                    // The file bytes go in unencoded, followed by a CRLF before the next boundary.
                    body.write(part.content);
                    write(body, LINE_END);
                }
            }
            // The closing boundary ends with two extra dashes, which marks the last part.
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body, sent as image/png.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type = "image/png";

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
