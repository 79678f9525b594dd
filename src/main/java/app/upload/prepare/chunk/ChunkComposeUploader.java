/*
 * Performs the compose step of a chunked upload. prepareBean stores the ChunkComposePuffBean, then
 * upload posts its compose request as JSON to the current token's server alias, using the token as
 * Authorization. HTTP 200 becomes a success response carrying the server host and access URL; any
 * other code becomes a PuffError with the body. The OkHttp client is created lazily with
 * 100-second timeouts, and its build() runs through a BuildInterception routed to AspectHandler.
 * init does nothing.
 */
package app.upload.prepare.chunk;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.meitu.chunkcompse.ChunkComposePuffBean;

import app.aspect.AspectHandler;
import app.upload.service.CallTracker;
import app.upload.service.UploadStatistics;
import proxy.invoke.Interception;
import proxy.invoke.MethodCallInfo;
import puff.upload.TraceNote;
import puff.upload.UploadCall;
import puff.upload.core.engine.uploader.ConfigurableUploader;
import puff.upload.core.engine.uploader.Uploader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 分片合并上传
 * 通过请求接口完成分片合并
 */
public class ChunkComposeUploader implements ConfigurableUploader {

  /**
   * Built lazily by getHttpClient and reused for every compose request of this instance.
   */
  public OkHttpClient httpClient;
  /**
   * Set by prepareBean. upload reads its compose request, so prepareBean must run first.
   */
  public ChunkComposePuffBean chunkBean;

  @Override public Puff.PuffResponse upload(UploadCall uploadCall) throws Exception {
    long startTime = System.currentTimeMillis();
    // The current token supplies the request URL (server alias), the Authorization value, the
    // bucket (region) and the object key.
    Puff.PuffToken puffToken = uploadCall.currentResponse();
    Response response = executeCompose(
      puffToken.server.alias,
      puffToken.token,
      puffToken.region,
      puffToken.key,
      chunkBean.getComposeRequest());
    UploadStatistics stat = uploadCall.getRecord();
    if (stat != null) {
      stat.recordTiming(new TraceNote("ChunkComposeUploader.composeApi() :【 " + (System.currentTimeMillis() - startTime) + " 】"));
    }
    Puff.PuffResponse puffResponse;
    // The body is read before the status check so that error responses keep their text in the
    // PuffError.
    String responseBody = readResponseBody(response);
    // On 200 the response body is ignored; the result carries the server host under data and the
    // token's accessUrl.
    if (response.code() == HttpURLConnection.HTTP_OK) {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("data", puffToken.server.getHost());
      jsonObject.put("accessUrl", puffToken.accessUrl);
      puffResponse = new Puff.PuffResponse(response.code(), jsonObject);
    }
    else {
      Puff.PuffError puffError = new Puff.PuffError("upload", responseBody, response.code());
      puffResponse = new Puff.PuffResponse(puffError);
    }
    // This second timing covers the compose call, the body read and the result mapping.
    if (stat != null) {
      stat.recordTiming(new TraceNote("ChunkComposeUploader.startUpload() :【 " + (System.currentTimeMillis() - startTime) + " ,statusCode:" + puffResponse.statusCode + " 】"));
    }
    return puffResponse;
  }

  @Override public void prepareBean(PuffBean bean) {
    chunkBean = (ChunkComposePuffBean) bean;
  }

  @Override
  public void init(Puff.PuffServer puffServer, PuffConfig puffConfig, @Nullable Uploader.UploadCallback uploadCallback) throws Exception {

  }

  public final OkHttpClient getHttpClient() {
    try {
      if (httpClient == null) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(100 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(100 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(100 * 1000, TimeUnit.MILLISECONDS);
        // build() 经由切面代理执行
        MethodCallInfo callInfo = new MethodCallInfo(new Object[0], "build", new Class[]{void.class}, OkHttpClient.class, false, false, true);
        callInfo.setThat(builder);
        callInfo.setCallerClass("com.renvozo.puff.meitu.chunkcompse.ChunkComposeUploader");
        callInfo.setCallerPackage("com.renvozo.puff.meitu.chunkcompse");
        callInfo.setMethodName("build");
        callInfo.setDescriptor("()Lokhttp3/OkHttpClient;");
        callInfo.setTargetClass("okhttp3.OkHttpClient$Builder");
        httpClient = (OkHttpClient) new BuildInterception(callInfo).invoke();
      }
      return httpClient;
    }
    catch (Throwable t) {
      // rethrow lets a checked Throwable pass out of a method that declares none.
      throw rethrow(t);
    }
  }

  public Response executeCompose(
    String alias,
    String token,
    String bucket,
    String objectKey,
    ComposeRequest composeRequest) throws IOException {
    Request.Builder builder = new Request.Builder();
    // The server alias is used as the full request URL, so it must be an absolute http or https
    // URL for OkHttp to accept it.
    builder.url(alias);
    builder.addHeader("Authorization", token);
    // The bean's compose request is changed in place before serialization. bucket comes from the
    // token's region, which PolicyTokenFetcher fills from the entry's bucket field.
    composeRequest.bucket = bucket;
    composeRequest.objectKey = objectKey;
    Gson gson = CallTracker.getGson();
    String json = gson.toJson(composeRequest);

    builder.post(
      RequestBody.create(MediaType.get("application/json"), json)
    );
    Request request = builder.build();
    Call call = getHttpClient().newCall(request);
    // Runs synchronously on the calling thread and throws IOException on network failure.
    return call.execute();
  }

  public final String readResponseBody(Response response) throws IOException {
    String body = null;
    if (response != null && response.body() != null) {
      // string() reads the whole body and closes it, so the body can be read only once. A null
      // response or body yields null.
      body = response.body().string();
    }
    return body;
  }

  /**
   * The unchecked cast to T makes the compiler treat the throwable as unchecked. The
   * RuntimeException return type only lets callers write throw rethrow(t); the method never
   * returns.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * proceed runs the real build() on the builder stored via setThat, while redirect passes this
   * interception to AspectHandler.interceptCall.
   */
  public static class BuildInterception extends Interception {
    public BuildInterception(MethodCallInfo callInfo) {
      super(callInfo);
    }

    @Override
    public Object proceed() {
      return ((OkHttpClient.Builder) getThat()).build();
    }

    @Override
    public Object redirect() {
      return AspectHandler.interceptCall(this);
    }
  }
}
