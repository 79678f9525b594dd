/*
 * Builds the javascript: strings the native side loads into a CommonWebView to talk to its page
 * script. The image helpers measure a picture, optionally downscale it, then store it or
 * Base64-encode it, and wrap the result in a postMessage call keyed by handler. The camera and
 * image builders also emit a '_getCameraData_' event. The init builders merge device and app
 * fields, caller extras and H5 config values into one map, where later puts win on duplicate keys,
 * and dispatch that map as '_init_'. Every generated call targets MTJs, which only the bridge
 * script defined here creates on the page.
 */
package app.webview.js;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.renvozo.webview.core.CommonWebView;

import app.image.util.DeviceUtils2;
import app.image.ImageUtils;
import app.info.AppInfo2;
import app.io.UriUtils;
import app.webview.media.Base64Util;
import app.webview.media.GsonUtil;
import app.webview.media.UrlUtils;
import app.webview.media.WebViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for the generation of java script string.
 *
 */
public class JavaScriptFactory {
    /**
     * Returns one postMessage script whose data is {"img": base64}; large photos are decoded
     * smaller and re-encoded as JPEG, and small ones are encoded straight from the file bytes.
     */
    public static String createBase64ImageJs(String handlerName, String photoPath) throws Exception {
        String imgData;
        int[] sizeInfo = ImageUtils.getImageBounds(photoPath);
        // The limit 1920000 equals 1600*1200, the same bounds passed to the decoder below. For
        // example, 2000x1500 gives 3,000,000 and takes the re-encode path, while exactly 1600x1200
        // is not above the limit and is sent unchanged.
        if (sizeInfo[0] * sizeInfo[1] > 1920000) {
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(photoPath, 1600, 1200);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            imgData = Base64Util.encodeBase64(outputStream.toByteArray());
        } else {
            imgData = Base64Util.encodeFileBase64(photoPath);
        }
        return createPostMessageJs(handlerName, "{\"img\":\""+ imgData +"\"}");
    }

    /**
     * Returns two scripts, a '_getCameraData_' event and a postMessage, both carrying the same
     * one-element array of width, height and stored file path. The width and height are those of
     * the picture after any scaling.
     */
    public static String[] createScaledCameraJs(Context ctx, String handlerName, Uri imgUri, int width, int height) {
        int[] size = getImageSize(ctx, imgUri);

        float scale = 1.0f;
        // A zero width or height means that side is free. With only one side given, the scale fits
        // that side. With both given, the image's longer side picks the target. For example, a
        // 1600x1200 image with width 800 and height 600 gives 800/1600 = 0.5. With neither side
        // given, the scale stays 1.0.
        if (width > 0 && height == 0) {
            scale = (float)width / size[0];
        } else if (height > 0 && width == 0) {
            scale = (float)height / size[1];
        } else if (height > 0 && width > 0) {
            if (size[0] >= size[1]) {
                scale = (float)width / size[0];
            } else {
                scale = (float)height / size[1];
            }
        }

        Bitmap scaledCameraPhoto = null;
        String filePath;
        WebViewUtils.logDebug("MTJavaScriptFactory", "scale image from " + size[0] + "x" + size[1]);
        try {
            scaledCameraPhoto = ImageUtils.decodeStream(ctx.getContentResolver().openInputStream(imgUri));
            // Scaling is skipped at 1.0 and at 0. When it runs, size is overwritten with the new
            // bitmap's real dimensions, and the source bitmap is recycled only after the scaled
            // copy exists.
            if (scale != 1.0f && scale != 0) {
                Bitmap bitmap = ImageUtils.scaleBitmap(scaledCameraPhoto, scale, true);
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
                scaledCameraPhoto.recycle();
                scaledCameraPhoto = bitmap;
            }

            // The output name is fixed, so each call overwrites the previous camera file. The
            // external cache is used only when the write-storage permission is granted, otherwise
            // the app's internal files directory.
            if (WebViewUtils.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                filePath = new File(ctx.getExternalCacheDir(), "createImageInfoJsString.jpg").getPath();
            } else {
                filePath = new File(ctx.getFilesDir(), "createImageInfoJsString.jpg").getPath();
            }
            ImageUtils.saveBitmap(scaledCameraPhoto, filePath, Bitmap.CompressFormat.JPEG);
            scaledCameraPhoto.recycle();
        } catch (FileNotFoundException e) {
            filePath = UriUtils.getPathFromUri(ctx, imgUri);
        }

        // The keys are unquoted JavaScript object keys, not strict JSON. The path goes through
        // Gson so that quotes and backslashes in it are escaped as a string literal.
        String payload = "[{width:" + size[0] + ",height:" + size[1] + ",img:" + GsonUtil.getGson().toJson(filePath) + "}]";
        return new String[] {
                "javascript:MTJs.dispatchEvent('_getCameraData_',"+ payload +");",
                createPostMessageJs(handlerName, payload)};
    }

