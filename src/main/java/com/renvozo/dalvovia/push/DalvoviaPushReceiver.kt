/*
 * Receives callbacks from the MeituPush SDK and turns pushes into ways of opening MainActivity
 * with the extras "push" = true and the push's uri. onPush posts a local notification whose tap
 * opens MainActivity later. onClickedPush opens MainActivity right away. Both call
 * MeituPush.requestMsgClick before their null check, so that report is made even when context or
 * pushInfo is null. Token callbacks are only logged.
 */
package com.renvozo.dalvovia.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import app.system.log.AppLogger
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.ui.main.MainActivity
import com.renvozo.pushkit.sdk.MeituPush
import com.renvozo.pushkit.sdk.MeituPushReceiver
import com.renvozo.pushkit.sdk.info.PushChannel
import com.renvozo.pushkit.sdk.info.PushInfo

class DalvoviaPushReceiver : MeituPushReceiver() {

    companion object {
        /**
         * Shared by all receiver instances and assigned in onPush before its first use. Reading it
         * before any onPush has run throws, because it is lateinit.
         */
        lateinit var notificationManager : NotificationManager
    }

    private lateinit var mBuilder: NotificationCompat.Builder
    /**
     * Goes up by one after each posted notification, so this instance posts ids 0, 1, 2 and so on,
     * and its notifications do not replace each other. A new instance starts again at 0, and a
     * notify with an id that is still showing replaces that notification.
     */
    private var notificationId: Int = 0

    override fun onClickedPush(context: Context?, pushInfo: PushInfo?, pushChannel: PushChannel?) {
        AppLogger.log(
            "DalvoviaPushReceiver",
            "onClickedPush context: $context pushInfo: $pushInfo pushChannel: $pushChannel"
        )
        MeituPush.requestMsgClick(pushInfo, pushChannel)
        if (context == null || pushInfo == null) {
            return
        }
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // an activity. CLEAR_TOP removes activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("push", true)
        intent.putExtra("uri", pushInfo.uri)
        // A failed start is caught and printed, so the SDK callback returns normally.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }
    override fun onPush(context: Context?, pushInfo: PushInfo?, pushChannel: PushChannel?) {
        AppLogger.log(
            "DalvoviaPushReceiver",
            "onPush pushInfo: $pushInfo pushChannel: $pushChannel pushChannel: $pushChannel"
        )
        MeituPush.requestMsgClick(pushInfo, pushChannel)

        if (context == null || pushInfo == null) {
            return
        }
        // Fetched again on every push and stored in the shared companion field before notify uses
        // it.
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("push", true)
        intent.putExtra("uri", pushInfo.uri)

        // The notification id as request code gives each notification its own PendingIntent, so a
        // tap opens that push's uri; FLAG_UPDATE_CURRENT replaces extras only under the same id.
        val pendingIntent =
            PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // 创建通知构造器
        mBuilder = NotificationCompat.Builder(context, pushInfo.channelId)
            .setContentTitle(pushInfo?.popInfo?.title)
            .setContentText(pushInfo?.popInfo?.desc)
            .setSmallIcon(R.drawable.push)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.push))
            .setDefaults(NotificationCompat.DEFAULT_SOUND)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // The builder takes pushInfo.channelId, and its title and text come from popInfo and may
        // be null. setAutoCancel removes the notification when it is tapped.
        notificationManager.notify(notificationId, mBuilder.build())
        notificationId++

        AppLogger.log("DalvoviaPushReceiver", "onPush: push success")
    }

    /**
     * Only logs the token; nothing is stored or sent.
     */
    override fun onReceiveToken(context: Context?, token: String?, pushChannel: PushChannel?) {
        AppLogger.log(
            "DalvoviaPushReceiver",
            "onReceiveToken: context: $context token: $token channel: $pushChannel"
        )
    }
}
