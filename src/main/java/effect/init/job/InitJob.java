/*
 * Tag source with a fixed label and a public, directly assignable hubTag field.
 */
package effect.init.job;

import camera.init.TagSource;

public class InitJob extends TagSource {

    public String hubTag;

    public InitJob(){

    }

    public String getHubTag() {
        return hubTag;
    }

    @Override
    public String getLabel() {
        return "MTEEInitJob";
    }

}
