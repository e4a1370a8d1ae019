package dst.net.droid;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous calls to the server. The answers come back on OkHttp's thread. Calls run one at a
 * time, in the order they were made, so the server sees them in that order.
 */
public class OkHttpStuff {

    public interface CallbackResult {
        /** result is the answer's body, or null when the server answered with an error status. */
        void CallbackOk(String result, Object param);
        /** The server could not be reached. */
        void CallbackFailure();
    }

    private static final OkHttpClient _client = CreateClient();

    private static OkHttpClient CreateClient() {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        return new OkHttpClient.Builder().dispatcher(dispatcher).build();
    }

    public static void Get(HttpUrl url, final CallbackResult callback, final Object param) {
        _client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.CallbackFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (Response r = response) {
                    body = r.isSuccessful() ? r.body().string() : null;
                } catch (IOException e) {
                    callback.CallbackFailure();
                    return;
                }
                callback.CallbackOk(body, param);
            }
        });
    }
}