    /**
     * Same sizing rules as the camera builder, but it reads a file path and writes the scaled copy
     * next to the original instead of into a cache directory.
     */
    public static String[] createScaledImageJs(String handlerName, String imageFile, int width, int height) {
        int[] size = ImageUtils.getImageBounds(imageFile);

        float scale = 1.0f;
        if (width > 0 && height == 0) {
            scale = (float)width / size[0];
        } else if (height > 0 && width == 0) {
            scale = (float)height / size[1];
        } else if (height > 0 && width > 0) {
            if (size[0] >= size[1]) {
                scale = (float)width / size[0];
            } else {
                scale = (float)height / size[1];
            }
        }

        // Unlike the camera variant, this check does not exclude a scale of 0.
        if (scale != 1.0f) {
            Bitmap bitmap = ImageUtils.decodeFile(imageFile);
            bitmap = ImageUtils.scaleBitmap(bitmap, scale, true);
            // If scaling yields no bitmap, the original file and its measured size are reported
            // unchanged.
            if (bitmap != null) {
                WebViewUtils.logDebug("MTJavaScriptFactory", "scale image from " + size[0] + "x" + size[1]);
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
                String sizeStr = size[0] + "x" + size[1];
                // The new size is appended to the original path. For example, "/x/p.jpg" scaled to
                // 800x600 becomes "/x/p.jpg_800x600".
                String filePath = imageFile + "_" + sizeStr;
                ImageUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
                bitmap.recycle();
                WebViewUtils.logDebug("MTJavaScriptFactory", "scale image to " + sizeStr);
                imageFile = filePath;
            }
        }

        String payload = "[{width:" + size[0] + ",height:" + size[1] + ",img:" + GsonUtil.getGson().toJson(imageFile) + "}]";
        return new String[] {
                "javascript:MTJs.dispatchEvent('_getCameraData_',"+ payload +");",
                createPostMessageJs(handlerName, payload)};
    }

    /**
     * Takes the new path when the view has non-empty new init params or non-null new extra data;
     * otherwise it falls back to the legacy string-based fields.
     */
    public static String createInitJs(CommonWebView webView) {
        Map<String, Object> newExtraJsInitParams = webView.getNewExtraJsInitParams();
        if ((newExtraJsInitParams != null && !newExtraJsInitParams.isEmpty()) || webView.getNewExtraData() != null) {
            return createNewInitJs(webView, webView.getNewExtraData(), newExtraJsInitParams, webView.getWebLanguage());
        } else {
            return createLegacyInitJs(webView, webView.getExtraData(), webView.getExtraJsInitParams(), webView.getWebLanguage());
        }
    }

