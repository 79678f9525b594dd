/*
 * Turns an Activity into an ActivityRecord keyed by the activity's hashCode, reusing an earlier
 * record while the garbage collector has not cleared it. Page names come from up to three sources,
 * each enabled by a bit in flags. Names found from the class annotation or the class name are
 * cached per class. Both caches hold soft references, so any entry may vanish under memory
 * pressure and is then rebuilt on the next apply.
 */
package app.analytics.event;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.core.IdProvider;
import app.analytics.core.annotations.Flagged;
import app.analytics.core.annotations.Marker;
import storage.listener.Transformer;
import analytics.model.activity.ActivityRecord;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ActivityPageInfoCache implements Transformer<Activity, ActivityRecord> {

    public Map<Class<Activity>, SoftReference<PageName>> classPageNames = new HashMap<>();
    public SparseArray<SoftReference<ActivityRecord>> pageInfoByHash = new SparseArray<>();

    public final int flags;

    public ActivityPageInfoCache(int flags) {
        this.flags = flags;
    }

    @Nullable
    public final ActivityRecord getCachedPage(int hash) {
        SoftReference<ActivityRecord> ref = pageInfoByHash.get(hash);
        return ref != null ? ref.get() : null;
    }

    @NonNull
    @Override
    public ActivityRecord apply(Activity source) {
        final int hash = source.hashCode();

        // A reused record keeps its original name; only its intent info is refreshed from the
        // activity's current intent.
        ActivityRecord record = getCachedPage(hash);
        if (record != null) {
            record.updateIntentInfo(source.getIntent());
            return record;
        }

        String name = resolvePageName(source);
        record = new ActivityRecord(hash, name, source.getIntent());
        cachePage(hash, record);

        return record;
    }

    @Nullable
    public final PageName getCachedName(Class<Activity> clazz) {
        SoftReference<PageName> ref = classPageNames.get(clazz);
        return ref != null ? ref.get() : null;
    }

    public final void cachePage(int hash, ActivityRecord record) {
        SoftReference<ActivityRecord> ref = new SoftReference<>(record);
        pageInfoByHash.put(hash, ref);
    }

    public final void cacheName(Class<Activity> clazz, PageName pageName) {
        SoftReference<PageName> ref = new SoftReference<>(pageName);
        classPageNames.put(clazz, ref);
    }

    @Nullable
    public final String resolvePageName(Activity activity) {
        Class clazz = activity.getClass();
        // Classes carrying @Marker get a null name, and no other source is consulted.
        Marker marker = (Marker) clazz.getAnnotation(Marker.class);
        if (marker != null) {
            return null;
        }

        String name = null;
        // 0x1: the activity supplies its own page name
        if ((flags & 1) == 1) {
            // A name from IdProvider is never cached, so it is read from the instance again on
            // each lookup.
            if (activity instanceof IdProvider) {
                IdProvider identifier = (IdProvider) activity;
                name = identifier.getId();
            }
        }

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // A cached class name takes precedence over the annotation and class-name steps below.
        PageName pageName = getCachedName(clazz);
        if (pageName != null) {
            return pageName.name;
        }

        // 0x10: page name taken from the class annotation
        if ((flags & 0x10) == 16) {
            Flagged flagged = (Flagged) clazz.getAnnotation(Flagged.class);
            if (flagged != null) {
                name = flagged.value();
                cacheName(clazz, new PageName(name));
            }
        }

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // 0x100: fall back to the class name
        if ((flags & 0x100) == 256) {
            name = clazz.getName();
            cacheName(clazz, new PageName(name));
        }

        // With flags 0x110 and no @Flagged annotation, an activity is named by its class name.
        // With flags 0 the result is null.
        return name;
    }

    public static class PageName {

        @Nullable
        public String name;

        public PageName(@Nullable String name) {
            this.name = name;
        }
    }
}
