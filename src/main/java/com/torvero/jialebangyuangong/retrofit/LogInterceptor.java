/*
 * Adds the shared apiid, device and, when a user is stored, access_token parameters to each
 * outgoing request, logs the request and the timed response, and sends the user back to login when
 * the server answers with code 998. Multipart bodies get the values as extra form parts placed
 * before the original parts. Form bodies get them appended to the encoded text, and GET requests
 * get them as query parameters. The token comes from the JSON kept under USERDATA; the 998 path
 * reads that key through MyShare, clears it and removes the push tags built from it. The response
 * is passed on unchanged after a copy of its buffered body is logged.
 */
package com.torvero.jialebangyuangong.retrofit;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {


    public static final String TAG = "LogInterceptor.java";
    /**
     * Used only by the code 998 handling at the end of intercept, to reach the push service and
     * the preferences and to start LoginActivity.
     */
    private Context context;

    public LogInterceptor(Context context ) {
     this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // A multipart body cannot be edited in place, so a new FORM body is built with the common
        // parameters first and every original part after them, and the request is re-posted with
        // it. The rebuilt body is a MultipartBody, so the FormBody branch below does not run on
        // it.
        if (request.body() instanceof MultipartBody){
            //处理图片上传添加参数问题
            RequestBody requestBody = request.body();
            MultipartBody multipartBody = (MultipartBody)requestBody;
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // A HashMap, so the order of the added parameter parts is not fixed.
            Map<String,String> params = new HashMap<>();
            params.put("apiid","YOUR_API_ID");
            params.put("device","2");
            // The token is added only when USERDATA holds a non-empty JSON string; its "token"
            // field is used.
            if (AppUtil.isNoEmpty(MyApplication.myShare.getString("USERDATA"))){
                JSONObject object = JSON.parseObject(MyApplication.myShare.getString("USERDATA"));
                params.put("access_token",object.getString("token"));
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(),entry.getValue());
            }
            // 最重要的添加之前传进来的图片
            for (MultipartBody.Part p :multipartBody.parts()) {
                builder.addPart(p);
            }
            request = request.newBuilder().post(builder.build()).build();
        }
        // The form is flattened to its encoded text, the extra parameters are built as a second
        // FormBody and encoded the same way, and the two strings are joined with "&". apiid is
        // always appended; device and access_token are appended only when the text lacks "device="
        // or "access_token=". Example: body "a=1" with a stored token becomes
        // "a=1&apiid=…&device=2&access_token=…"; an empty body gets no leading "&".
        if (request.body() instanceof FormBody){
            String body = bodyToString(request.body());
            FormBody  newBody;
            FormBody.Builder builder = new FormBody.Builder()
                    .add("apiid","YOUR_API_ID");
            if (!body.contains("device=")){
                builder.add("device","2");
            }

            if (!body.contains("access_token=")&&AppUtil.isNoEmpty(MyApplication.myShare.getString("USERDATA"))){
                JSONObject object = JSON.parseObject(MyApplication.myShare.getString("USERDATA"));
                builder.add("access_token",object.getString("token"));
            }
            // 重建FormBody
             newBody = builder.build();
            String postBody = body+((body.length()>0)?"&":"")+bodyToString(newBody);
            // The joined text is posted as a plain urlencoded RequestBody, so later code no longer
            // sees a FormBody; post also sets the method to POST.
            request = request.newBuilder().method(request.method(), request.body()).post(RequestBody.create(MediaType.parse
                            ("application/x-www-form-urlencoded"), postBody)).build();
        }
        // addQueryParameter appends, so these values are added next to any existing query values
        // of the same name.
        if (request.method().equals("GET")){

            HttpUrl.Builder  builder = request.url().newBuilder()
                    .addQueryParameter("device","2").addQueryParameter("apiid","YOUR_API_ID");
            if (AppUtil.isNoEmpty(MyApplication.myShare.getString("USERDATA"))){
                JSONObject object = JSON.parseObject(MyApplication.myShare.getString("USERDATA"));
                builder.addQueryParameter("access_token",object.getString("token"));
            }
            HttpUrl httpUrl = builder.build();
            request = request.newBuilder().method(request.method(), request.body()).url(httpUrl).build();
        }
        final String url = request.url().toString();
        final String method = request.method();

        // Timing starts before the request body is logged, so the reported time includes that
        // logging.
        final long start = System.nanoTime();

        MyLog.d(TAG, String.format(Locale.getDefault(), "Sending %s request [url = %s]", method, url));
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            StringBuilder requestLog = new StringBuilder();
            requestLog.append("Request Body [");
            // The body is written into a scratch Buffer so it can be read as text for the log; it
            // is decoded as UTF-8 unless the content type names another charset.
            Buffer sink = new Buffer();
            requestBody.writeTo(sink);
            Charset charset = Charset.forName("UTF-8");
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                charset = mediaType.charset(charset);
            }
            // Only bodies that look like text are printed; binary uploads are summarised by
            // content type and length.
            if (isPlaintext(sink)) {
                requestLog.append(sink.readString(charset))
                        .append(" (Content-Type = ").append(mediaType).append(",")
                        .append(requestBody.contentLength()).append("-byte body)");
            } else {
                requestLog.append(" (Content-Type = ").append(mediaType).append(",binary ")
                        .append(requestBody.contentLength()).append("-byte body omitted)");
            }
            requestLog.append("]");
            MyLog.d(TAG, String.format(Locale.getDefault(), "%s %s",method,requestLog.toString()));
        }
        // The possibly rewritten request is sent, not the one the chain supplied.
        Response response = chain.proceed(request);

        final long end = System.nanoTime();

        MyLog.d(TAG, String.format(Locale.getDefault(),"Received response for [url = %s] in %.1fms", url, (end - start) / 1e6d));
        MyLog.d(TAG, String.format(Locale.CHINA,"Received response is %s ,message[%s],code[%d]", (response.isSuccessful())?"success":"fail", response.message(),response.code()));
        Charset defaultCharset = Charset.defaultCharset();
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Asking for Long.MAX_VALUE bytes makes the source load the whole body into its buffer.
        // The log then reads a clone, so the original buffer, and with it the body returned to the
        // caller, stays unread.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        // Response text uses the platform default charset unless the content type names one, while
        // the request side defaults to UTF-8.
        Charset charset = defaultCharset;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(defaultCharset);
        }

        String responStr = buffer.clone().readString(charset);

        MyLog.d(TAG,String.format("Received response json string [%s]",responStr));

        // Code 998 in the response JSON ends the stored login. When user data exists, the push
        // tags "jlb" and "jlb_" plus its token are deleted with sequence 1. The data is then
        // blanked and LoginActivity is started. The response is still returned to the caller.
        if (AppUtil.getJson(responStr).optInt("code")==998){
            if (AppUtil.isNoEmpty(MyShare.get(context).getString("USERDATA"))) {
                LoginBean.DataBean dataBean = new Gson().fromJson(MyShare.get(context).getString("USERDATA"), LoginBean.DataBean.class);
                Set<String> sets = new HashSet<>();
                sets.add("jlb");
                sets.add("jlb_"+dataBean.getToken());
                JPushInterface.deleteTags(context,1, sets);
            }
            MyShare.get(context).putString("USERDATA","");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
        return response;
    }

    /**
     * Guesses whether a buffer holds text by decoding at most 16 code points from a copy of its
     * first 64 bytes; any ISO control character that is not whitespace means binary. A UTF-8
     * sequence cut off at the end of the copy throws EOFException, which also gives false.
     * Example: a 1000-byte body copies 64 bytes, and an empty buffer copies 0 and returns true.
     * The source buffer is not consumed.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Encodes a body to a UTF-8 string through a fresh Buffer. A null body gives "", and an
     * IOException gives the literal text "did not work".
     */
    private static String bodyToString(final RequestBody request){
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch(final IOException e) {
            return "did not work";
        }
    }

}
