package graph.nodes

import app.detect.DetectConfig
import app.detect.core.MultiDetector
import app.media.camera.kit.core.nodes.listener.callback.ChildNodesProvider
import g.p.g.p.g.r.o.callback.NodeProvider
import g.p.g.p.t.buffer.state.FrameContext
import g.p.g.p.t.buffer.state.FrameInfo2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/**
 * The detector nodes of a camera session are collected by a NodeServer and
 * run on each frame by a MultiDetector, each writing its result under its key.
 */
@RunWith(RobolectricTestRunner::class)
class NodeGraphTest {

    /** A node whose value is computed from the values of its parents. */
    private class SumNode(private val key: String, private val own: Int, private val parents: List<String>) :
        NodeBase() {
        val runs: MutableList<String> = Collections.synchronizedList(ArrayList())

        override fun computeValue(frame: FrameInfo2, cache: Map<String, Any>): Any {
            runs.add(Thread.currentThread().name)
            return own + parents.sumOf { cache[it] as Int }
        }

        override fun getKey() = key
        override fun isEnabled() = true
        override fun getPriority() = 1
        override fun onMessage(property: Any?, context: FrameContext) {}
        override fun onData(data: Any) {}
    }

    private class Group(val child: Node, val provided: Node) : ReceiverNode, ChildNodesProvider, NodeProvider {
        var boundTo: NodeServer? = null
        override fun setServer(server: NodeServer) {
            boundTo = server
        }

        override fun getChildNodes(): List<Node> = listOf(child)
        override fun collectNodes(list: MutableList<Node>) {
            list.add(provided)
        }
    }

    @Test
    fun theServerSortsEachNodeAndTheNodesItBrings() {
        val face = SumNode("face", 1, emptyList())
        val hair = SumNode("hair", 2, emptyList())
        val group = Group(face, hair)
        val builder = NodeServer.Builder()
        builder.nodes.addAll(listOf(group, null, group))
        val server = builder.build(1, "camera")

        // a parent comes first, then its child and the node that it provides; null and repeats drop
        assertEquals(listOf<Node>(group, face, hair), server.nodes)
        assertEquals(listOf<Node>(group), server.receivers)
        assertEquals(listOf<ProcessorNode>(face, hair), server.normalProviders)
        // the nodes are told their server, and the detector nodes are timestamp observers too
        assertTrue(group.boundTo === server && face.server === server)
        assertEquals(listOf(face, hair), server.getObservers(SumNode::class.java))
    }

    @Test
    fun eachNodeRunsOnceItsParentsHaveRunAndWritesUnderItsKey() {
        val face = SumNode("face", 1, emptyList())
        val hair = SumNode("hair", 2, emptyList())
        val merge = SumNode("merge", 10, listOf("face", "hair"))
        face.addChild(merge)
        hair.addChild(merge)
        hair.addChild(merge) // one parent is counted once
        val builder = NodeServer.Builder()
        builder.nodes.addAll(listOf(face, hair, merge))
        val detector = MultiDetector()
        detector.setNodesProvider(builder.build(0, "camera"))

        val result = detector.detect(FrameInfo2())
        val extras = (result.result as MultiDetector.ResultExtras).extras
        // the two roots run in parallel; the merge node runs once, after both
        assertEquals(1, extras["face"])
        assertEquals(2, extras["hair"])
        assertEquals(13, extras["merge"])
        assertEquals(1, merge.runs.size)
        // the flags are the priorities of the nodes, or'ed
        assertEquals(1, detector.flags)

        // the next frame starts again from its parents
        detector.recycleResult(result)
        val next = detector.detect(FrameInfo2())
        assertEquals(13, (next.result as MultiDetector.ResultExtras).extras["merge"])
        assertEquals(2, merge.runs.size)
    }

    @Test
    fun aPausedDetectorRunsNoNodeAndARecycledResultIsEmpty() {
        val face = SumNode("face", 1, emptyList())
        val builder = NodeServer.Builder()
        builder.nodes.add(face)
        val detector = MultiDetector()
        detector.setNodesProvider(builder.build(0, "camera"))

        detector.pause()
        val paused: DetectConfig = detector.detect(FrameInfo2())
        assertTrue((paused.result as MultiDetector.ResultExtras).extras.isEmpty())
        assertTrue(face.runs.isEmpty())

        detector.resume()
        val result = detector.detect(FrameInfo2())
        assertEquals(1, (result.result as MultiDetector.ResultExtras).extras["face"])
        // one node runs on the calling thread
        assertEquals(Thread.currentThread().name, face.runs.single())
        detector.recycleResult(result)
        assertNull((result.result as MultiDetector.ResultExtras).extras["face"])
    }
}
