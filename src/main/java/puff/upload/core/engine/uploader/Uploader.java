package puff.upload.core.engine.uploader;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffConfig;

import okhttp3.OkHttpClient;

import puff.upload.UploadCall;

/**
 * The shown implementations set up their clients in init, so upload depends on init having run
 * first.
 */
public interface Uploader {

    /**
     * 初始化 uploader
     *
     * @param server server 配置
     * @param conf   puff 配置
     * @throws Exception 初始化失败
     */
    void init(final Puff.PuffServer server, final PuffConfig conf, @Nullable UploadCallback callback) throws Exception;

    /**
     * 实际执行上传的方法
     *
     * @param call 包含上传所需的所有参数
     * @return 上传的结果
     * @throws Exception 上传失败
     */
    Puff.PuffResponse upload(UploadCall call) throws Exception;


    /**
     * Receives the uploader and the client created during init. DefaultUploader calls it only when
     * its client is a DefaultFormClient.
     */
    interface UploadCallback {
        void onInitialized(Uploader uploader, OkHttpClient client);
    }

}
