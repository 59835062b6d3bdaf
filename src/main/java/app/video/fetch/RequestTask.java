/*
 * Runs one HTTP request off the main thread and hands the outcome back on it. executeOnPool reads
 * the server address from resources, then runs call on a shared pool. The text that call returns
 * is wrapped in a JsonResponse for onResponse, and any exception goes to onFailure instead; both
 * are posted through a handler on the main looper. All fields are final and set at construction.
 */
package app.video.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelnerex.trenzvd.R;

import app.event.RequestType;
import app.event.ServiceCallback;
import app.model.JsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to the server: params (a RequestParams) is POSTed as JSON to the server address plus
 * method; for kind 2 params is a full URL read with a plain GET. The body goes to the callback's
 * onResponse on the main thread, an error to onFailure.
 */
public class RequestTask {
    /**
     * Shared by every task. A cached pool starts threads as needed and reuses idle ones, so
     * concurrent requests don't queue behind each other.
     */
    public static final ExecutorService pool = Executors.newCachedThreadPool();

    public final Context context;
    public final ServiceCallback callback;
    public final RequestType requestType;
    public final Object params;
    public final String method;
    public final HashMap<String, String> headers;
    public final int kind;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestTask(Context context, ServiceCallback callback, RequestType requestType, Object params,
                       String method, HashMap<String, String> headers, int kind, boolean flag,
                       String s1, String s2) {
        this.context = context;
        this.callback = callback;
        this.requestType = requestType;
        this.params = params;
        this.method = method;
        this.headers = headers;
        this.kind = kind;
    }

    public void executeOnPool() {
        // Read on the calling thread; the runnable below captures only the resulting string.
        final String serverUrl = context.getString(R.string.server_url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonResponse response = new JsonResponse();
                    response.setServiceResponse(call(serverUrl));
                    // Posting through mainHandler makes the callback run on the main thread, where
                    // UI code can use the result.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response, requestType);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from call lands here, including the IOException that
                    // getInputStream throws for an error status.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, requestType);
                        }
                    });
                }
            }
        });
    }

    public String call(String serverUrl) throws Exception {
        // For kind 2, params must be a String holding the whole URL. For any other kind, method is
        // appended with no separator, so a server address S and method M give the URL S
        // immediately followed by M.
        boolean plainGet = kind == 2;
        URL url = new URL(plainGet ? (String) params : serverUrl + method);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Waits up to 15 seconds to connect and 30 seconds for each read; passing either limit
            // throws and the callback gets onFailure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Headers must be set here, before the body is written or the response is read,
            // because request properties can't change once the connection is open.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (!plainGet) {
                // Gson serialises params to JSON. The declared length is the UTF-8 byte count, not
                // the character count, so a character such as é counts as 2.
                byte[] body = new Gson().toJson(params).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Sends a Content-Length and streams the body without buffering it; writing more
                // or fewer than body.length bytes fails.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For a GET, this call is what sends the request.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // Copies the response in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // Runs whether the read succeeds or throws, so the connection is released either way.
            connection.disconnect();
        }
    }
}
