/*
 * Records an aspect-ratio switch as a "switch_ratio" statistics event. The resolution callback
 * stores the old and new ratio options as text, and updateSizeChanged merges two size flags into
 * one. finish ends the event through the base class under "switch_ratio_sdk". When the payload is
 * built, the base fields are written first, then the size flag and the two ratio strings.
 */
package app.camera.event;

import app.camera.diagnostics.api.ResolutionReporter;
import camera.params.AspectRatioOption;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchRatioEvent extends StatisticsEvent implements ResolutionReporter {
    public boolean sizeChanged;

    //切换比例的相关信息
    public String changeFrom;
    public String changeAfter;

    public SwitchRatioEvent(EventCache eventCache, StatisticsEvent.EventCallback callback) {
        super("switch_ratio", eventCache, callback);
    }


    public void updateSizeChanged(boolean sizeChanged, boolean sizeChangedToFinal) {
        // The flag is true when either the size or the final size changed.
        this.sizeChanged = sizeChanged || sizeChangedToFinal;
    }

    @Override
    public void reportResolutionChange(AspectRatioOption toRatioOption, AspectRatioOption fromRatioOption) {
        // String.valueOf turns a null option into the text "null" instead of throwing.
        this.changeFrom = String.valueOf(fromRatioOption);
        this.changeAfter = String.valueOf(toRatioOption);
    }

    @Override
    public boolean finish() {
        return super.endEvent(0, "switch_ratio_sdk");
    }

    @Override
    public boolean fillExtraData(JSONObject eventObj, JSONObject eventParams, JSONObject extraData) throws JSONException {
        super.fillExtraData(eventObj, eventParams, extraData);

        eventObj.put("switch_ratio_change_size", sizeChanged);

        extraData.put("change_from", changeFrom);
        extraData.put("change_after", changeAfter);
        return true;
    }
}
