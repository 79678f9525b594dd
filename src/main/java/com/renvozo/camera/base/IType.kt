/*
 * Declares a mutable Int type property for implementers to expose.
 */
package com.renvozo.camera.base

interface IType {
    var type: Int
}
