/*
 * Pairs a blur sigma with an optional downsampling factor that may be null.
 */
package com.ixnevex.cxengine.implement.filters.inner

data class blursizing(
    val sigma: Double,
    val downsamplingFactor: Double?,
    )
