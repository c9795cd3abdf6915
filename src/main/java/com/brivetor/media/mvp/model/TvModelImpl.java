/*
 * Implements each server call as a Task handed to execute, which runs it on a new thread and posts
 * the outcome to the main thread. Tasks use call, which parses the JSON reply and turns a non-zero
 * code into ApiException; login bypasses call and returns the raw reply. execute maps ApiException
 * to its code and message and any other exception to -1. It then calls onSucceed or onError,
 * followed by onFinished.
 */
package com.brivetor.media.mvp.model;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivetor.media.application.TvApplication;
import com.brivetor.media.bean.HomeConfigBean;
import com.brivetor.media.bean.HomeMenuBean;
import com.brivetor.media.bean.MovieDetailBean;
import com.brivetor.media.bean.PlayBean;
import com.brivetor.media.bean.WelcomeBean;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.subscribers.SubscriberOnListener;
import com.brivetor.media.net.util.GsonFormatUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 请求在工作线程执行，结果回到主线程
 */
public class TvModelImpl implements ITvModel {

    /**
     * Work run off the main thread; its return value becomes onSucceed's data.
     */
    private interface Task {
        Object run() throws Exception;
    }

    /**
     * Carries the server's non-zero code and msg back to execute.
     */
    private static class ApiException extends Exception {
        private final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void report(final String path, final String account, final String error, SubscriberOnListener listener) {
        execute(listener, new Task() {
            @Override
            public Object run() throws Exception {
                JsonObject body = new JsonObject();
                body.addProperty("account", account);
                body.addProperty("error", error);
                // The path is used as given, unlike the fixed paths of the other calls.
                return call(path, body.toString());
            }
        });
    }

    @Override
    public void login(final String account, final String password, SubscriberOnListener listener) {
        execute(listener, new Task() {
            @Override
            public Object run() throws Exception {
                JsonObject body = new JsonObject();
                body.addProperty("account", account);
                body.addProperty("password", password);
                // Parsed without call, so a reply with a non-zero code still reaches onSucceed and
                // the caller must check the code itself.
                return JsonParser.parseString(HttpMethod.getInstance().request("/api/v1/login", body.toString())).getAsJsonObject();
            }
        });
    }

    @Override
    public void loadAppData(SubscriberOnListener listener) {
        execute(listener, new Task() {
            @Override
            public Object run() throws Exception {
                // Requests run in sequence and each result is stored before the next request, so
                // if a later one fails the earlier ones stay set on TvApplication.
                TvApplication app = TvApplication.getInstance();
                app.setWelcomeBean(GsonFormatUtil.<WelcomeBean>formatJson(call("/api/v1/welcome", null).get("data").toString(), WelcomeBean.class));
                app.setHomeConfigBean(GsonFormatUtil.<HomeConfigBean>formatJson(call("/api/v1/config", null).get("data").toString(), HomeConfigBean.class));
                // Parsed whole, not from data, because HomeMenuBean has its own data field.
                app.setHomeMenuBean(GsonFormatUtil.<HomeMenuBean>formatJson(call("/api/v1/menus", null).toString(), HomeMenuBean.class));
                // TypeToken supplies the generic List<PlayBean> type, which a class literal cannot
                // express.
                List<PlayBean> channels = GsonFormatUtil.formatJson(call("/api/v1/channels", null).get("data").toString(), new TypeToken<List<PlayBean>>(){}.getType());
                app.setPlayBeans(channels);
                // A null result: success only means that all the data is now stored.
                return null;
            }
        });
    }

    @Override
    public void getEpgInfo(final String epg, SubscriberOnListener listener) {
        execute(listener, new Task() {
            @Override
            public Object run() throws Exception {
                // Uri.encode escapes the epg value so characters such as & or spaces cannot break
                // the query string.
                return call("/api/v1/epg?epg=" + Uri.encode(epg), null);
            }
        });
    }

    @Override
    public void getMovies(final String menuId, SubscriberOnListener listener) {
        execute(listener, new Task() {
            @Override
            public Object run() throws Exception {
                return GsonFormatUtil.formatJson(call("/api/v1/movies?menu=" + Uri.encode(menuId), null).get("data").toString(), new TypeToken<List<MovieDetailBean>>(){}.getType());
            }
        });
    }

    /**
     * Expects a code field and, on failure, a msg field. A reply that is not a JSON object or
     * lacks them throws, and execute reports that as -1.
     */
    private JsonObject call(String path, String body) throws Exception {
        JsonObject json = JsonParser.parseString(HttpMethod.getInstance().request(path, body)).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if (code != 0) {
            throw new ApiException(code, json.get("msg").getAsString());
        }
        return json;
    }

    private void execute(final SubscriberOnListener listener, final Task task) {
        // Bound to the main looper, so results are delivered on the UI thread whatever thread
        // calls execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart runs synchronously on the calling thread, before the worker starts.
        listener.onStart();
        // Each request gets its own thread; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                int code = 0;
                String message = null;
                try {
                    result = task.run();
                } catch (ApiException e) {
                    code = e.code;
                    message = e.getMessage();
                } catch (Exception e) {
                    // Any other failure, such as an I/O error or a malformed reply, becomes code
                    // -1 with a fixed network error message.
                    code = -1;
                    message = "网络连接失败";
                }
                // Final copies are needed because the posted Runnable can read only final locals.
                final Object data = result;
                final int errorCode = code;
                final String errorMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 means success; ApiException never carries 0, since call throws
                        // only for non-zero codes.
                        if (errorCode == 0) {
                            listener.onSucceed(data);
                        } else {
                            listener.onError(errorCode, errorMessage);
                        }
                        // Called after either outcome.
                        listener.onFinished();
                    }
                });
            }
        }).start();
    }
}
