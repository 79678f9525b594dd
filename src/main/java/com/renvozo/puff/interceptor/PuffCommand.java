package com.renvozo.puff.interceptor;

import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffFileType;
import com.renvozo.puff.PuffOption;

/**
 * A bean that carries no file: it runs the chain only as far as fetching tokens (preloadTokens).
 */
public class PuffCommand extends PuffBean {
    public PuffCommand(String module, String filePath, PuffFileType fileType, PuffOption option) {
        super(module, filePath, fileType, option);
    }
}
