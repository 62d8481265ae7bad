package com.sybelix.kldao.network

import org.json.JSONObject

/**
 * Answer of RequestManager.requestPostByAsynWithForm1. Both methods are called on the main thread.
 */
abstract class RequestClientBack {

    /**
     * The whole reply body as JSON. Only replies whose "code" is "0" (or that carry no code) land
     * here, so callers can read "data" straight away.
     */
    abstract fun onResponse(response: JSONObject?)

    /**
     * The server's msg (or message) for a refused request, or a short text for a network or parse
     * error.
     */
    abstract fun onFail(msg: String?)
}
