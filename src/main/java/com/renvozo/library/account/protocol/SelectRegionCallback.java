/*
 * Turns the region ids sent by a web page into default choices and opens the native city chooser.
 * Country, province and city are each parsed in turn, and a level is kept only when its id is
 * positive. The intent also carries whether ISO codes can be picked, decided from the URI
 * authority, and the request's handler code. The intent is started through the page listener.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import account.webjs.UriHandler;
import account.webjs.WebRequestHandler;
import app.webview.js.BaseScript;
import com.renvozo.library.account.city.activity.MeltaZaChooseCityActivity;
import com.renvozo.library.account.city.util.MeltaZaPlace;

public class SelectRegionCallback extends BaseScript.ParamCallback<MeltaZaJsFunSelectRegion.Model> {

    /**
     * This is the same handler object as the enclosing instance; it is kept so its handler code
     * can be placed in the intent.
     */
    private final WebRequestHandler requestHandler;
    private final MeltaZaJsFunSelectRegion region;
    private final Activity activity;
    private final Uri uri;

    public SelectRegionCallback(MeltaZaJsFunSelectRegion region, WebRequestHandler webRequestHandler, Class aClass, Activity activity, Uri uri, WebRequestHandler webRequestHandler1) {
        webRequestHandler.super(aClass);
        this.region = region;
        this.activity = activity;
        this.uri = uri;
        this.requestHandler = webRequestHandler1;
    }

    @Override
    public void onReceiveValue(MeltaZaJsFunSelectRegion.Model data) {
        if (data == null) {
            return;
        }

        UriHandler.Listener listener = region.getPageListener();
        // Without a page listener, nothing is parsed and no intent is started.
        if (listener != null) {
            //地区
            MeltaZaPlace.Country defaultCountry = null;
            MeltaZaPlace.Province defaultProvince = null;
            MeltaZaPlace.City defaultCity = null;
            // Each level is parsed only when the level above it is positive. For example, country
            // "3", province "0" and city "7" give a country only, and city is never read. A
            // non-number or missing value at any level stops parsing there but keeps the levels
            // already built: country "3" with province "x" still gives a country.
            try {
                int countryId = Integer.parseInt(data.country);
                if (countryId > 0) {
                    // Only the id is known here, so the name is empty and the last argument is
                    // null.
                    defaultCountry = new MeltaZaPlace.Country(countryId, "", null);
                    int provinceId = Integer.parseInt(data.province);
                    if (provinceId > 0) {
                        defaultProvince = new MeltaZaPlace.Province(provinceId, "", null);
                        int cityId = Integer.parseInt(data.city);
                        if (cityId > 0) {
                            defaultCity = new MeltaZaPlace.City(cityId, "", null);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                //HOLD住可能发生的异常
            }
            // ISO code selection is on only when the URI authority is exactly
            // accountSelectAddress.
            boolean canSelectIsoCode = TextUtils.equals(uri.getAuthority(), "accountSelectAddress");
            Intent intent = MeltaZaChooseCityActivity.createIntent(activity, canSelectIsoCode, defaultCountry, defaultProvince, defaultCity, requestHandler.getHandlerCode());
            // The chooser is started through the listener rather than directly on the activity.
            listener.startIntentForResult(intent);
        }
    }
}
