/*
 * Packs a photo's times, path, album, title and note into one byte record and reads such records
 * back. encode() writes the magic, a 4-byte total length, two 8-byte times, then each string as a
 * 4-byte byte count followed by its bytes run through ByteCipher with randomKey, and ends with the
 * key as a single byte. decode() walks the same layout in the same order, takes the key from the
 * last byte and passes each string back through ByteCipher with it. readFile() loads a file and
 * hands its bytes to decode(), which fills the fields of this instance in place.
 */
package com.syneno.bean

import android.util.Log
import com.syneno.function.gallery.utils.ByteCipher
import com.syneno.function.gallery.utils.ByteConverter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.Random

/**
 * Encodes and decodes photo information.
 */
class PhotoInfoCodec() {
    /**
     * private key,[1,8]
     */
    val randomKey: Int = Random().nextInt(8) + 1  // make in range [1-8]
    /**
     * total length of the encoded data
     */
    var length = 0
        /**
         * Set by encode() to the bytes written and by decode() to the value stored in the record's
         * length field.
         */
        private set
    /**
     * Only decode() sets this, from the record's last byte; encode() uses randomKey instead, so
     * the two can differ on one instance.
     */
    var cipherKey = 0
        private set
    var originalPath = ""
        private set
    /**
     * Set only by the secondary constructor and decode(); outside code sees it only through
     * encode().
     */
    private var album = ""
    var title = ""


    var note = ""

    /**
     * Holds the first 4 bytes of the last decoded input, even when they did not match MAGIC.
     */
    private var header = ""
    private var timestamp: Long = 0
    var modifiedTime: Long = 0
        private set

    /**
     * title and note stay empty until set, and randomKey is still drawn fresh for this instance.
     */
    constructor(timestamp: Long, modifiedTime: Long, originalPath: String, album: String) : this() {

        this.timestamp = timestamp
        this.modifiedTime = modifiedTime
        this.originalPath = originalPath
        this.album = album
    }

