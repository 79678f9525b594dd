package com.renvozo.puff.meitu.chunkcompse;

import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffFileType;
import com.renvozo.puff.PuffOption;

import app.upload.prepare.chunk.ComposeRequest;

/**
 * An upload whose chunks are already on the server: it carries the compose request that asks the
 * server to join them into the file.
 */
public class ChunkComposePuffBean extends PuffBean {

    private final ComposeRequest composeRequest;

    public ChunkComposePuffBean(String module, String filePath, PuffFileType fileType, PuffOption option,
                                ComposeRequest composeRequest) {
        super(module, filePath, fileType, option);
        this.composeRequest = composeRequest;
    }

    public ComposeRequest getComposeRequest() {
        return composeRequest;
    }
}
