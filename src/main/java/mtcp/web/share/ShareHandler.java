/*
 * Contract for sharing content of a given type with the supplied parameters, optionally reporting
 * to a listener.
 */
package mtcp.web.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.mtcpweb.share.ShareParams;

public interface ShareHandler {

    void share(int shareType, @NonNull ShareParams shareParams, @Nullable ShareListener listener);

}
