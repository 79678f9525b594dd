package media.input.image.detect;

/**
 * Detection info attached to an image input (a hub resource under "detect_info"; the image hub hands
 * it to an input that carries none).
 */
public class DetectInfo {
}
