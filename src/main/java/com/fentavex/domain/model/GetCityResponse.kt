/*
 * Declares an empty response type with no fields or methods.
 */
package com.fentavex.domain.model

class GetCityResponse
