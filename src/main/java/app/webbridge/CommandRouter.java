/*
 * Keeps a process-wide registry that maps a command type string to a list of command factories.
 * The first call to getCommandExecutor builds one CompositeCommandFactory over that registry and
 * caches it, after filling the reserved type "mtcommand" with three built-in factories.
 * registerCommand and unregisterCommand change the same static map the composite was built from. A
 * replaceable ShareHandlerProvider is also held here, and createShareHandler delegates to it.
 */
package app.webbridge;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.jsbridge.dispatch.ActionCommandFactory;
import app.jsbridge.dispatch.CommandFactory;
import app.jsbridge.dispatch.CompositeCommandFactory;
import app.jsbridge.dispatch.DefaultCommandFactory;
import app.jsbridge.dispatch.HostCommandFactory;

import com.renvozo.mtcpweb.share.ShareParams;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtcp.web.share.ShareHandler;
import mtcp.web.share.ShareHandlerProvider;
import mtcp.web.share.ShareListener;

public class CommandRouter {

    /**
     * Keys are command types. Each value list keeps insertion order and can hold the same factory
     * more than once.
     */
    public static final Map<String, ArrayList<CommandFactory>> commandRegistry = new ConcurrentHashMap<>();
    public static CompositeCommandFactory commandExecutor;
    public static ShareHandlerProvider shareFactory = new ShareHandlerProvider() {
        @Override
        public ShareHandler getShareHandler(@NonNull Fragment fragment) {
            return new ShareHandler() {
                @Override
                public void share(int shareType, @NonNull ShareParams params, @Nullable ShareListener listener) {

                }
            };
        }
    };

    public static CommandFactory getCommandExecutor() {
        // Only the first call fills "mtcommand" and creates the composite; every later call
        // returns the cached instance.
        if (commandExecutor == null) {
            ArrayList<CommandFactory> validator = new ArrayList<>();
            validator.add(new HostCommandFactory());
            validator.add(new DefaultCommandFactory());
            validator.add(new ActionCommandFactory());

            commandRegistry.put("mtcommand", validator);
            commandExecutor = new CompositeCommandFactory(commandRegistry);
        }
        return commandExecutor;
    }

    public static ShareHandler createShareHandler(@NonNull Fragment fragment) {
        return shareFactory.getShareHandler(fragment);
    }

    public static void registerCommand(String type, CommandFactory factory) {
        // The reserved type "mtcommand" is refused, so callers cannot add to the built-in list. An
        // empty type or a null factory is ignored without any signal.
        if (TextUtils.isEmpty(type) || type.equals("mtcommand") || factory == null) {
            return;
        }
        ArrayList<CommandFactory> list = commandRegistry.get(type);
        // The first registration for a type creates its list. A type whose factories have all been
        // removed keeps an empty list in the map.
        if (list == null) {
            list = new ArrayList<>();
            commandRegistry.put(type, list);
        }
        list.add(factory);
    }

    public static void unregisterCommand(String type, CommandFactory factory) {
        if (!TextUtils.isEmpty(type) && factory != null) {
            ArrayList<CommandFactory> list = commandRegistry.get(type);
            if (list != null) {
                // ArrayList.remove drops only the first matching entry, so a factory registered
                // twice needs two calls to remove it.
                list.remove(factory);
            }
        }
    }

}
