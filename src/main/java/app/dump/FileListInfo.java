/*
 * Lists file paths to copy into the quick dump directory; a null array leaves the list empty.
 */
package app.dump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileListInfo extends DumpInfo {
    public final List<String> paths = new ArrayList<>();

    public FileListInfo(){

    }

    public FileListInfo(String name, String[] bs) {
        super(name);
        if(bs != null)
            this.paths.addAll(Arrays.asList(bs));
    }
}
