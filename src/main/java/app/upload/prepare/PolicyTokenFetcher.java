/*
 * Fetches upload policies for an UploadCall and turns them into token items. buildPolicyParams
 * collects app, type, count and suffix and signs them. requestStrategy sends them as the query of
 * a GET to the upload/policy endpoint and returns the raw body. fetchUploadPolicies then parses
 * that body into one PuffTokenStore.TokenItem per policy, each holding one PuffToken with a
 * configured PuffServer per listed server. The base URL comes from a system property, a URL-like
 * content type, or the static API environment, and each request outcome is written as a trace note
 * to the call's UploadStatistics.
 */
package app.upload.prepare;

import android.text.TextUtils;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.error.HttpException;
import com.renvozo.secret.SigEntity;

import app.puff.store.PuffTokenStore;
import app.puff.store.S3Credentials;
import app.upload.service.UploadStatistics;
import app.upload.sdk.result.CanceledResult;
import puff.upload.core.BaseStrategyFetcher;
import app.puff.upload.log.Logger2;
import puff.upload.TraceNote;
import puff.upload.UploadCall;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyTokenFetcher extends BaseStrategyFetcher {

  @Override
  public List<PuffTokenStore.TokenItem> fetchUploadPolicies(
    UploadCall call, int count) throws Exception {
    // Parameters are signed before the request is sent. requestStrategy throws on any non-200 code
    // or an err_msg body, so parsing only sees successful bodies.
    HashMap<String, String> params = buildPolicyParams(call, count);
    String strategyJsonData = requestStrategy(params, call);
    ArrayList<PuffTokenStore.TokenItem> tokens = new ArrayList<>();
    try {
      // The body must be a JSON array of policy objects. Each object lists server aliases under
      // "order" and keeps one entry per alias, with the alias as key. For example,
      // {"order":["s3","gcs"],"s3":{...},"gcs":{...}} gives two PuffTokens in that order.
      JSONArray strategyTokens = new JSONArray(strategyJsonData);
      // token 遍历
      for (int index = 0; index < strategyTokens.length(); index++) {
        JSONObject strategyToken = strategyTokens.getJSONObject(index);
        // token 的上传服务器遍历，并转换为 PuffToken 列表
        JSONArray order = strategyToken.optJSONArray("order");
        // 异常检查：若不存在服务器列表，则跳过本条记录
        if (order == null) {
          continue;
        }
        // A policy whose aliases all lack entries still yields a TokenItem, with an empty token
        // array.
        ArrayList<Puff.PuffToken> puffTokenList = new ArrayList<>();
        for (int i = 0; i < order.length(); i++) {
          String alias = order.optString(i);
          JSONObject entry = strategyToken.optJSONObject(alias);
          // 异常检查：若不存在服务器，则跳过本条记录
          if (entry == null) {
            continue;
          }
          Puff.PuffToken puffToken = new Puff.PuffToken();
          puffToken.key = entry.optString("key");
          // A plain "token" string takes precedence. Only without it are access key, secret key
          // and session token read, each defaulting to an empty string when absent.
          if (entry.has("token")) {
            puffToken.token = entry.getString("token");
          }
          else {
            JSONObject credentials = entry.optJSONObject("credentials");
            if (credentials != null) {
              String accessKey = credentials.optString("access_key");
              String secretKey = credentials.optString("secret_key");
              String sessionToken = credentials.optString("session_token");
              puffToken.credentials = new S3Credentials(accessKey, secretKey, sessionToken);
            }
          }
          puffToken.accessUrl = entry.optString("access_url");
          puffToken.region = entry.optString("bucket");
          // ttl is in seconds: ttl 600 read at time T gives T + 600000 ms. A missing ttl gives 0,
          // so the token is already at its expiry time.
          puffToken.expireTimeMillis = System.currentTimeMillis() + entry.optLong("ttl") * 1000L;
          String host = entry.optString("url");
          String backupHost = entry.optString("backup_url");
          String quicHost = entry.optString("quic_url");
          String fopUrl = entry.optString("fop_url");
          String endpoint = entry.optString("data");
          Puff.PuffServer puffServer = new Puff.PuffServer(alias, quicHost, host, backupHost, fopUrl);
          // Missing size and thread fields default to 0; optInt reads them as int before they
          // widen to long.
          long chunkSize = entry.optInt("chunk_size", 0);
          long thresholdSize = entry.optInt("threshold_size", 0);
          int concurrentCount = entry.optInt("thread_num", 0);
          boolean is_public = entry.optBoolean("is_public", false);
          String region = entry.optString("region");
          // The data field becomes the server host, which ChunkComposeUploader later returns as
          // the upload's data.
          puffServer.setHost(endpoint);
          HashMap<String, String> headers = new HashMap<>(6);
          // GCS 与 Azure 使用服务端下发的请求头
          if (alias.equals("gcs") || alias.equals("azure")) {
            JSONObject ext = entry.optJSONObject("header");
            if (ext != null) {
              Iterator<String> keys = ext.keys();
              while (keys.hasNext()) {
                String key = keys.next();
                String value = ext.optString(key);
                headers.put(key, value);
              }
              puffServer.setHeaders(headers);
            }
          }

          puffServer.setTrackingFlag(is_public);
          puffServer.setTag(region);
          puffServer.setSizes(chunkSize, thresholdSize, 4194304L);
          puffServer.setConcurrentCount(concurrentCount);
          // Timeouts arrive in seconds and are passed on in milliseconds, e.g. connect_timeout 15
          // gives 15000; absent values give 0.
          puffServer.setTimeouts(
            entry.optLong("connect_timeout") * 1000L,
            entry.optLong("socket_timeout") * 1000L
          );
          puffToken.server = puffServer;
          puffTokenList.add(puffToken);
        }
        Puff.PuffToken[] arrays = new Puff.PuffToken[puffTokenList.size()];
        PuffTokenStore.TokenItem tokenItem = new PuffTokenStore.TokenItem(puffTokenList.toArray(arrays));
        // bypassCache is the same flag that selects the pre host in buildApiBaseUrl.
        tokenItem.isTest = call.getClientConfig().bypassCache;
        tokens.add(tokenItem);
      }
    }
    catch (Throwable e) {
      Logger2.error(e);
      throw e;
    }
    Logger2.info("请求获得token 数量: %d", tokens.size());
    return tokens;
  }

  public void signRequest(String path, Map<String, String> params, UploadCall uploadCall) {
    // String.valueOf turns a missing token into the text "null", so that text is treated like an
    // empty token.
    String token = String.valueOf(uploadCall.getBean().getPuffOption().getExtraData("accessToken"));
    String[] signParams;
    if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
      // Signed values keep the order app, type, count, token, suffix; the token is left out when
      // absent.
      signParams = new String[]{params.get("app"), params.get("type"), params.get("count"), token, params.get("suffix")};
    }
    else {
      signParams = new String[]{params.get("app"), params.get("type"), params.get("count"), params.get("suffix")};
    }
    SigEntity sig = SigEntity.generatorSig(path, signParams, "YOUR_SIG_APP_ID");
    // The signature fields are written back into the caller's map. With the LinkedHashMap from
    // buildPolicyParams, they follow suffix in the query string.
    params.put("sig", sig.sig);
    params.put("sigTime", sig.sigTime);
    params.put("sigVersion", sig.sigVersion);
  }

  public final StringBuilder buildApiBaseUrl(PuffConfig puffConfig) {
    StringBuilder mStrategyUrlBuilder;
    // The app's environment setting (system property dalvovia.server) points every env at it.
    String server = System.getProperty("dalvovia.server");
    if (!TextUtils.isEmpty(server)) {
      return new StringBuilder(server.endsWith("/") ? server : server + "/");
    }
    // Otherwise the static apiEnv picks the host. bypassCache switches STARII and the default
    // branch to their pre hosts, while EVELAB has a single host.
    switch (PuffConfig.apiEnv) {
      case STARII:
        mStrategyUrlBuilder = puffConfig.bypassCache
          ? new StringBuilder("https://pre.region-a.example/")
          : new StringBuilder("https://api.region-a.example/");
        break;
      case EVELAB:
        mStrategyUrlBuilder = new StringBuilder("https://api.region-b.example/");
        break;
      default:
        mStrategyUrlBuilder = puffConfig.bypassCache
          ? new StringBuilder("https://pre.region-c.example/")
          : new StringBuilder("https://api.region-c.example/");
        break;
    }
    Logger2.debug("getApiEnvString = " + mStrategyUrlBuilder.toString());
    // Each call returns a new builder, to which requestStrategy appends the path and query.
    return mStrategyUrlBuilder;
  }

  public final Proxy resolveProxy(String urlStr, PuffConfig puffConfig) {
    List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(urlStr));
    // Uses the first proxy the default ProxySelector picks for the URL, or a direct connection
    // when it returns none.
    return proxies != null && proxies.size() > 0 ? proxies.get(0) : Proxy.NO_PROXY;
  }

  public HashMap<String, String> buildPolicyParams(
    UploadCall uploadCall, int count) {
    PuffBean bean = uploadCall.getBean();
    // Insertion order fixes the query order: app, type, count, suffix, then sig, sigTime and
    // sigVersion added by signRequest.
    LinkedHashMap<String, String> params = new LinkedHashMap<>();
    params.put("app", bean.getModule());
    params.put("type", bean.getFileType().getTag());
    params.put("count", String.valueOf(count));
    String suffix = bean.getFileExtension();
    // Keeps suffix non-null for signing and for URLEncoder, which rejects null values.
    suffix = suffix == null ? "" : suffix;
    params.put("suffix", suffix);
    signRequest("upload/policy", params, uploadCall);
    return params;
  }

  public String requestStrategy(
    Map<String, String> params,
    UploadCall uploadCall) throws Exception {
    // 基础参数准备
    PuffConfig puffConfig = uploadCall.getClientConfig();
    PuffOption puffOption = uploadCall.getBean().getPuffOption();
    UploadStatistics stat = uploadCall.getRecord();
    // Sent as the Access-Token header. Unlike signRequest, this reads the raw extra value rather
    // than its String.valueOf form.
    String token = (String) puffOption.getExtraData("accessToken");
    int connectTimeout = (int) puffConfig.connectTimeoutMillis;
    int writeTimeout = (int) puffConfig.writeTimeoutMillis;

    // 连接相关对象
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    // Stays -1 in the failure trace note when the request fails before a status code arrives.
    int httpCode = -1;
    String urlString = null;
    try {
      // 构造策略请求 URL
      String contentType = (uploadCall.getBean() == null || uploadCall.getBean().getPuffOption() == null)
        ? null : uploadCall.getBean().getPuffOption().getContentType();
      // A value from getContentType that is a URL (contains "://") replaces the environment base
      // URL. It must end in "/" because "upload/policy" is appended directly.
      StringBuilder urlBuilder = TextUtils.isEmpty(contentType) || !contentType.contains("://")
        ? buildApiBaseUrl(puffConfig) : new StringBuilder(contentType);
      urlBuilder.append("upload/policy");
      // For example, {app=a, count=1} gives upload/policy?app=a&count=1. Each value is UTF-8
      // URL-encoded and must not be null.
      if (params != null && !params.isEmpty()) {
        urlBuilder.append("?");
        for (Map.Entry<String, String> param : params.entrySet()) {
          urlBuilder.append(param.getKey())
            .append("=")
            .append(
              URLEncoder.encode(param.getValue(), "utf-8")
            )
            .append("&");
        }
        // 删除末尾多余的 &
        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
      }
      urlString = urlBuilder.toString();

      // 打开连接（选择代理）
      Logger2.info("strategy url : %s", urlString);
      URL url = new URL(urlString);
      Proxy proxy = resolveProxy(urlString, puffConfig);
      connection = (HttpURLConnection) url.openConnection(proxy);

      // 设置请求参数
      connection.setRequestMethod("GET");
      connection.addRequestProperty("Access-Token", token);
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(writeTimeout);
      connection.setDoOutput(false);
      connection.connect();

      // 获取 HTTP 状态码
      httpCode = connection.getResponseCode();

      // 读取响应流（处理异常情况下读取错误流）
      InputStream inputStream = null;
      try {
        // HttpURLConnection throws here for error statuses. The error stream is read instead so
        // its body can go into the HttpException below, and the original throwable is rethrown
        // only when no error stream exists.
        inputStream = connection.getInputStream();
      }
      catch (Throwable t) {
        Logger2.info("请求token 的时候发生读取流异常! error: %s", t.toString());
        inputStream = connection.getErrorStream();
        if (inputStream == null) {
          throw t;
        }
      }

      // 逐行读取响应数据
      reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder stringBuilder = new StringBuilder();
      String line;
      // Lines are joined without separators, so newlines in the body are dropped.
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
      }
      String response = stringBuilder.toString();
      Logger2.debug("Token Response length:" + response.length());

      // 根据 HTTP 状态码与返回内容判定是否抛业务异常
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        Logger2.warn("Puff token response code: " + connection.getResponseCode());
        throw new HttpException(urlString, connection.getResponseCode(), response);
      }
      // 若返回体包含错误字段，亦视为失败
      if (response.contains("err_msg")) {
        throw new HttpException(urlString, -102, response);
      }
      stat.recordTrace(new TraceNote(getLogTag() + ".requestStrategy(httpCode:" + httpCode
        + ",exception:" + "no" + ",timeoutConfig:connect=" + connectTimeout + ",read=" + writeTimeout + ")"));
      return response;
    }
    catch (Throwable e) {
      // The failure trace note is recorded with httpCode and the exception message whichever
      // exception leaves this block.
      try {
        // 记录异常并根据取消结果转换异常类型，随后向上抛出
        Logger2.debugException(e);
        // Errors that CanceledResult maps to -999 are rethrown as an HttpException with code -1;
        // others propagate unchanged.
        if (CanceledResult.getErrorCode(e) == -999) {
          throw new HttpException(urlString, -1, e.toString());
        }
        throw e;
      }
      finally {
        // 统一记录请求摘要信息
        stat.recordTrace(new TraceNote(getLogTag() + ".requestStrategy(httpCode:" + httpCode
          + ",exception:" + e.getMessage() + ",timeoutConfig:connect=" + connectTimeout + ",read=" + writeTimeout + ")"));
      }
    }
    finally {
      // 确保资源释放：关闭 Reader 与断开连接
      try {
        // Cleanup runs on both success and failure. Errors while closing are logged and never
        // replace the result or the original exception.
        if (reader != null) {
          reader.close();
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
      catch (Throwable t1) {
        // 清理阶段异常仅记录日志
        Logger2.error(t1);
      }
    }
  }

  /**
   * Also the prefix of the trace notes recorded by requestStrategy.
   */
  @Override public String getLogTag() {
    return "MTPrepareToken";
  }
}
