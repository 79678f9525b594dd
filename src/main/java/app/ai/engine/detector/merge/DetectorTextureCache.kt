/*
 * Keeps GL_LUMINANCE textures for detector frames, pooled by TextureCache and tracked in a map
 * with a retained flag. One cycle calls markAllUnused, then uploadFrame or markUsed for each
 * texture still wanted, then recycleUnused. recycleUnused releases textures left unflagged and
 * returns flagged ones to the pool. release empties both the pool and the map.
 */
package app.ai.engine.detector.merge

import android.opengl.GLES20
import app.gl.TextureUploader
import app.gl.pool.cache.TextureCache
import g.p.g.p.t.buffer.state.Texture
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

class DetectorTextureCache {
    private val textureCache: TextureCache = TextureCache(GLES20.GL_LUMINANCE)
    /**
     * ConcurrentHashMap lets recycleUnused remove entries while iterating without
     * ConcurrentModificationException.
     */
    private val entries: MutableMap<Texture, CacheEntry> = ConcurrentHashMap(10)

    class CacheEntry {
        var texture: Texture? = null
        var isRetained: Boolean = true // 是否还在被使用
    }

    fun markAllUnused() {
        for (entry in entries.entries) {
            entry.value.isRetained = false
        }
    }

    /**
     * Marks the entry of a texture already uploaded retained again, so recycleUnused keeps it.
     */
    fun markUsed(textureId: Int) {
        // Linear search by GL id; an id with no entry changes nothing.
        entries.values.find { it.texture?.textureId == textureId }?.isRetained = true
    }

    /**
     * 上传数据
     */
    fun uploadFrame(data: ByteBuffer, width: Int, height: Int, format: Int): Int {
        val texture = acquireTexture(width, height)

        // A new entry starts retained; a texture already tracked is flagged retained again.
        if (!entries.containsKey(texture)) {
            val cacheEntry = CacheEntry()
            cacheEntry.texture = texture
            entries[texture] = cacheEntry
        } else {
            val cacheEntry = entries[texture]
            cacheEntry?.isRetained = true
        }
        TextureUploader.upload(data, texture.textureId, width, height, format)
        // The GL id returned here is what callers later pass to markUsed.
        return texture.textureId
    }

    /**
     * 获取纹理
     */
    fun acquireTexture(width: Int, height: Int): Texture {
        val texture = textureCache.obtainTexture(width, height)

        // Asks the pool again until it gives a texture that is already created.
        return if (!texture.isCreated) {
            acquireTexture(width, height)
        } else {
            texture
        }
    }

    fun release() {
        textureCache.clearPool()
        entries.clear()
    }

    /**
     * Example: after markAllUnused, entries A and B exist and only A is uploaded again. A is then
     * retained and goes back to the pool, while B is released and dropped from the map. A's entry
     * stays, so if the pool hands A out again, uploadFrame finds it.
     */
    fun recycleUnused() {
        for (entry in entries.entries.iterator()) {
            if (!entry.value.isRetained) {
                entry.value.texture?.release()
                entries.remove(entry.key)
            } else {
                textureCache.recycleTexture(entry.value.texture)
            }
        }
    }
}
