/*
 * Sends camera-screen click events to Teemo, each built from a name-to-value map turned into event
 * params, and logs each sent event; any exception is printed and swallowed, so reporting does not
 * throw to the caller.
 */
package app.prefs

import analytics.core.Teemo
import analytics.model.activity.EventRecord
import java.util.LinkedHashMap

object CameraEventReporter {

    /**
     * [相机首页]-[点击相册]事件
     */
    fun reportAlbumClick() {
        try {
            val paramMap = LinkedHashMap<String, Any>().toEventParams()
            Teemo.trackEventSimple("camera_album_click", *paramMap)
            Logger.log("StaticUtil", ">>> camera_album_click <<<")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * [相机首页]-[点击拍照]事件
     */
    fun reportPhotographClick(cameraModel: Int) {
        try {
            val paramMap = LinkedHashMap<String, Any>()
            paramMap.put("camera_model", cameraModel.toInt())
            val eventParamsArray = paramMap.toEventParams()
            Teemo.trackEventSimple("camera_photograph_click", *eventParamsArray)
            Logger.log("StaticUtil", ">>> camera_photograph_click camera_model= $cameraModel <<<")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the map's iteration order, which for a LinkedHashMap is insertion order, and turns
     * every value into its toString text; an empty map gives an empty array, as in the album
     * click.
     */
    fun Map<String, Any>.toEventParams(): Array<EventRecord.EventParam> {
        val eventParamList = ArrayList<EventRecord.EventParam>(this.size)
        this.forEach {
            eventParamList.add(EventRecord.EventParam(it.key, it.value.toString()))
        }
        return eventParamList.toTypedArray()
    }


}
