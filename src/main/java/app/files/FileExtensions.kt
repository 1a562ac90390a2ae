/*
 * Returns a File's text after its last dot, so "a.tar.gz" gives "gz"; without a dot it gives "".
 */
package app.files

import java.io.File

abstract class FileExtensions: BaseFile() {

    companion object {
        @JvmStatic
        fun File.getFileExtension(): String {

            val fileName = this.name
            return fileName.substringAfterLast('.', "")

        }
    }
}
