/*
 * Drives RendererManager.render with recording stages and a pool that hands out one fixed spare
 * framebuffer, then checks each stage's arguments, the buffer returned and what was recycled. A
 * stage reports drawing by returning its output texture and passing through by returning its input
 * texture. The tests expect the manager to swap the two buffers only after a drawing.
 */
package render.consumer

import app.gl.pool.cache.FboCache
import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector
import g.p.g.p.t.buffer.state.FrameContext
import g.p.g.p.t.buffer.state.Framebuffer
import g.p.g.p.t.buffer.state.Texture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import render.engine.Frame

/**
 * Rendering frames off screen: the effect stages of a frame draw in turn between the
 * frame's buffer and one spare of the same size; the buffer holding the last drawing comes back
 * and the other one goes back to the pool.
 */
@RunWith(RobolectricTestRunner::class)
class RendererManagerTest {

    /**
     * Both buffers get 64×32 textures, so every recorded call ends with 64, 32.
     */
    private fun fbo(id: Int, texture: Int) = Framebuffer(id).apply { this.texture = Texture(texture, 64, 32, 0) }

    /**
     * obtain ignores the requested size and always gives the one spare; recycle records buffers so
     * the test can see which came back.
     */
    private class Pool(val spare: Framebuffer) : FboCache {
        val recycled = mutableListOf<Framebuffer>()
        override fun recycle(mFbo: Framebuffer) { recycled.add(mFbo) }
        override fun obtain(width: Int, height: Int) = spare
        override fun clear() {}
    }

    /** Records its calls; draws into the output buffer, or passes its input through. */
    private class Stage(val label: String, val draws: Boolean, val enabled: Boolean = true) : RendererManager.RenderStage {
        val calls = mutableListOf<List<Int>>()
        /**
         * Arguments are recorded in this order: input buffer, output buffer, input texture, output
         * texture, width, height.
         */
        override fun process(inputFB: Int, outputFB: Int, inTexture: Int, outTexture: Int, width: Int, height: Int): Int {
            calls.add(listOf(inputFB, outputFB, inTexture, outTexture, width, height))
            return if (draws) outTexture else inTexture
        }
        override fun getName() = label
        override fun isEnabled() = enabled
        override fun getLogTag() = label
    }

    private fun frame() = FrameContext().apply { timing = TimeConsumingCollector() }

    @Test
    fun stagesPingPongBetweenTheFrameBufferAndOneSpare() {
        val input = fbo(1, 11)
        val pool = Pool(fbo(2, 12))
        val beauty = Stage("beauty", draws = true)
        val passThrough = Stage("sticker", draws = false)
        val off = Stage("off", draws = true, enabled = false)
        val filter = Stage("filter", draws = true)
        val finished = mutableListOf<Int>()
        val manager = RendererManager(0)
        manager.addListener(object : RendererManager.RenderListener {
            override fun onRenderFinished(context: Frame?, finalTextureId: Int, width: Int, height: Int) {
                finished.add(finalTextureId)
            }
            override fun onStageStart(context: Frame?, index: Int, stage: RendererManager.RenderStage?, inTexture: Int, width: Int, height: Int) {}
        })
        // Trace: beauty draws 1→2, so the spare holds the picture; sticker passes through with 2
        // as its input; off is skipped; filter draws 2→1, so the final picture sits on texture 11
        // in the frame's own buffer and spare 12 is recycled.
        manager.setStages(beauty, passThrough, off, filter)

        val result = manager.render(frame(), input, pool)

        assertEquals(listOf(listOf(1, 2, 11, 12, 64, 32)), beauty.calls)
        // After the beauty stage drew into the spare, the spare is the input of the next stage.
        assertEquals(listOf(listOf(2, 1, 12, 11, 64, 32)), passThrough.calls)
        assertEquals(0, off.calls.size)
        assertEquals(listOf(listOf(2, 1, 12, 11, 64, 32)), filter.calls)
        assertSame(input, result)
        assertEquals(listOf(12), pool.recycled.map { it.textureId })
        // The listener hears final texture 11, the frame's own texture.
        assertEquals(listOf(11), finished)
    }

    @Test
    fun aStageAnsweringAnUnknownTextureLeavesTheBuffersAsTheyWere() {
        val input = fbo(1, 11)
        val pool = Pool(fbo(2, 12))
        val broken = object : RendererManager.RenderStage {
            // 99 matches neither texture 11 nor texture 12.
            override fun process(inputFB: Int, outputFB: Int, inTexture: Int, outTexture: Int, width: Int, height: Int) = 99
            override fun getName() = "broken"
            override fun isEnabled() = true
            override fun getLogTag() = "broken"
        }
        val next = Stage("next", draws = false)
        val manager = RendererManager(0)
        manager.setStages(broken, next)

        val result = manager.render(frame(), input, pool)

        // next still reads from buffer 1 and writes to buffer 2, so the unknown answer was treated
        // as no drawing.
        assertEquals(listOf(listOf(1, 2, 11, 12, 64, 32)), next.calls)
        assertSame(input, result)
        assertEquals(listOf(12), pool.recycled.map { it.textureId })
    }

    @Test
    fun withoutStagesTheFrameBufferComesBackAndTheSpareIsReturned() {
        val input = fbo(1, 11)
        val pool = Pool(fbo(2, 12))

        // Even with no stages, spare 12 ends up back in the pool.
        assertSame(input, RendererManager(0).render(frame(), input, pool))
        assertEquals(listOf(12), pool.recycled.map { it.textureId })
    }
}
