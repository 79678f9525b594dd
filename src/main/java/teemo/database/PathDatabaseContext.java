/*
 * Redirects database files to external storage. getDatabasePath returns a file in a "Teemo" folder
 * beside the app's external files directory, creating the folder and an empty file as needed. It
 * returns null when storage isn't mounted or the file can't be created.
 */
package teemo.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import analytics.reporting.TeemoLogger;

import java.io.File;
import java.io.IOException;

public class PathDatabaseContext extends ContextWrapper {

    public PathDatabaseContext(Context base){
        super(base);
    }

    @Override
    public File getDatabasePath(String name){
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            TeemoLogger.error("CustomPathDataBaseContext","SD卡不存在，请加载SD卡");
            return null;
        }
        File externalStorageDirectory = getExternalFilesDir("");
        // Taking the parent puts Teemo/ beside files/ rather than inside it.
        File productFile = externalStorageDirectory.getParentFile();
        File dbPath = new File(productFile,"Teemo");
        TeemoLogger.debug("CustomPathDataBaseContext", "dbPath: " + dbPath);
        if(!dbPath.exists()){
            dbPath.mkdirs();
        }
        File dbFile = new File(dbPath, name);
        boolean isFileCreateSuc = false;
        if (!dbFile.exists()) {
            try {
                isFileCreateSuc = dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuc = true;
        }
        // An existing file counts as success; only a failed create gives null.
        if(isFileCreateSuc) return dbFile;
        else return null;
    }
}
