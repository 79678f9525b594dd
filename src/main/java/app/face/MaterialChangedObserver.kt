/*
 * Item-selection node that only writes debug lines: one when a server is bound and one on each
 * selection. The controller, selected item and list passed in are not acted on.
 */
package app.face

import app.util.log.Logger
import graph.nodes.NodeServer
import app.render.mtee.Controller
import effect.params.MaterialConfig
import app.touch.ItemSelectionListener

class MaterialChangedObserver : ItemSelectionListener {
    private val tag: String = "MTEEMaterialChangedObserver"

    override fun setServer(server: NodeServer?) {
        Logger.d(tag, ">>> bindServer <<<")
    }

    override fun onItemSelected(
        mteeController: Controller,
        selectedItem: MaterialConfig?,
        list: List<MaterialConfig>?
    ) {
        Logger.d(tag, ">>> onEEMaterialLoad <<<")
    }
}
