package app.face

import app.util.log.Logger
import graph.nodes.m_2
import app.render.mtee.b
import effect.params.e_2
import app.touch.d

/**
 * Only logs on bind and on material load; the controller, selected item and list are never read.
 */
class MaterialChangedObserver : d {
    private val tag: String = "MTEEMaterialChangedObserver"

    override fun F0(server: m_2?) {
        Logger.d(tag, ">>> bindServer <<<")
    }

    override fun B(
        mteeController: b,
        selectedItem: e_2?,
        list: List<e_2>?
    ) {
        Logger.d(tag, ">>> onEEMaterialLoad <<<")
    }
}
