/*
 * Caches the video and audio track durations that MediaExtractor reports for a file, holding at
 * most maxCacheSize entries ordered from least to most recently used. getFileInfo looks a name up
 * under the lock. On a miss it reads the file outside the lock, then appends the result and drops
 * the head once the limit is passed. Unreadable files, and files with neither track, give an entry
 * with an empty filename, which isvalid rejects so it is never cached.
 */
package com.ixnevex.cxengine.implement.cache

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log

import kotlin.math.min

object CXMediaInfoCache {
    class MediaInfo(val filename: String, val videoDurationUs: Long = -1, val audioDurationUs: Long = -1) {
        val key = filename.hashCode()
        val isvalid: Boolean
            get() = filename.isNotEmpty()

        fun getDurationUs(): Long {
            // With both tracks the shorter one wins: video 10,000,000 and audio 9,980,000 give
            // 9,980,000; with neither, 0.
            if (videoDurationUs > 0 && audioDurationUs > 0) return min(videoDurationUs, audioDurationUs)
            if (videoDurationUs > 0) return videoDurationUs
            if (audioDurationUs > 0) return audioDurationUs
            return 0
        }
    }

    val cache = ArrayList<MediaInfo>()
    var maxCacheSize = 20
        private set

    private fun extractMediaInfo(name: String): MediaInfo {
        val extractor = MediaExtractor()
        try {
            try {
                extractor.setDataSource(name)
            } catch (e: Exception) {
                Log.e("MediaInfo", e.toString())
                return MediaInfo("")
            }
            var videoDuration = -1L
            var audioDuration = -1L
            for (index in 0 until extractor.trackCount) {
                extractor.getTrackFormat(index).apply {
                    val mime = getString(MediaFormat.KEY_MIME)!!
                    if (mime.startsWith("video/")) {
                        // A later track of the same kind overwrites an earlier one's duration.
                        videoDuration = getLong(MediaFormat.KEY_DURATION)
                    } else if (mime.startsWith("audio/")) {
                        audioDuration = getLong(MediaFormat.KEY_DURATION)
                    }
                }
            }
            if (videoDuration < 0 && audioDuration < 0) return MediaInfo("")
            return MediaInfo(name, videoDuration, audioDuration)
        } finally {
            extractor.release()
        }
    }

    fun getFileInfo(name: String): MediaInfo {
        val key = name.hashCode()
        synchronized(cache) {
            cache.forEachIndexed { index, mediaInfo -> // 每次访问都放入尾部，用于LRU淘汰算法
                if (mediaInfo.key == key) {
                    cache.removeAt(index)
                    cache.add(mediaInfo)
                    return mediaInfo
                }
            }
        }
        // Reading outside the lock keeps a slow file from blocking other lookups.
        val new = extractMediaInfo(name)
        synchronized(cache) {
            if (new.isvalid) {
                cache.add(new)
                if (cache.size > maxCacheSize) cache.removeAt(0)
            }
        }
        return new
    }

    fun flush() {
        synchronized(cache) {
            cache.clear()
        }
    }
}
