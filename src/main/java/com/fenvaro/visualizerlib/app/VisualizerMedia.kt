/*
 * Holds a readiness flag on one lazily created shared instance; markReady sets it.
 */
package com.fenvaro.visualizerlib.app

class VisualizerMedia {

    var ready: Boolean = false
        private set

    fun markReady() {
        ready = true
    }

    companion object {
        val INSTANCE: VisualizerMedia by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VisualizerMedia()
        }
    }
}