    /**
     * Builds the '_init_' event from string-valued extras, each converted by parseJsValue into a
     * JSON object, array, boolean, number or plain string. The measured duration of the build is
     * written to the debug log.
     */
    public static String createLegacyInitJs(CommonWebView webView, String extraData, Map<String, String> mExtraParams, String language) {
        long mInitBegTime = System.currentTimeMillis();
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("appVersion", AppInfo2.getVersionName());
        // In basic mode the screen, device, RAM and language fields are left out, and only the app
        // and environment flags are sent.
        if (!CommonWebView.isBasicMode()) {
            int totalRam = UrlUtils.getTotalRam();
            jsonMap.put("width", UrlUtils.getScreenWidth());
            jsonMap.put("device", DeviceUtils2.getModel());
            jsonMap.put("ram", totalRam);
            jsonMap.put("lowMachine", UrlUtils.isLowMachine(totalRam));
            jsonMap.put("language", language);
        }
        jsonMap.put("istest", CommonWebView.getIsForTest() ? 1 : 0);
        jsonMap.put("platform", 2);
        // A null view falls back to the global soft id rather than the view's current one.
        jsonMap.put("softid", webView == null ? CommonWebView.getSoftId() : webView.getCurrentSoftId());
        jsonMap.put("h5debug", CommonWebView.getIsForDeveloper());
        // Extras are put after the built-in fields, so an extra with a key such as "platform"
        // replaces the built-in value.
        if (mExtraParams != null && mExtraParams.size() > 0) {
            for (Map.Entry<String, String> entry : mExtraParams.entrySet()) {
                jsonMap.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }

        // "data" is put after the extras here, so extraData wins over an extra named "data". The
        // new builder uses the reverse order.
        if (!TextUtils.isEmpty(extraData)) {
            jsonMap.put("data", parseJsValue(extraData));
        }

        // The H5 config is applied last, first its string params and then its object params. It
        // therefore overrides both the built-in fields and the caller's extras.
        ResultData resultData = CommonWebView.getWebH5Config();
        HashMap<String, String> stringParams = resultData.getStringParams();
        if (stringParams != null && stringParams.size() > 0) {
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                jsonMap.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }

        HashMap<String, Object> objectParams = resultData.getObjectParams();
        if (objectParams != null) {
            jsonMap.putAll(objectParams);
        }

        String jsStr = "javascript:MTJs.dispatchEvent('_init_', "+ GsonUtil.getGson().toJson(jsonMap) +");";
        WebViewUtils.logDebug("CommonWebView", "duration " + (System.currentTimeMillis()-mInitBegTime));
        return jsStr;
    }

    /**
     * Same field set and override order as the legacy builder, except that values are already
     * objects and go in without parsing. "data" is always put, even when newExtraData is null.
     */
    public static String createNewInitJs(CommonWebView webView, Object newExtraData, Map<String, Object> newExtraParams, String language) {
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("appVersion", AppInfo2.getVersionName());
        if (!CommonWebView.isBasicMode()) {
            int totalRam = UrlUtils.getTotalRam();
            jsonMap.put("width", UrlUtils.getScreenWidth());
            jsonMap.put("device", DeviceUtils2.getModel());
            jsonMap.put("ram", totalRam);
            jsonMap.put("lowMachine", UrlUtils.isLowMachine(totalRam));
            jsonMap.put("language", language);
        }
        jsonMap.put("istest", CommonWebView.getIsForTest() ? 1 : 0);
        jsonMap.put("platform", 2);
        jsonMap.put("softid", webView == null ? CommonWebView.getSoftId() : webView.getCurrentSoftId());
        jsonMap.put("h5debug", CommonWebView.getIsForDeveloper());
        jsonMap.put("data", newExtraData);
        if (newExtraParams != null && newExtraParams.size() > 0) {
            // Params are put after "data", so a param named "data" replaces newExtraData.
            jsonMap.putAll(newExtraParams);
        }

        ResultData resultData = CommonWebView.getWebH5Config();
        HashMap<String, String> stringParams = resultData.getStringParams();
        if (stringParams != null && stringParams.size() > 0) {
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                jsonMap.put(entry.getKey(), parseJsValue(entry.getValue()));
            }
        }

        HashMap<String, Object> objectParams = resultData.getObjectParams();
        if (objectParams != null) {
            jsonMap.putAll(objectParams);
        }

        return "javascript:MTJs.dispatchEvent('_init_', "+ GsonUtil.getGson().toJson(jsonMap) +");";
    }

    /**
     * Sends {code: n} to the handler, for example handler "7" with code 0 gives data: { code:0}
     * and handler: 7.
     */
    public static String createCodeMessageJs(String handlerName, int code) {
        return "javascript:MTJs.postMessage({handler: " + toJsHandler(handlerName) + ", data: { code:"+ code +"}});";
    }

    /**
     * A digits-only handler is written as a bare number literal, for example "12" becomes 12.
     * Anything else, including empty, becomes a Gson-quoted string, for example "share" becomes
     * "share" in quotes.
     */
    private static String toJsHandler(String handlerName) {
        if (!TextUtils.isEmpty(handlerName) && TextUtils.isDigitsOnly(handlerName)) {
            return handlerName;
        }
        return GsonUtil.getGson().toJson(handlerName);
    }

    /**
     * jsonStr is inserted as raw script text, so it must already be a valid JavaScript expression.
     * An empty or null value sends an empty string literal instead.
     */
    public static String createPostMessageJs(String handlerName, String jsonStr) {
        return "javascript:MTJs.postMessage({handler: "+ toJsHandler(handlerName) +", data: "+ (TextUtils.isEmpty(jsonStr) ? " '' ":jsonStr) + "});";
    }

