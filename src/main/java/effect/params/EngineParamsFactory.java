/*
 * Builds default engine params and chooses the face mode by scene.
 */
package effect.params;

public class EngineParamsFactory {
    public static EngineParams forScene(String scene){
        EngineParams params = new EngineParams();
        // "image" sets face mode 2 and any other scene gives 6, while a null scene throws
        // NullPointerException from the string switch.
        switch (scene){
            case "image":
                params.setFaceMode(2);
                break;
            case "camera":
            case "ar_core":
            default:
                params.setFaceMode(6);
        }
        return params;
    }
}
