/*
 * Uploader that can also be handed the PuffBean through prepareBean.
 */
package puff.upload.core.engine.uploader;

import com.renvozo.puff.PuffBean;

public interface ConfigurableUploader extends Uploader {

    void prepareBean(PuffBean bean);

}
