/*
 * Turns the callback-based handle of subclasses into a blocking execute. The work is queued on the
 * request's dispatcher executor, and the calling thread waits on a latch until the
 * ResponseCallback stores a Response. A Throwable while queuing, waiting or casting becomes a FAIL
 * response carrying the exception message.
 */
package com.hihonor.gamecenter.fallback.core.handler

import com.hihonor.gamecenter.fallback.core.session.RequestWithSession
import com.hihonor.gamecenter.gamesdk.common.framework.Response
import com.hihonor.gamecenter.gamesdk.common.framework.data.ApiException
import java.util.concurrent.CountDownLatch

abstract class RequestHandler: BaseHandler() {

    /**
     * The count is 1 and is never reset. After the first answer, a later execute on the same
     * instance passes await at once and returns the stored response.
     */
    private val latch = CountDownLatch(1)
    /**
     * Written on the executor thread and read on the thread waiting in execute.
     */
    @Volatile
    private var response: Response? = null

    private fun dispatch(request: RequestWithSession) {
        handle(request, object : ResponseCallback {
            override fun onResponse(response: Response) {
                this@RequestHandler.response = response
                // Storing the response before counting down means execute never reads null after
                // await returns.
                latch.countDown()
            }
        })
    }

    // Runs the handler on the dispatcher's executor and blocks until it answers
    final override fun execute(request: RequestWithSession): Response {
        return try {
            request.dispatcher.executor.execute {
                dispatch(request)
            }
            // This waits with no timeout. An interrupt throws InterruptedException, which the
            // catch below turns into a FAIL response.
            latch.await()
            response as Response
        } catch (e: Throwable) {
            Response(request, ApiException.generateApiException(ApiException.FAIL, e.message.toString()), null)
        }
    }

    interface ResponseCallback {
        fun onResponse(response: Response)
    }

    /**
     * Every path of an implementation has to call onResponse, since execute waits until it does. A
     * second call overwrites response but releases nothing new.
     */
    abstract fun handle(request : RequestWithSession, callback: ResponseCallback)
}
