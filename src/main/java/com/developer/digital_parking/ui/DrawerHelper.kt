/*
 * Loads the drawer's wallet balance, subscription plan and invoice from the server, renders them
 * on WelcomeActivity, and records a completed plan payment. Both network calls wrap a JSON object
 * in a single "request" entry and unwrap the reply's "response" envelope. They render only when
 * its error_code is 200. show also stores the plan through SpHelper and wires the upgrade,
 * view-invoice and pay buttons. onActivityResult routes a Razorpay result back into Checkout.
 */
package com.developer.digital_parking.ui

import android.app.AlertDialog
import android.content.Intent
import android.widget.Toast
import com.developer.digital_parking.R
import com.developer.digital_parking.model.InvoiceData
import com.developer.digital_parking.model.Subscription
import com.developer.digital_parking.transaction.RestAdapter
import com.developer.digital_parking.ui.activity.PlaceholderActivity
import com.developer.digital_parking.ui.activity.WelcomeActivity
import com.developer.digital_parking.util.PrefManager
import com.developer.digital_parking.util.SpHelper
import com.google.gson.Gson
import com.razorpay.Checkout
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the drawer's wallet, invoice and plan from the server, wires the invoice's Pay to
 * WelcomeActivity.startPayment, and reports a plan payment to the server.
 */
class DrawerHelper {

    companion object {

        /**
         * The JSON goes as the one entry "request" of the parameter map; for example, a staff_id
         * of 7 is sent as request={"staff_id":7}.
         */
        private fun request(json: JSONObject): Map<String, String> =
            mapOf("request" to json.toString())

        /** Loads wallet, invoice and plan. With no signed-in staff nothing is sent. */
        fun getDrawerData(activity: WelcomeActivity) {
            val user = PrefManager.getUser() ?: return
            val json = JSONObject().put("staff_id", user.staff_id)
            RestAdapter.getAdapter().drawer(request(json)).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A non-2xx reply, an unreadable body, or a body with no "response" object
                    // ends here with no change to the drawer.
                    val result = envelope(response) ?: return
                    // Any error_code other than 200 leaves the drawer unchanged, including a
                    // missing one, because optInt gives 0.
                    if (result.optInt("error_code") == 200) show(activity, result)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // The drawer keeps what it showed last; it is loaded again when next opened.
                }
            })
        }

        /**
         * Razorpay's checkout result, when it reaches the activity rather than Checkout itself,
         * is handed to Checkout, which calls the activity's PaymentResultListener. Every other
         * request code is left alone.
         */
        fun onActivityResult(activity: WelcomeActivity, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != Checkout.RZP_REQUEST_CODE) return
            Checkout().merchantActivityResult(activity, requestCode, resultCode, data, activity, null)
        }

        /**
         * Tells the server the plan invoice was paid, then shows the drawer figures it sends
         * back. The server's message is shown either way.
         */
        @JvmStatic
        fun updatePlan(activity: WelcomeActivity, paymentId: String?, transactionId: String?, amount: String?) {
            // With no signed-in staff, staff_id is null, and JSONObject.put with a null value
            // removes the key, so the request is still sent without staff_id.
            val json = JSONObject()
                .put("staff_id", PrefManager.getUser()?.staff_id)
                .put("payment_id", paymentId)
                .put("transaction_id", transactionId)
                .put("amount", amount)
            RestAdapter.getAdapter().planPayment(request(json)).enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val result = envelope(response)
                    if (result == null) {
                        toast(activity, "The payment could not be recorded (HTTP ${response.code()}).")
                        return
                    }
                    // The server's message is shown before error_code is checked; optString gives
                    // an empty string when message is absent.
                    toast(activity, result.optString("message"))
                    if (result.optInt("error_code") == 200) show(activity, result)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    toast(activity, "The payment could not be recorded: ${t.message}")
                }
            })
        }

        /** The "response" object of a 2xx body, or null. */
        private fun envelope(response: Response<ResponseBody>): JSONObject? {
            // Retrofit's body() is null for a non-2xx reply. body.string() consumes the stream,
            // and malformed JSON falls into the catch and gives null.
            val body = response.body() ?: return null
            return try {
                JSONObject(body.string()).optJSONObject("response")
            } catch (e: Exception) {
                null
            }
        }

        private fun toast(activity: WelcomeActivity, message: String) {
            // Callbacks can arrive after the screen has started closing, and a finishing activity
            // gets no toast.
            if (!activity.isFinishing) Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }

        private fun show(activity: WelcomeActivity, result: JSONObject) {
            // A reply that arrives while the activity is finishing touches none of its views.
            if (activity.isFinishing) return
            val rupee = activity.getString(R.string.rupee)
            // A missing wallet_balance shows as the rupee sign followed by 0.
            activity.tvAmount?.text = rupee + result.optString("wallet_balance", "0")

            val plan = result.optJSONObject("plan")
            if (plan != null) {
                // Gson maps the plan JSON's keys onto Subscription fields by name. The parsed plan
                // is stored through SpHelper before its price and name are shown.
                val subscription = Gson().fromJson(plan.toString(), Subscription::class.java)
                SpHelper.savePlanDetails(activity, subscription)
                activity.tv_plan_price?.text = subscription.subscription_amount
                activity.tv_plan_name?.text = subscription.plan_name
            }
            // Set on every successful load; each load replaces the previous listener.
            activity.upgradePlan?.setOnClickListener {
                activity.loadFragment(PlaceholderActivity.OptionType.TYPE_SUBSCRIPTION)
            }

            val bill = result.optJSONObject("invoice")
            // Only a status of exactly "unpaid" counts; for example, "paid" shows the rupee sign
            // with 0 and leaves Pay disabled.
            val unpaid = bill != null && bill.optString("status") == "unpaid"
            val invoice = if (bill == null) null else Gson().fromJson(bill.toString(), InvoiceData::class.java)
            // The amount comes from the parsed InvoiceData, while the dialog below reads the raw
            // JSON fields.
            activity.tvInvoiceAmount?.text = rupee + (if (unpaid) invoice?.subscription_amount else "0")
            activity.viewInvoice?.setOnClickListener {
                AlertDialog.Builder(activity)
                    .setTitle("Invoice")
                    .setMessage(
                        if (bill == null) "There is no invoice."
                        else "${bill.optString("id")}\n$rupee${bill.optString("subscription_amount")} · ${bill.optString("status")}"
                    )
                    .setPositiveButton("OK", null)
                    .show()
            }
            // Pay is enabled only for an unpaid invoice, so a paid or missing invoice cannot start
            // checkout.
            activity.payInvoice?.isEnabled = unpaid
            activity.payInvoice?.setOnClickListener {
                // invoiceData must be set before startPayment, whose success reports its amount.
                activity.invoiceData = invoice
                activity.startPayment(invoice?.subscription_amount)
            }
        }
    }
}
