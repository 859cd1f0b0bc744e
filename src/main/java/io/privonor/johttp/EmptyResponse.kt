package io.privonor.johttp

import com.squareup.moshi.JsonClass

/** The answer of a call whose body carries nothing; Moshi reads it with EmptyResponseJsonAdapter. */
@JsonClass(generateAdapter = true)
class EmptyResponse
