package com.renvozo.camera.base

import mvp.contract.MvpView
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The camera screen's presenters find each other through the main presenter: a
 * sub-presenter is looked up by its class, or else by a type it implements, and both sides forget
 * each other when their view goes.
 */
class CameraPresentersTest {

    interface Slice : IMainPresenterSlice
    interface Capture

    class Main : BaseMainPresenter<MvpView>(), Slice
    open class Sub : BaseSubPresenter<MvpView, Slice>()
    class CaptureSub : Sub(), Capture

    @Test
    fun subPresentersAreFoundByClassOrByType() {
        val main = Main()
        val view = object : MvpView {}
        main.attachView(view)
        val sub = Sub()
        val capture = CaptureSub()
        main.attachSubPresenter(sub)
        main.attachSubPresenter(capture)
        sub.attachMainPresenter(main)

        assertSame(sub, main.getSubPresenter<Sub>(Sub::class.java))
        assertSame(capture, main.getSubPresenter<Capture>(Capture::class.java))
        assertSame(main, sub.mainPresenter)
        assertTrue(main.isViewAttach)

        main.detachView()
        sub.detachView()
        assertNull(main.getSubPresenter<Sub>(Sub::class.java))
        assertNull(sub.mainPresenter)
        assertNull(main.view)
    }
}