    /**
     * Reads only the image header through inJustDecodeBounds, so no pixels are allocated. A null
     * URI returns {-1, -1}, while an open or read failure is logged and the Options values are
     * returned as they stand.
     */
    public static int[] getImageSize(Context ctx, Uri imgUri){
        int result[] = new int[2];
        Arrays.fill(result, -1);
        if (imgUri != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            try (InputStream inputStream = ctx.getContentResolver().openInputStream(imgUri)) {
                BitmapFactory.decodeStream(inputStream, null, opts);
            } catch (IOException e) {
                WebViewUtils.logError("CommonWebView", e.toString(), e);
            }

            result[0] = opts.outWidth;
            result[1] = opts.outHeight;
        }
        return result;
    }

    /**
     * Converts a string to the most specific value Gson will serialize. Text wrapped in braces or
     * brackets becomes a JsonObject or JsonArray, quoted text loses its quotes, and true or false
     * become Booleans. Anything else is tried as a Long, then a Double, and otherwise returned
     * as-is, while empty or null becomes "".
     */
    public static Object parseJsValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        } else if (value.startsWith("{") && value.endsWith("}")) {
            try {
                return new JsonParser().parse(value).getAsJsonObject();
            } catch (Exception e) {
            }
        } else if (value.startsWith("[") && value.endsWith("]")) {
            try {
                return new JsonParser().parse(value).getAsJsonArray();
            } catch (Exception e) {
            }
        } else if ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\""))) {
            return value.substring(1, value.length()-1);
        } else if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        }

        // Integers are tried before doubles, so "42" becomes Long 42 and "1.5" becomes Double 1.5.
        // Double parsing also accepts forms such as "NaN" and "1e3".
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
        }

        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
        }

        return value;
    }

    public static String getBridgeScript() {
        return "javascript:!function(a,b){function c(a){var b=Object.keys(a);if(1!=b.length)throw new Error(\"scheme can only have one key\");var c=b[0];if(!c)throw new Error(\"invalid scheme name\");var d=a[c];if(!y(d))throw new Error(\"scheme value not string\");return c+\"://\"+d}function d(a,b,d){b=b?d?g(JSON.stringify(b)):JSON.stringify(b):\"\",a=z(a)?c(a):\"mtcommand://\"+a;var f=a+(b?\"?\"+b:\"\"),h=e(f,b);return a+=\"?handler=\"+h,{scheme:a,cmd:f,params:b,handler:h,unbind:function(){}}}function e(a,b){var c=H[a];return c||(c=E++),H[a]=c,H[\"__\"+c]=b,c}function f(a){return\"MTJsWebviewConnect\"+a}function g(a){try{a=decodeURIComponent(a)}catch(b){}return a}function h(a){return a&&y(a)&&(a=encodeURIComponent(g(a))),a}function i(b,c){j(b);var d=f(b);c&&(G[d]=c,a.addEventListener(d,c,!1))}function j(b){var c=f(b),d=G[c];d&&(delete G[c],a.removeEventListener(c,d,!1))}function k(a,b,c,e){e=e||{};var f=void 0==e.once||e.once,g=void 0==e.decode||e.decode,h=d(a,b,g);return A(c)&&(i(h.handler,function(a){var b=a.data;f&&j(b.handler),c.call(MTJs,b)}),h.unbind=function(){if(!f)return j(h.handler),!0}),n(h.scheme),h}function l(a){var b=f(a.handler);return m(b,a),this}function m(c,d){var e=F[c];return e||(A(b.CustomEvent)?e=new b.CustomEvent(c,{bubbles:!0,cancelable:!0}):A(b.createEvent)&&(e=b.createEvent(\"Event\"),e.initEvent(c,!0,!0)),F[c]=e),d&&e&&(e.data=d),e?a.dispatchEvent(e):alert(\"MTJs Error: dispatchEvent\"),this}function n(a){return setTimeout(function(){var c=b.createElement(\"iframe\");c.src=a,c.style.display=\"none\",b.body.appendChild(c),setTimeout(function(){c.parentNode.removeChild(c)},300)},0),this}function o(a){if(!a)return\"\";a=\"__\"+a;var b;return b=H[a]?H[a]:\"\"}function p(a){if(!z(a))return this;var b={img_url:\"image\",content:\"description\",url:\"link\"};return Object.keys(b).forEach(function(c){if(a[c]){var d=a[c];delete a[c],a[b[c]]=d}}),K=a,this}function q(a){if(L)return L;var c=200,d=200,e=10;return z(a)&&(a.width&&(c=parseInt(a.width,10)||c),a.height&&(d=parseInt(a.height,10)||d),a[\"byte\"]&&(e=parseInt(a[\"byte\"],10)||e)),L={title:K.title||r(\"title\")||b.title,image:K.image||r(\"image\")||s(c,d),description:K.description||r(\"description\")||t(e),link:K.link||r(\"link\")||location.href}}function r(a){var c=b.querySelector('meta[property=\"og:'+a+'\"]');return c?c.getAttribute(\"content\")||\"\":\"\"}function s(a,c){var d=b.querySelectorAll(\"img\");if(d.length)for(var e=0,f=d.length;e<f;e++){var g=d[e],h=g.width,i=g.height;if(h>=a&&i>=c)return g.src}return\"\"}function t(a){var c=b.querySelector('meta[name=\"description\"]');if(c)return c.getAttribute(\"content\")||\"\";for(var d=\"h1,h2,h3,h4,h5,p\".split(\",\"),e=0,f=d.length;e<f;e++){var g=b.querySelectorAll(d[e]);if(g.length)for(var h=0,i=g.length;h<i;h++){var j=g[h],k=j.innerText;if(B(k)>=a)return k}}return\"\"}function u(a){var b={},c=\"sharePageInfo\",d=q(a);for(var e in d)d.hasOwnProperty(e)&&(K[e]?b[e]=encodeURIComponent(g(K[e])):b[e]=encodeURIComponent(d[e]));return A(K.success)?k(c,b,function(a){K.success(a)}):k(c,b),this}function v(b){return a.postImageData=function(){return M?b:void androidPostImageData.saveShareImage(b)},this}function w(b){return M?(a.postImageData=function(){return b},k(\"postImageData\")):(androidresult.saveToClient(b),this)}function x(a,b,c,d,e){return a?(b=b||\"&\",c=c||\"=\",z(a)?Object.keys(a).map(function(b){return!d&&e&&Array.isArray(a[b])&&(a[b]=a[b].map(function(a){return JSON.stringify(a)}).join(\",\")),d?b+c+h(\"\"+(z(a[b])||Array.isArray(a[b])?JSON.stringify(a[b]):a[b])):b+c+h(\"\"+(z(a[b])?JSON.stringify(a[b]):a[b]))}).join(b):a):\"\"}function y(a){return\"string\"==typeof a}function z(a){return\"[object Object]\"==Object.prototype.toString.call(a)}function A(a){return\"function\"==typeof a}function B(a){a=a.toString().trim();for(var b=0,c=0,d=a.length;c<d;c++)b+=a.charCodeAt(c)>0&&a.charCodeAt(c)<128?1:2;return Math.ceil(b/2)}function C(b,c){switch(b){case\"back\":P.needControlBack=!0;break;case\"close\":P.needControlClose=!0;break;default:return!1}var d=\"_mtjs_webview_\"+b+\"_\";a.addEventListener(d,c,!1)}var D=580,E=1,F={},G={},H={},I=!1,J=!1,K={},L=null,M=/(iPhone|iPad|iPod|iOS)/gi.test(navigator.userAgent),N=a.androidPostImageData;N=z(N)?N:{},N.saveShareImage=function(a){return prompt(\"MTJs:saveShareImage\",a)},a.androidPostImageData=N;var O=a.androidresult;O=z(O)?O:{},O.saveToClient=function(a){return prompt(\"MTJs:saveToClient\",a)},a.androidresult=O;var P={v:D,nativeCall:k,postMessage:l,dispatchEvent:m,send:n,getParams:o,onSharePageInfo:p,getSharePageInfo:q,callSharePageInfo:u,saveShareImage:v,saveToClient:w,stringify:x,isString:y,isObject:z,isFn:A,getByte:B,needControlBack:I,needControlClose:J,setNeedControl:C};a.MTJs=P,a.WebviewJsBridge=P,a.MPJs=P,[\"Webview\",\"Meipai\"].forEach(function(a,b){P.dispatchEvent(a+\"JsBridgeReady\")})}(window,document);";
    }

    /**
     * This expression evaluates to true while the page has no MTJs object, that is, before the
     * bridge script has run.
     */
    public static String getBridgeCheckJs() {
        return "window.MTJs === undefined";
    }

    /**
     * Unlike the other builders, this one has no javascript: prefix, so it is a bare expression
     * rather than a URL.
     */
    public static String getResumeJs() {
        return "MTJs.dispatchEvent('_onResume_');";
    }
}
