/*
 * EventDatabase variant over "teemoTest.db" with its own singleton and log tag; when TeemoContext
 * reports ready, the context is wrapped in PathDatabaseContext so the file is placed on external
 * storage.
 */
package teemo.database;

import android.content.Context;

import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;

public class TestEventDatabase extends EventDatabase{

    public static TestEventDatabase instance2;

    public TestEventDatabase(Context context, String dbName) {
        super(wrapContext(context),dbName);
    }

    /**
     * Hides rather than overrides the base getInstance, so EventDatabase.getInstance keeps
     * returning the "teemo.db" object.
     */
    public synchronized static EventDatabase getInstance(Context context) {
        if (instance2 == null) {
            instance2 = new TestEventDatabase(context, "teemoTest.db");
        }
        return instance2;
    }

    public static Context wrapContext(Context context){
        if(context == null){
            return null;
        }
        boolean healthy = TeemoContext.isReady();
        if(healthy){
            TeemoLogger.debug(TAG,"new CustomPathDataBaseContext");
            return new PathDatabaseContext(context);
        }
        return context;
    }

    @Override
    public String getTag() {
        return "EventDatabaseTestHelper";
    }
}
