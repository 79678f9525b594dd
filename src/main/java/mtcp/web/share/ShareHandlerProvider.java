/*
 * Supplies the ShareHandler to use for a given Fragment.
 */
package mtcp.web.share;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface ShareHandlerProvider {

    ShareHandler getShareHandler(@NonNull Fragment fragment);

}
