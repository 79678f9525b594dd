/*
 * Picks an ordered list of factories by the uri's scheme and, for schemes other than mtcommand,
 * falls back to the mtcommand list. Within a list the first non-null command wins and a throwing
 * factory is skipped. The map is stored as given, so later changes by the caller are seen.
 */
package app.jsbridge.dispatch;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;

import java.util.ArrayList;
import java.util.Map;

/**
 * 默认支持mtcommand协议，支持自定义协议
 */
public class CompositeCommandFactory implements CommandFactory {
    public final Map<String, ArrayList<CommandFactory>> factories;

    public CompositeCommandFactory(@NonNull Map<String, ArrayList<CommandFactory>> factories) {
        this.factories = factories;
    }

    @Override
    public BaseJsCommand create(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri uri, @NonNull JsExecuteListener callback) {
        String scheme = uri.getScheme();
        // A null or empty scheme yields null before any lookup.
        if (TextUtils.isEmpty(scheme)) {
            return null;
        }
        //第一试，使用实际协议创建Command
        BaseJsCommand command = createFrom(fragment, webView, uri, callback, scheme);
        if (command != null) {
            return command;
        }
        //第二试，如果实际协议使用过但是不能创建Command，或者实际协议是mtcommand就放弃
        if ("mtcommand".equals(scheme)) {
            return null;
        }
        //第三试，包含了其他协议，就使用mtcommand再次尝试
        for (Map.Entry<String, ArrayList<CommandFactory>> entry : factories.entrySet()) {
            if (entry.getKey().equals(scheme)) {
                continue;
            }
            BaseJsCommand command1 = createFrom(fragment, webView, uri, callback, "mtcommand");
            if (command1 != null) {
                return command1;
            }
        }
        return null;
    }

    /**
     * 安全地创建Command
     */
    public final BaseJsCommand createFrom(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri uri,
                                          @NonNull JsExecuteListener callback, @NonNull String scheme) {
        // No list for the scheme means null; a factory that throws is treated like one that
        // returned null.
        ArrayList<CommandFactory> commandFactories = factories.get(scheme);
        if (commandFactories != null) {
            for (CommandFactory factory : commandFactories) {
                try {
                    BaseJsCommand command2 = factory.create(fragment, webView, uri, callback);
                    if (command2 != null) {
                        return command2;
                    }
                } catch (Throwable th) {
                }
            }
        }
        return null;
    }
}
