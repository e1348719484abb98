/*
 * Holds a download's url and target; file path and existence checks join dir and fileName.
 */
package com.syneno.function.download

import java.io.File

class TaskInfo(val url: String, val dir: String, val fileName: String) {
    val filePath: String
        get() = File(dir, fileName).absolutePath

    fun fileExists(): Boolean = File(dir, fileName).exists()
}
