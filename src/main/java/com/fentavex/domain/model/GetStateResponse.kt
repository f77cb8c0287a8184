/*
 * Declares an empty response type without fields or methods.
 */
package com.fentavex.domain.model

class GetStateResponse
