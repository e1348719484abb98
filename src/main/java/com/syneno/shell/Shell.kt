/*
 * Runs shell commands and collects their exit code, standard output and standard error into a
 * Result. A single command goes straight to Runtime.exec. Several commands are written line by
 * line into one su or sh session that ends with exit. Standard error is read on its own thread
 * while the caller reads standard output, and both finish before waitFor supplies the exit code.
 * Builder joins its parameters into one command string, so Builder.exec always takes the
 * single-command path.
 */
package com.syneno.shell

import com.android.absbase.helper.log.LogHelper
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedList

object Shell {
    private var SU_COMMAND = "su"
    private var SH_COMMAND = "sh"
    private var NEWLINE = "\n"
    private var EXIT_COMMAND = "exit" + NEWLINE
    private val TAG = Shell::class.java.name

    fun exec(command: String, useRoot: Boolean): Result {
        return exec(arrayOf<String?>(command), useRoot)
    }

    fun exec(params: Array<String?>?, useRoot: Boolean): Result {
        val result = Result()
        // On null or empty input no process starts, result stays -1 and only msgError is set.
        if (params == null || params.isEmpty()) {
            result.msgError = "params is null"
            return result
        }
        var process: Process? = null
        var os: DataOutputStream? = null
        var stdOut: BufferedReader? = null
        var stdErr: BufferedReader? = null
        try {
            if (params.size <= 1) {
                // With one entry the string is run directly, without being wrapped in an su or sh
                // session.
                process = Runtime.getRuntime().exec(params[0])
            } else {
                // Several commands are written to one shell session, followed by exit
                process = Runtime.getRuntime().exec(if (useRoot) SU_COMMAND else SH_COMMAND)
                os = DataOutputStream(process!!.outputStream)
                for (command in params) {
                    if (command != null) {
                        os.write(command.toByteArray())
                        os.writeBytes(NEWLINE)
                        os.flush()
                    }
                }
                // Sending exit ends the session, so the shell's output reaches end of stream and
                // the read loops below can finish.
                os.writeBytes(EXIT_COMMAND)
                os.flush()
            }
            val stringBuilder = StringBuilder()
            val errStringBuilder = StringBuilder()
            stdOut = BufferedReader(InputStreamReader(process!!.inputStream))
            stdErr = BufferedReader(InputStreamReader(process.errorStream))
            val errReader = stdErr
            // Draining stderr in parallel stops the process from blocking on a full error pipe
            // while stdout is still being read.
            val errThread = Thread {
                try {
                    var es: String?
                    var errLines = 0
                    while (errReader.readLine().also { es = it } != null) {
                        if (errLines++ > 0) errStringBuilder.append(NEWLINE)
                        errStringBuilder.append(es)
                    }
                } catch (e: IOException) {
                    LogHelper.log(e)
                }
            }
            errThread.start()
            var ss: String?
            var outLines = 0
            while (stdOut.readLine().also { ss = it } != null) {
                // A separator goes only between lines, so output lines "a" and "b" become "a\nb"
                // with no trailing newline.
                if (outLines++ > 0) stringBuilder.append(NEWLINE)
                stringBuilder.append(ss)
            }
            // Joining first ensures errStringBuilder holds the complete error text before it is
            // copied into the result.
            errThread.join()
            result.result = process.waitFor()
            result.msgSuccess = stringBuilder.toString()
            result.msgError = errStringBuilder.toString()
        } catch (e: IOException) {
            LogHelper.log(e)
            // On any exception, result stays -1 and msgError holds the exception message, or
            // "unknown" if it has none.
            result.msgError = e.message ?:"unknown"
        } catch (e: Exception) {
            LogHelper.log(e)
            result.msgError = e.message ?:"unknown"
        } finally {
            try {
                os?.close()
                stdOut?.close()
                stdErr?.close()
            } catch (e: IOException) {
                LogHelper.log(e)
            }
            // The process is destroyed on every path, including after a normal exit.
            process?.destroy()
        }
        return result
    }

    /**
     * The constructor is private, so instances come from create; a non-null initial parameter
     * becomes the first entry in params.
     */
    class Builder private constructor(initialParam: String?) {
        private var initialParam: String? = null
        val params: LinkedList<String> = LinkedList()
        private var useRoot = false
        fun addParam(param: String): Builder {
            params.add(param)
            return this
        }

        fun addParams(param1: String, param2: String): Builder {
            params.add(param1)
            params.add(param2)
            return this
        }

        fun exec(): Result {
            val command = buildCommand()
            return Shell.exec(command, useRoot)
        }

        fun buildCommand(): String {
            // For example, create("ls").addParams("-l", "/") gives "ls -l /", and an empty list
            // gives "".
            val command: String = if (params.size > 1) {
                params.joinToString(" ")
            } else if (params.size == 1) {
                params[0]
            } else {
                ""
            }
            return command
        }

        companion object {
            fun create(param: String?): Builder {
                return Builder(param)
            }
        }

        init {
            if (initialParam != null) {
                this.initialParam = initialParam
                params.add(initialParam)
            }
        }
    }

    /**
     * result keeps the default -1 unless waitFor returns the exit code.
     */
    data class Result(var result: Int = -1, var msgError: String? = null, var msgSuccess: String? = null)
}
