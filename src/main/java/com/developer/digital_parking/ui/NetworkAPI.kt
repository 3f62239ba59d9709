package com.developer.digital_parking.ui

import com.developer.digital_parking.transaction.RestAdapter
import com.developer.digital_parking.transaction.RestServiceKt

/**
 * Vehicle IN for coroutine callers, through RestServiceKt's suspend methods.
 */
object NetworkAPI {
    /** Created on each use, so it follows the current base URL. */
    val adapter: RestServiceKt
        get() = RestAdapter.getAdapterKt()
}
