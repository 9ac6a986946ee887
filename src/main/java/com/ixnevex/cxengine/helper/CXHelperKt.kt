/*
 * Helpers for timing a block, for scoped bind/unbind and release around an action, for running
 * work on an Android Handler either blocking or not, and for clamping. The context overloads bind
 * in argument order and unbind in reverse order, and they skip null arguments.
 */
@file:JvmName("CXHelperKt")

package com.ixnevex.cxengine.helper

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.ixnevex.cxengine.implement.filters.ns2s
import com.ixnevex.cxengine.implement.render.CXRenderUtil

/**
 * Logs the elapsed time at verbose level under key. If action throws, nothing is logged.
 */
fun perf_context(key: String = "perf", value: String = "", action:()->Unit) {
    val begin_ns = SystemClock.elapsedRealtimeNanos()

    action()

    val dur = SystemClock.elapsedRealtimeNanos() - begin_ns
    Log.v(key, "time=${ns2s(dur)}, $value")
}

/**
 * A null bindAble skips both calls. An exception from action propagates without unbind running.
 */
fun <T : CXBindAble> context(bindAble: T?, action: ()->Unit) {
    bindAble?.bind()
    action()
    bindAble?.unbind()
}

/**
 * release runs only after action returns normally.
 */
fun <T : CXReleaseAble> context(releaseAble: T, action: (T)->Unit) {
    action(releaseAble)
    releaseAble.release()
}

/**
 * Unbinds in reverse of the bind order, so the last bound is the first unbound, as in a stack.
 */
fun context(bindAble: CXBindAble?, bindAble1: CXBindAble?=null, bindAble2: CXBindAble?=null, bindAble3: CXBindAble?=null,
                  bindAble4: CXBindAble?=null, action: ()->Unit) {
    bindAble?.bind()
    bindAble1?.bind()
    bindAble2?.bind()
    bindAble3?.bind()
    bindAble4?.bind()
    action()
    bindAble4?.unbind()
    bindAble3?.unbind()
    bindAble2?.unbind()
    bindAble1?.unbind()
    bindAble?.unbind()
}

fun context(bindAble: CXBindAble?, bindAble1: CXBindAble?, action: ()->Unit) {
    bindAble?.bind()
    bindAble1?.bind()
    action()
    bindAble1?.unbind()
    bindAble?.unbind()
}

/**
 * Runs directly when the caller is already on the handler's looper. Otherwise it hands the work to
 * CXRenderUtil.SyncRunnable.postAndWait with 0L.
 */
fun sync(handler: Handler, runnable: Runnable) {
    if(Looper.myLooper() == handler.looper) {
        runnable.run()
    } else {
        CXRenderUtil.SyncRunnable(runnable).postAndWait(handler, 0L)
    }
}

fun sync(handler: Handler, run: ()->Unit) {
    if(Looper.myLooper() == handler.looper) {
        run.invoke()
    } else {
        CXRenderUtil.SyncRunnable(object :Runnable {
            override fun run() {
                run.invoke()
            }
        }).postAndWait(handler, 0L)
    }
}

/**
 * Queues the work and returns at once; the Boolean result of post is discarded.
 */
fun async(handler: Handler, runnable: Runnable) {
    handler.post(object :Runnable {
        override fun run() {
            runnable.run()
        }
    })
}

fun async(handler: Handler, run:()->Unit) {
    handler.post(object :Runnable {
        override fun run() {
            run.invoke()
        }
    })
}

/**
 * Checks vMax first: clamp(15,0,10) gives 10, and clamp(-3,0,10) gives 0.
 */
fun <T: Comparable<T>> clamp(v:T, vMin:T, vMax:T) :T {
    return if(v > vMax) {
        vMax
    } else if(v < vMin) {
        vMin
    } else {
        v
    }
}

/**
 * Runs block on the receiver and always returns null, so x = x?.toNull { it.release() } releases x
 * and clears it in one step.
 */
inline infix fun <T> T.toNull(block:(T)->Unit) : T? {
    block(this)
    return null
}
