/*
 * Reads an XML resource listing security programs and keeps each entry whose brand and
 * manufacturer match this device. For each match it builds a SecurityProgram whose intent opens
 * this app's details page in system settings. findSecurityPrograms walks the parser and calls
 * parseProgram for each SecurityProgram tag. parseProgram reads attributes through an AttributeSet
 * bound to that same parser, so it always sees the tag the parser is currently on.
 */
package security.check;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;

import com.renvozo.library.media.camera.R;
import com.renvozo.library.media.camera.common.SecurityProgram;

import app.camera.util2.CameraLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class SecurityProgramsFinder {
    /**
     * The application context is stored rather than the caller's context, so no Activity is held.
     */
    public Context appContext;

    public SecurityProgramsFinder(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Nullable
    public final SecurityProgram parseProgram(@NonNull AttributeSet attributeSet) {
        // Reads the attributes of whichever tag the parser is positioned on, and the TypedArray is
        // recycled before returning.
        TypedArray typedArray = appContext.obtainStyledAttributes(attributeSet, R.styleable.MTCameraSecurityProgram);
        String name = typedArray.getString(R.styleable.MTCameraSecurityProgram_name);
        String packageName = typedArray.getString(R.styleable.MTCameraSecurityProgram_packageName);
        String brand = typedArray.getString(R.styleable.MTCameraSecurityProgram_brand);
        String manufacturer = typedArray.getString(R.styleable.MTCameraSecurityProgram_manufacturer);
        String action = typedArray.getString(R.styleable.MTCameraSecurityProgram_type);
        String data = typedArray.getString(R.styleable.MTCameraSecurityProgram_value);
        boolean isBrandMatched = false;
        // The brand is compared with Build.BOARD, ignoring case, and an empty brand matches any
        // device.
        if (TextUtils.isEmpty(brand) || Build.BOARD.equalsIgnoreCase(brand)) {
            isBrandMatched = true;
        }
        boolean isSecurityProgramMatched = false;
        // With a manufacturer given, both brand and manufacturer must match. With none, the brand
        // result alone decides, so an entry with neither attribute matches every device.
        if (!TextUtils.isEmpty(manufacturer)) {
            if (isBrandMatched && Build.MANUFACTURER.equalsIgnoreCase(manufacturer)) {
                isSecurityProgramMatched = true;
            }
        } else {
            isSecurityProgramMatched = isBrandMatched;
        }
        SecurityProgram securityProgram = null;
        if (isSecurityProgramMatched) {
            // The intent always opens this app's own details settings, whatever the entry's type
            // and value. Those two values are only passed through as action and data.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
            securityProgram = new SecurityProgram(name, intent, 0, null, packageName, brand, manufacturer, action, data);
        }
        typedArray.recycle();
        return securityProgram;
    }

    @Nullable
    public List<SecurityProgram> findSecurityPrograms(@XmlRes int resId) {
        XmlResourceParser xmlPullParser = null;
        try {
            xmlPullParser = appContext.getResources().getXml(resId);
            // Xml.asAttributeSet wraps the live parser, so this one attributeSet reflects each tag
            // in turn as parsing advances.
            AttributeSet attributeSet = Xml.asAttributeSet(xmlPullParser);
            int eventType;
            // The empty loop body only advances the parser to the first start tag or to the end of
            // the document.
            while ((eventType = xmlPullParser.next()) != XmlPullParser.START_TAG
                    && eventType != XmlPullParser.END_DOCUMENT) {
            }
            // If the first element is not SecurityPrograms, or the document has none, the method
            // falls through and returns null.
            if ("SecurityPrograms".equals(xmlPullParser.getName())) {
                List<SecurityProgram> securityPrograms = new ArrayList<>();
                SecurityProgram securityProgram;
                // Collects SecurityProgram tags at any depth until the end of the document.
                // Entries that do not match the device are left out, so the result can be an empty
                // list.
                while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG
                            && xmlPullParser.getName().equals("SecurityProgram")) {
                        securityProgram = parseProgram(attributeSet);
                        if (securityProgram != null) {
                            securityPrograms.add(securityProgram);
                        }
                    }
                }
                return securityPrograms;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("SecurityProgramsFinder", "Failed to find doubtful security guards: " + e.getMessage());
            }
        } finally {
            // The parser is closed in all cases, including the early return with a list.
            if (xmlPullParser != null) {
                xmlPullParser.close();
            }
        }
        return null;
    }
}
