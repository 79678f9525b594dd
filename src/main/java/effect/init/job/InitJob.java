package effect.init.job;

import app.media.camera.core.kit.job.BaseJob;

public class InitJob extends BaseJob {

    public String hubTag;

    public InitJob(){

    }

    public String getHubTag() {
        return hubTag;
    }

    /**
     * Fixed name, the same for every instance.
     */
    @Override
    public String getName() {
        return "MTEEInitJob";
    }

}
