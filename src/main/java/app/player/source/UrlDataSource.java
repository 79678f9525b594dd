/*
 * Holds the URL to play alongside the original URL, the current URL and an optional map of URLs by
 * resolution. One constructor takes a single play URL and sets currentUrl to the original. The
 * other picks the 720 entry from the map, falls back to the 1080 entry, and leaves currentUrl
 * null.
 */
package app.player.source;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.lib.videocache3.main.VideoResolution;

import java.util.Map;

public final class UrlDataSource implements UrlSource {
    public String urlToPlay;
    public String originalUrl;
    public Map<VideoResolution, String> resolutionUrls;
    public String currentUrl;

    public UrlDataSource(String url, String originalUrl) {
        this.urlToPlay = url;
        this.originalUrl = originalUrl;
        this.currentUrl = originalUrl;
    }

    /**
     * A null map throws NullPointerException; urlToPlay stays null when neither 720 nor 1080 is
     * present.
     */
    public UrlDataSource(Map<VideoResolution, String> resolutionUrls, String originalUrl) {
        this.urlToPlay = resolutionUrls.get(VideoResolution.VIDEO_720);
        if(urlToPlay == null) {
            this.urlToPlay = resolutionUrls.get(VideoResolution.VIDEO_1080);
        }
        this.resolutionUrls = resolutionUrls;
        this.originalUrl = originalUrl;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public Map<VideoResolution, String> getResolutionUrls() {
        return resolutionUrls;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    /**
     * Returns urlToPlay, not currentUrl; setCurrentUrl does not change it.
     */
    @Override
    public String getUrl() {
        return urlToPlay;
    }

    @NonNull
    @Override
    public String toString() {
        // Omits currentUrl and resolutionUrls.
        return "PlayerUrlDataSource{" +
                "mUrlToPlay='" + urlToPlay + '\'' +
                ", mOriginalUrl='" + originalUrl + '\'' +
                '}';
    }

    /**
     * Strips everything from the first question mark on: "a/b.mp4?x=1" becomes "a/b.mp4". Null or
     * empty input gives an empty string.
     */
    public static String removeQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.replaceAll("\\?.*", "");
    }
}
