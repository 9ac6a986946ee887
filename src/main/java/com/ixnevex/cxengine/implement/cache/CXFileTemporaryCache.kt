/*
 * Pools CXFile objects in per-name lists, with one shared instance each for video and audio;
 * putFile appends a file, and flush closes and empties every list but keeps its name.
 */
package com.ixnevex.cxengine.implement.cache

import com.ixnevex.cxengine.implement.CXFile

class CXFileTemporaryCache {
    companion object {
        val video = CXFileTemporaryCache()
        val audio = CXFileTemporaryCache()
    }

    val cache = hashMapOf<String, ArrayList<CXFile>>()

    fun getFile(name: String): CXFile? {
        val list = cache[name]
        list?.let {
            // Takes from the head, so a name hands files back oldest first; unknown or emptied
            // names give null.
            if (it.size > 0) return it.removeAt(0)
            return null
        } ?: return null
    }

    fun putFile(name: String, file: CXFile) {
        cache[name]?.apply {
            this.add(file)
        } ?: run {
            val list = ArrayList<CXFile>()
            list.add(file)
            cache[name] = list
        }
    }

    fun flush() {
        cache.forEach { (_, files) ->
            files.forEach {
                it.close()
            }
            files.clear()
        }
    }
}
