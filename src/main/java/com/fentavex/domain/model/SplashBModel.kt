/*
 * Data class holding a single mutable image URL string.
 */
package com.fentavex.domain.model

data class SplashBModel(
    var imageUrl: String
)
