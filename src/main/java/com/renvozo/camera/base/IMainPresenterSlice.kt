/*
 * Marker interface that bounds the main-presenter type a sub-presenter accepts.
 */
package com.renvozo.camera.base

interface IMainPresenterSlice
