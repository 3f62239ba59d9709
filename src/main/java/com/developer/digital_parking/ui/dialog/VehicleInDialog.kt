/*
 * Records a vehicle entering the lot. It shows the number, the type image and the price, asks the
 * server what must be collected at entry, then either takes cash or hands off to a payment screen
 * for UPI before posting the entry, with a photo when withPhoto is set. Tapping submit or UPI
 * calls quoteEntry, which calls collection.load. From there the flow either goes through the
 * host's activityResultLauncher, whose result the host must pass to onPaymentResult, or goes
 * straight to vehicleIn, then prepareData, then NetworkAPI, and finally the listener followed by
 * dismiss. The selection flags, advanceAmt and the payment ids are shared across these steps, and
 * quotePending and submitting block overlapping requests.
 */
package com.developer.digital_parking.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.developer.digital_parking.R
import com.developer.digital_parking.transaction.ApiUrls
import com.developer.digital_parking.ui.EntryCollection
import com.developer.digital_parking.ui.NetworkAPI
import com.developer.digital_parking.ui.activity.PaymentActivity
import com.developer.digital_parking.util.AdManager
import com.developer.digital_parking.util.ConnectivityChangeReceiver
import com.developer.digital_parking.util.PaymentValidation
import com.developer.digital_parking.util.PrefManager
import com.developer.digital_parking.util.StaffPermissions
import com.google.android.gms.ads.AdView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class VehicleInDialog(
    val ctx: Context,
    val vehicleNumber: String,
    val vehicleType: String,
    val mobileNumber: String,
    var price: String,
    private val image: String,
    private val lat: Double,
    private val lng: Double,
    private val withPhoto: Boolean,
    private val activityResultLauncher: ActivityResultLauncher<Intent>,
    val onVehicleInListener: OnVehicleInListener
) :
    Dialog(ctx) {


    /**
     * Filled from a successful payment result and sent as zoho_order_id only when UPI was used.
     */
    var zohoOrderId: String? = null

    private var cashSelected = false
    private var upiSelected = false
    /**
     * Amount sent as "amount" for non-staff entries; it is set by each quote and by a successful
     * payment, and reset to "0" when a payment fails.
     */
    private var advanceAmt = "0"
    /**
     * Recomputed by prepareData on every submit, so reading it before a submit gives the value
     * from the previous attempt.
     */
    var baseFareValue = "0"
    /**
     * Guards that stop a second quote or submit from starting while one is still running.
     */
    private var quotePending = false
    private var submitting = false
    private val collection = EntryCollection()
    /**
     * Transaction and payment ids are kept only after a successful UPI result and are cleared on
     * failure.
     */
    private var tId: String? = null
    private var paymentId: String? = null

    private fun quoteEntry(payUpi: Boolean) {
        // Once UPI has succeeded, the quote step is skipped so the paid amount is not replaced by
        // a new quote.
        if (quotePending || submitting) return
        if (upiSelected) {
            vehicleIn()
            return
        }
        // Captured before the async load so the callback can tell whether the checkbox changed
        // while the quote was in flight.
        val free = findViewById<CheckBox>(R.id.cbk_staff).isChecked
        quotePending = true
        collection.load(vehicleNumber, vehicleType, "Direct", free, object : EntryCollection.Result {
            override fun loaded(quote: EntryCollection.Quote) {
                quotePending = false
                // Ignore stale quotes: dialog closed or staff checkbox changed meanwhile
                if (!isShowing || free != findViewById<CheckBox>(R.id.cbk_staff).isChecked) return
                // Overwriting price here means the later payment check in onPaymentResult compares
                // against the quoted amount, not the one passed to the constructor.
                price = quote.amount
                advanceAmt = quote.amount
                findViewById<TextView>(R.id.tv_cash).text =
                    if (quote.payable()) "Collect at IN: ₹$price" else "No payment at IN"
                if (payUpi) {
                    if (!quote.payable()) { showMessage("No payment is due at IN."); return }
                    // UPI is launched only when this check returns a positive value; otherwise the
                    // operator is sent to cash.
                    if (PaymentValidation.positiveWholeRupees(price) <= 0) { showMessage("Use Cash for this configured amount."); return }
                    // Clears any cash choice so that cash and UPI are never both marked when the
                    // payment screen returns.
                    cashSelected = false
                    findViewById<View>(R.id.cash_selected).visibility = View.GONE
                    activityResultLauncher.launch(
                        PaymentActivity.paymentIntent(
                            ctx, price, "vehicle_in", vehicleNumber
                        ).putExtra("vehicle_type", vehicleType)
                            .putExtra("parking_type", "Direct")
                    )
                } else {
                    // For example, with a quote of 50 and cash not tapped, only a message is
                    // shown; with a non-payable quote, the entry is submitted with advanceAmt set
                    // to the quoted amount.
                    if (quote.payable() && !cashSelected) { showMessage("Select Cash or UPI to collect the IN amount."); return }
                    vehicleIn()
                }
            }

            override fun failed(message: String) {
                // The flag is cleared even when the dialog has closed, and the message is shown
                // only while the dialog is visible.
                quotePending = false
                if (isShowing) showMessage(message)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInDialog()
    }

    private fun showInDialog() {
        cashSelected = false
        upiSelected = false
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_vehicle_in)
        setCancelable(false)
        // Returning true consumes every key event; back dismisses the dialog even though it is not
        // cancelable.
        setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
            }
            return@setOnKeyListener true
        }
        findViewById<TextView>(R.id.tvVehNumber).text =
            vehicleNumber.ifEmpty { "Not Available!" }

        AdManager.loadAdd(findViewById<AdView>(R.id.adView))

        findViewById<View>(R.id.btn_submit).setOnClickListener { quoteEntry(false) }


        val ivType = findViewById<ImageView>(R.id.iv_veh_type)
        val cashIn = findViewById<View>(R.id.cash_selected)
        val upiIn = findViewById<View>(R.id.upi_selected)
        val payCash = findViewById<View>(R.id.ll_cash)
        val payUpi = findViewById<View>(R.id.ll_upi)

        // The same file path is uploaded as vehicle_image when withPhoto is true.
        ivType.setImageURI(Uri.fromFile(File(image)))

        val cbkStaff = findViewById<CheckBox>(R.id.cbk_staff)
        // Free staff booking is offered only when staff permissions allow it
        cbkStaff.visibility =
            if (PrefManager.isStaffEnabled() && StaffPermissions.allows("booking_free"))
                View.VISIBLE
            else View.GONE
        val tvPrice = findViewById<TextView>(R.id.tv_price)
        val tvCash = findViewById<TextView>(R.id.tv_cash)
        val paymentTypeLayout = findViewById<View>(R.id.payment_type_layout)

        tvPrice.text = price
        tvCash.text = "₹0"

        // Any toggle replaces the cash label with a note, whatever the new state; the real amount
        // appears after the next quote.
        cbkStaff.setOnCheckedChangeListener { buttonView, isChecked ->
            tvCash.text = "Server collection checked before IN"
        }

        // Cash cannot be chosen once UPI has succeeded.
        payCash.setOnClickListener {
            if (!upiSelected) {
                cashSelected = true
                cashIn.visibility = View.VISIBLE
            }
        }

        payUpi.setOnClickListener {
            quoteEntry(true)
        }

        // Only the cash flag is reset on dismiss; the UPI state and ids remain on this instance.
        setOnDismissListener { cashSelected = false }
    }

    /**
     * Activity result callback passed to this dialog by the host. On a
     * successful PaymentActivity result, marks UPI selected and submits IN.
     */
    fun onPaymentResult(activityResult: ActivityResult) {
        Log.e("TAG", "onActivityResult")
        // The result is checked against the current price, which is the last quoted amount if a
        // quote has arrived.
        if (PaymentActivity.hasSuccessfulResult(activityResult.resultCode, activityResult.data, price)) {
            advanceAmt = price
            cashSelected = false
            upiSelected = true
            tId = activityResult.data?.getStringExtra("t_id") ?: ""
            paymentId = activityResult.data?.getStringExtra("payment_id")
            zohoOrderId = activityResult.data?.getStringExtra("zoho_order_id")
            // Locks the staff checkbox after payment so a paid entry cannot be switched to a free
            // one.
            findViewById<View>(R.id.cbk_staff).isEnabled = false
            findViewById<View>(R.id.upi_selected).visibility = View.VISIBLE
            vehicleIn()
        } else {
            // Any unsuccessful result clears every UPI field, so a later submit goes out as cash.
            advanceAmt = "0"
            cashSelected = false
            upiSelected = false
            tId = null
            paymentId = null
            zohoOrderId = null
            findViewById<View>(R.id.upi_selected).visibility = View.GONE
        }
    }


    /**
     * Returns null after showing a message when there is no connection, the number is blocked or
     * the type is empty; otherwise returns a single "request" entry that holds the JSON string.
     */
    private fun prepareData(): Map<String, String>? {

        if (!ConnectivityChangeReceiver.isConnected(ctx)) {
            showMessage(ctx.getString(R.string.no_internet))
            return null
        } else if (ApiUrls.isBlocked(vehicleNumber)) {
            showMessage(ctx.getString(R.string.vehicle_blocked))
            return null
        } else if (vehicleType.equals("", ignoreCase = true)) {
            showMessage(ctx.getString(R.string.choose_veh_type))
            return null
        }

        // LinkedHashMap keeps insertion order; only one key is ever added.
        val request: MutableMap<String, String> = LinkedHashMap()
        val params = JSONObject()
        try {
            params.put("vendor_id", PrefManager.getUser().vendor_details.id)
            params.put("staff_id", PrefManager.getUser().staff_id)
            params.put("vehicle_number", vehicleNumber)
            params.put("mobile_number", mobileNumber)
            params.put("vehicle_type", vehicleType)
            params.put("in_latitude", lat.toString())
            params.put("in_longitude", lng.toString())
            params.put("vehicle_in_time", ApiUrls.getCurrentTimeMils())
            params.put("qr_type", "")
            params.put("vehicle_type_code", "2")
            params.put("payment_type", if (upiSelected) "upi" else "cash")
            // The UPI ids are included only for UPI entries; cash entries omit these keys.
            if (upiSelected) {
                params.put("transaction_id", tId)
                params.put("in_payment_id", paymentId)
                params.put("zoho_order_id", zohoOrderId)
            }
            // For example, with a quote of 50 and staff checked, the amount is sent as "0" and
            // advanceAmt is ignored.
            if (findViewById<CheckBox>(R.id.cbk_staff).isChecked) {
                params.put("staff_type", "yes")
                baseFareValue = "0"
                params.put("amount", baseFareValue)
            } else {
                params.put("staff_type", "no")
                baseFareValue = advanceAmt
                params.put("amount", baseFareValue)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        request["request"] = params.toString()


        return request

    }

    /**
     * Runs on a new Main-dispatcher scope that is not tied to the dialog, so the coroutine can
     * outlive a dismiss.
     */
    private fun vehicleIn() = CoroutineScope(Dispatchers.Main).launch {
        if (submitting) return@launch
        // The permission checks and prepareData run before submitting is set, so a rejected
        // attempt does not block the next one.
        if (!StaffPermissions.require(ctx, "vehicle_in")) return@launch
        if (!StaffPermissions.requireBooking(ctx, null, findViewById<CheckBox>(R.id.cbk_staff).isChecked)) return@launch
        val request = prepareData() ?: return@launch

        submitting = true
        try {
            withContext(Dispatchers.Main) { showLoader(true) }
            // With a photo, the JSON request travels alongside a multipart form holding the image
            // as JPEG.
            val response = if (withPhoto) {
                val imageFile = File(image)
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "vehicle_image", imageFile.name,
                        imageFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    )
                    .build()

                NetworkAPI.adapter.vehicleInWithImage(request, requestBody)
            } else {
                NetworkAPI.adapter.vehicleIn(request)
            }
            // Only a non-null inner response notifies the listener and closes the dialog;
            // otherwise the dialog stays open with no message.
            response?.response?.let {
                withContext(Dispatchers.Main) {
                    onVehicleInListener.onVehicleIn(it)
                    dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            withContext(Dispatchers.Main) { showMessage(e.message ?: e.toString()) }
        } finally {
            submitting = false
            withContext(Dispatchers.Main) { showLoader(false) }
        }

    }

    /**
     * Expects the layout_loading view from dialog_vehicle_in, so it must not be called before
     * setContentView.
     */
    fun showLoader(show: Boolean) {
        findViewById<View>(R.id.layout_loading).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showMessage(message: String) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
    }

}
