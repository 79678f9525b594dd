package ai.util

import app.camera.util2.HandlerThreadHelper

/**
 * The thread name is the suffix with a fixed prefix, e.g. "face" gives "CameraSDK-ai-face".
 */
class AiHandlerThread(nameSuffix: String) : HandlerThreadHelper("CameraSDK-ai-$nameSuffix")
