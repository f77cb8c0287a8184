/*
 * Robolectric shadow that makes every reverse geocode return the shared addresses list a test
 * sets, whatever the coordinates or maxResults.
 */
package com.fentavex

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A geocoder shadow that answers every fix with the addresses a test sets. */
@Implements(Geocoder::class)
class FixedGeocoder {
    companion object {
        var addresses: List<Address> = emptyList()
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = addresses
}
