// Stand-in for the xUtils 2.x HttpUtils (the app's HTTP client library, not served as a jar),
// under the name the app's code uses: com.web.client.HttpUtils.
// Requests run on a background thread over HttpURLConnection; the callback is called on the main
// thread.
package com.web.client;

import android.os.Handler;
import android.os.Looper;

import com.web.client.exception.RequestException;
import com.web.client.http.HttpMethod;
import com.web.client.http.RequestParams;
import com.web.client.http.ResponseInfo;
import com.web.client.http.callback.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final int TIMEOUT = 15000;
    private static final long PROGRESS_INTERVAL = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /** Sends the request: query parameters in the URL, body parameters and files as multipart. */
    public void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallback callback) {
        // This stub's send returns nothing, so a request cannot be cancelled, and it makes one
        // attempt with no retry. In xUtils, send returns an HttpHandler that can cancel the
        // request, and failed requests are retried by default.
        EXECUTOR.execute(new Runnable() {
            public void run() {
                postStart(callback);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(params.buildUrl(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod(method.name());
                    conn.setDoOutput(true);
                    writeBody(conn, params, callback);
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in == null ? "" : readText(in);
                    if (code >= 300) {
                        postFailure(callback, new RequestException(code, body), body);
                    } else {
                        postSuccess(callback, new ResponseInfo<String>(code, body));
                    }
                } catch (IOException e) {
                    postFailure(callback, new RequestException(e.getMessage(), e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Downloads url into target. With autoResume an existing partial file is continued with a
     * Range request; with autoRename the file takes the name from the Content-Disposition header.
     * The result is the written File.
     */
    public void download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallback callback) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                postStart(callback);
                HttpURLConnection conn = null;
                File file = new File(target);
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    long existing = autoResume && file.exists() ? file.length() : 0;
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416 && existing > 0) {
                        // The file is already complete.
                        postSuccess(callback, new ResponseInfo<File>(code, file));
                        return;
                    }
                    if (code >= 300) {
                        InputStream err = conn.getErrorStream();
                        String body = err == null ? "" : readText(err);
                        postFailure(callback, new RequestException(code, body), body);
                        return;
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    if (!append) {
                        existing = 0;
                    }
                    long length = conn.getContentLength();
                    long total = length < 0 ? -1 : length + existing;
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[8192];
                        long current = existing;
                        long last = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            current += n;
                            long now = System.currentTimeMillis();
                            if (now - last >= PROGRESS_INTERVAL) {
                                last = now;
                                postLoading(callback, total, current, false);
                            }
                        }
                        postLoading(callback, total < 0 ? current : total, current, false);
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (autoRename) {
                        String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                        if (name != null) {
                            File renamed = new File(file.getParentFile(), name);
                            if (file.renameTo(renamed)) {
                                file = renamed;
                            }
                        }
                    }
                    postSuccess(callback, new ResponseInfo<File>(code, file));
                } catch (IOException e) {
                    postFailure(callback, new RequestException(e.getMessage(), e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void writeBody(HttpURLConnection conn, RequestParams params, RequestCallback callback)
            throws IOException {
        List<String[]> fields = params.getBodyParams();
        List<Object[]> files = params.getFileParams();
        if (files.isEmpty()) {
            byte[] body = RequestParams.encode(fields).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return;
        }
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (String[] f : fields) {
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            head.write((f[1] == null ? "" : f[1]).getBytes("UTF-8"));
            head.write("\r\n".getBytes("UTF-8"));
        }
        byte[][] fileHeads = new byte[files.size()][];
        long total = head.size();
        for (int i = 0; i < files.size(); i++) {
            File file = (File) files.get(i)[1];
            fileHeads[i] = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + files.get(i)[0] + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            total += fileHeads[i].length + file.length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += tail.length;
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(head.toByteArray());
            long current = head.size();
            long last = 0;
            byte[] buf = new byte[8192];
            for (int i = 0; i < files.size(); i++) {
                out.write(fileHeads[i]);
                current += fileHeads[i].length;
                InputStream in = new FileInputStream((File) files.get(i)[1]);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= PROGRESS_INTERVAL) {
                            last = now;
                            postLoading(callback, total, current, true);
                        }
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
                current += 2;
            }
            out.write(tail);
            postLoading(callback, total, total, true);
        } finally {
            out.close();
        }
    }

    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.replace("\"", "").trim();
        name = new File(name).getName();
        return name.length() == 0 ? null : name;
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void postStart(final RequestCallback callback) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onStart();
            }
        });
    }

    private void postLoading(final RequestCallback callback, final long total, final long current,
            final boolean isUploading) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onLoading(total, current, isUploading);
            }
        });
    }

    private void postSuccess(final RequestCallback callback, final ResponseInfo info) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onSuccess(info);
            }
        });
    }

    private void postFailure(final RequestCallback callback, final RequestException error,
            final String msg) {
        mainHandler.post(new Runnable() {
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