    /**
     * Strings become bytes with Kotlin's default UTF-8, so every count is a byte count: "é" counts
     * as 2. On an exception the stack trace is printed and whatever array was built so far is
     * returned.
     */
    fun encode(): ByteArray {
        var dest = ByteArray(0)
        val originalBytes = this.originalPath.toByteArray()
        val albumBytes = this.album.toByteArray()
        val titleBytes = this.title.toByteArray()
        val descBytes = this.note.toByteArray()
        try {
            var pos = 0
            val magic = MAGIC.toByteArray()
            pos += 4 + magic.size

            val lastTime = ByteConverter.longToBytes(timestamp)
            pos += lastTime.size

            val modifiedTime = ByteConverter.longToBytes(this.modifiedTime)
            pos += modifiedTime.size

            // The 17 is four 4-byte string counts plus the trailing key byte. Example: path
            // "/a.jpg" with the other strings empty gives 8 + 8 + 8 + 6 + 17 = 47.
            pos += originalBytes.size + albumBytes.size + titleBytes.size + descBytes.size + 17
            dest = ByteArray(pos)
            var latest = 0
            System.arraycopy(magic, 0, dest, latest, magic.size)
            latest += magic.size

            // The length field holds the full record size including the key byte, which is 47 in
            // the example above.
            val toBytes = ByteConverter.intToBytes(pos)
            System.arraycopy(toBytes, 0, dest, latest, toBytes.size)
            latest += toBytes.size

            System.arraycopy(lastTime, 0, dest, latest, lastTime.size)
            latest += lastTime.size

            System.arraycopy(modifiedTime, 0, dest, latest, modifiedTime.size)
            latest += modifiedTime.size

            val originalPathSize = ByteConverter.intToBytes(originalBytes.size)
            System.arraycopy(originalPathSize, 0, dest, latest, originalPathSize.size)
            latest += originalPathSize.size

            // Each string field runs through the same randomKey, and the count written before it
            // is the plain byte count.
            var encode = ByteCipher.cipher(originalBytes, randomKey)
            System.arraycopy(encode, 0, dest, latest, encode.size)
            latest += encode.size

            val albumSize = ByteConverter.intToBytes(albumBytes.size)
            System.arraycopy(albumSize, 0, dest, latest, albumSize.size)
            latest += albumSize.size


            encode = ByteCipher.cipher(albumBytes, randomKey)
            System.arraycopy(encode, 0, dest, latest, encode.size)
            latest += encode.size

            val titleSize = ByteConverter.intToBytes(titleBytes.size)
            System.arraycopy(titleSize, 0, dest, latest, titleSize.size)
            latest += titleSize.size

            encode = ByteCipher.cipher(titleBytes, randomKey)
            System.arraycopy(encode, 0, dest, latest, encode.size)
            latest += encode.size

            val descSize = ByteConverter.intToBytes(descBytes.size)
            System.arraycopy(descSize, 0, dest, latest, descSize.size)
            latest += descSize.size

            encode = ByteCipher.cipher(descBytes, randomKey)
            System.arraycopy(encode, 0, dest, latest, encode.size)
            latest += encode.size
            // The key goes out as a plain byte, so decode() can read it before undoing the
            // strings. In the 47-byte example it sits at index 46.
            dest[latest] = ByteConverter.intToByte(randomKey)
            // Equals pos when the converters give 4-byte ints and 8-byte longs, the sizes decode()
            // reads.
            length = latest + 1

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return dest
    }

    /**
     * Returns false for empty input, a wrong magic or any exception, such as a too-short array or
     * a negative count. Fields already read before a failure keep their new values.
     */
    fun decode(bytes: ByteArray): Boolean {

        try {
            if (bytes.isNotEmpty()) {
                var pos = 0

                var betyArray = ByteArray(4)  //magic
                System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                pos += betyArray.size
                header = String(betyArray)
                if (header == MAGIC) {

                    betyArray = ByteArray(4) //length
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    // Only kept in length; the reads below are bounded by the per-field counts,
                    // not by this value.
                    length = ByteConverter.bytesToInt(betyArray)


                    betyArray = ByteArray(8)// timestamp
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    timestamp = ByteConverter.bytesToLong(betyArray)

                    betyArray = ByteArray(8)// modifiedTime
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    modifiedTime = ByteConverter.bytesToLong(betyArray)

                    betyArray = ByteArray(4)
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    // A negative count throws here and a count past the array's end throws in the
                    // copy; both are caught below and give false.
                    var originalPathBytes = ByteArray(ByteConverter.bytesToInt(betyArray))
                    System.arraycopy(bytes, pos, originalPathBytes, 0, originalPathBytes.size)

                    pos += originalPathBytes.size

                    betyArray = ByteArray(4)
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    var albumBytes = ByteArray(ByteConverter.bytesToInt(betyArray))
                    System.arraycopy(bytes, pos, albumBytes, 0, albumBytes.size)
                    pos += albumBytes.size


                    betyArray = ByteArray(4)
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    var titleBytes = ByteArray(ByteConverter.bytesToInt(betyArray))
                    System.arraycopy(bytes, pos, titleBytes, 0, titleBytes.size)
                    pos += titleBytes.size


                    betyArray = ByteArray(4)
                    System.arraycopy(bytes, pos, betyArray, 0, betyArray.size)
                    pos += betyArray.size
                    var descBytes = ByteArray(ByteConverter.bytesToInt(betyArray))
                    System.arraycopy(bytes, pos, descBytes, 0, descBytes.size)
                    pos += descBytes.size
                    // The key byte comes right after the note bytes. Each field then goes back
                    // through ByteCipher with this key to recover the text.
                    cipherKey = ByteConverter.byteToInt(bytes[pos])
                    var originalPathByteDecode = ByteCipher.cipher(originalPathBytes, cipherKey)
                    originalPath = String(originalPathByteDecode)
                    var albumByteDecode = ByteCipher.cipher(albumBytes, cipherKey)
                    album = String(albumByteDecode)
                    var titleByteDecode = ByteCipher.cipher(titleBytes, cipherKey)
                    title = String(titleByteDecode)
                    var descDecode = ByteCipher.cipher(descBytes, cipherKey)
                    note = String(descDecode)

                    return true
                } else {
                    Log.e(TAG, "invalid photo")
                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Reads at most 1024 bytes, the largest record, in a single read() call. An empty file gives
     * no bytes, so decode() fails.
     */
    fun readFile(path: String): Boolean {
        // A missing file is logged and gives false without calling decode().
        if (!File(path).exists()) {
            Log.e(TAG, "file is not found : path $path")
            return false
        } else {
            val fileInputStream = FileInputStream(path)
            val byte = ByteArray(1024)
            val len = fileInputStream.read(byte)
            val bos = ByteArrayOutputStream().apply {
                if (len > 0) write(byte, 0, len)
            }
            val info = bos.toByteArray()
            bos.close()
            fileInputStream.close()
            return decode(info)
        }
    }

    companion object {
        private val TAG = PhotoInfoCodec::class.java.name
        /**
         * Four ASCII characters, so the 4-byte string read at the start of decode() can match it.
         */
        private var MAGIC = "-PE-"
    }
}
