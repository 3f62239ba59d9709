/*
 * Sends print jobs to a Bluetooth printer on a background IO coroutine, with a companion-level
 * mutex so that jobs from every instance run one at a time. printPages pulls each page's bytes
 * from a PageSource, checks the connection before each page, and reports success on the main
 * thread through Completion. print writes setup and style commands, then hands each TextData or
 * ImageData item in order to private helpers that catch their own exceptions.
 */
package com.developer.digital_parking.aemprinter

import com.hoin.btsdk.BluetoothService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class PrintUtil(val mBluetoothService: BluetoothService?) {
    companion object {
        /**
         * Shared by all instances, so two PrintUtil objects cannot interleave their writes.
         */
        private val printLock = Mutex()
    }

    /**
     * Renders and sends multiple full pages (e.g. bitmap commands) under a single lock,
     * respecting printer connection state.
     */
    fun printPages(
        source: PageSource,
        completion: Completion
    ): Job = CoroutineScope(Dispatchers.IO).launch {
        var success = false
        try {
            printLock.withLock {
                // A null service throws IllegalArgumentException, which is caught below, so
                // completion receives false.
                val bt = requireNotNull(mBluetoothService)
                bt.write(byteArrayOf())
                bt.write(byteArrayOf())
                bt.write(PrinterCommands.ESC_ALIGN_LEFT)
                val pages = source.count()
                for (i in 0 until pages) {
                    // Checked before every page; a connection dropped mid-job aborts the remaining
                    // pages and reports false.
                    check(bt.state == BluetoothService.STATE_CONNECTED)
                    bt.write(source.render(i))
                }
                bt.sendMessage("\n\n", "")
                success = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs after the lock is released, on both the success and failure paths.
        withContext(Dispatchers.Main) { completion.finished(success) }
    }

    interface PageSource {
        fun count(): Int
        fun render(page: Int): ByteArray
    }


    interface Completion {
        fun finished(success: Boolean)
    }

    interface PrintData
    class TextData(val data: String) : PrintData
    class ImageData(val data: ByteArray): PrintData

    /**
     * Unlike printPages, there is no completion callback, and a null service turns every write
     * into a no-op.
     */
    fun print(vararg dataArr: PrintData) = CoroutineScope(Dispatchers.IO).launch {
        printLock.withLock {
            // ESC @ — initialize the printer
            mBluetoothService?.write(byteArrayOf(0x1B, 0x40))
            mBluetoothService?.write(byteArrayOf())

            // ESC ! print mode with bit 0x10 cleared
            val style = byteArrayOf(0x1B, 0x21, 0x00)
            style[2] = (style[2].toInt() and 0xEF).toByte()
            mBluetoothService?.write(style)

            // ESC ! print mode with bit 0x10 set
            style[2] = (style[2].toInt() or 0x10).toByte()
            mBluetoothService?.write(style)

            // Print each item in order
            for (printData: PrintData in dataArr) {
                // Items of any other PrintData type match neither branch and are skipped.
                when (printData) {
                    is TextData -> printText(textData = printData)
                    is ImageData -> printPhoto(imageData = printData)
                }
            }
        }
    }

    private fun printText(textData: TextData) {
        try
        {
            val msg = textData.data
            // Exceptions are caught per item, so one failed item does not stop the items after it.
            mBluetoothService?.sendMessage(msg, "")
        }
        catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }

    private fun printPhoto(imageData: ImageData) {
        try
        {
            val bitmapData = imageData.data
            mBluetoothService?.write(PrinterCommands.ESC_ALIGN_LEFT)
            mBluetoothService?.write(bitmapData)
            mBluetoothService?.write(byteArrayOf())
        }
        catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }
}
