/*
 * Receives HMS push callbacks and forwards them into the shared PushHelper pipeline under channel
 * id 6. Each incoming message is logged field by field. It is passed to
 * PushHelper.dispatchPushMessage only when it carries a notification part. New tokens from either
 * onNewToken overload are uploaded through PushHelper.uploadToken. Token errors are recorded in
 * TracePool after the superclass has handled them.
 */
package com.renvozo.library.pushkit;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

import lib.push.kit.PushHelper;
import util.trace.TracePool;

public class HMSPushService extends HmsMessageService {

    private static final String TAG = "HMSPushService";
    /**
     * Channel id this service gives PushHelper for both dispatch and token upload; it matches the
     * literal 6 that PushChannel6 uses for the same push service.
     */
    public static final int CHANNEL_ID = 6;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushHelper.getLogger().info(TAG, "onMessageReceived is called");
        // 判断消息是否为空
        if (message == null) {
            PushHelper.getLogger().warn(TAG, "Received message entity is null!");
            return;
        }

        PushHelper.getLogger().info(TAG, "getCollapseKey: " + message.getCollapseKey() + "\n getData: "
                + message.getData() + "\n getFrom: " + message.getFrom() + "\n getTo: " + message.getTo() + "\n getMessageId: "
                + message.getMessageId() + "\n getOriginalUrgency: " + message.getOriginalUrgency()
                + "\n getUrgency: " + message.getUrgency() + "\n getSendTime: " + message.getSentTime()
                + "\n getMessageType: " + message.getMessageType() + "\n getTtl: " + message.getTtl());

        String msg = message.getData();
        // Messages with only a data payload fall through here; they are logged above but never
        // dispatched.
        if (message.getNotification() != null) {//自定义了数据的通知消息
            // The data string, not the notification text, is passed as the payload, and the whole
            // RemoteMessage goes along as the last argument.
            PushHelper.dispatchPushMessage(this, msg, CHANNEL_ID, false, true, message);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        PushHelper.getLogger().info(TAG, "onMessageSent called, Message id:" + msgId);
    }

    @Override
    public void onNewToken(String token) {
        PushHelper.getLogger().debug(TAG, "received refresh token:" + token);
        // Unlike the Bundle overload below, this overload uploads the token without checking it
        // for empty.
        PushHelper.uploadToken(this, token, CHANNEL_ID);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        PushHelper.getLogger().info(TAG, "onSendError called, message id:" + msgId + ", ErrCode:"
                + ((SendException) exception).getErrorCode() + ", description:" + exception.getMessage());
    }

    @Override
    public void onTokenError(Exception e) {
        // The superclass handler runs first; the trace entry only adds the exception text.
        super.onTokenError(e);

        TracePool.addMessage(e.toString());
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        PushHelper.getLogger().debug(TAG, "have received refresh token " + token);

        // 判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            PushHelper.uploadToken(this, token, CHANNEL_ID);
        }
    }

    @Override
    public void onTokenError(Exception e, Bundle bundle) {
        super.onTokenError(e, bundle);

        TracePool.addMessage(e.toString());
    }

}
