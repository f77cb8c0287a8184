/*
 * Declares an empty response type; it has no fields or methods.
 */
package com.fentavex.domain.model

class OptInStatusResponse
