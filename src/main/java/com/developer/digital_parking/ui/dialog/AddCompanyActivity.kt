/*
 * Runs a screen for creating, editing and deleting company or event entries, each with a name, an
 * optional contact number and a pass validity window. The four pass buttons set passType, fromDate
 * and toDate. saveData checks these together with the text fields, then writes the adapter's whole
 * list through SpHelper.saveCompany. selectedItem marks the entry being edited, and saving,
 * deleting and cancelling all end in clearForm, which resets the form and rebuilds the options
 * menu. When started with USE_COMPANY set, a save returns the entry's id to the caller and closes
 * instead of clearing.
 */
package com.developer.digital_parking.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.developer.digital_parking.R
import com.developer.digital_parking.util.SpHelper
import com.google.android.material.datepicker.MaterialDatePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class AddCompanyActivity : AppCompatActivity() {

    private lateinit var adapter: CompanyAdapter
    private lateinit var etCompanyName: EditText
    private lateinit var etCompanyContact: EditText
    private lateinit var btnSave: Button

    private lateinit var rvList: RecyclerView
    private var fromDate: String? = null
    private var toDate: String? = null
    /**
     * Starts as null and clearForm sets it to NONE; saveData stores a null type as NONE.
     */
    var passType: PassType? = null

    /**
     * Non-null means an existing entry is being edited; it decides whether saveData replaces an
     * entry and whether cancel and delete appear in the menu.
     */
    var selectedItem: CompanyEvent? = null

    /**
     * formatDate reads this on each call, so it shapes the preset dates; the custom range builds
     * the same shape by hand from "yyyy-MM-dd" plus a fixed time, so both must change together.
     */
    var myFormat: String = "yyyy-MM-dd HH:mm"

    companion object {
        /**
         * Result extra key carrying the id of the saved entry back to the caller.
         */
        const val SELECTED_COMPANY_ID = "selected_company_id"
        /**
         * Boolean intent extra; when true the save button label changes and a save finishes with a
         * result instead of clearing the form.
         */
        const val USE_COMPANY = "use_company_for_pass"
    }

    enum class PassType {
        ONE_DAY, SEVEN_DAY, MONTH, CUSTOM, NONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_company)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        // initViews must run first because it creates the adapter attached below.
        // setupDateSelection fills buttons, which updatePassTypeButtons needs later.
        initViews()
        setupDateSelection()
        rvList.adapter = adapter
        btnSave.text =
            if (intent.getBooleanExtra(USE_COMPANY, false)) "Save and use company" else "Save Details"
        btnSave.setOnClickListener { saveData() }
        findViewById<View>(R.id.btn_back).visibility = View.GONE
        findViewById<TextView>(R.id.toolbar_title).text = "Create Company Or Event"
    }

    private fun saveData() {
        val companyName = etCompanyName.text.toString().trim()
        val companyContact = etCompanyContact.text.toString().trim()
        if (companyName.isEmpty()) {
            etCompanyName.error = "Enter company / shop name"
            return
        }
        // A blank contact is allowed; otherwise it must be exactly ten digits, so "12345" or a
        // number with spaces or a leading plus is rejected.
        if (companyContact.isNotEmpty() && !companyContact.matches("[0-9]{10}".toRegex())) {
            etCompanyContact.error = "Enter a 10-digit mobile number or leave blank"
            return
        }
        // Only the custom type is checked for dates; the preset buttons set both dates when
        // clicked, and a NONE or null type saves with empty dates.
        if (passType == PassType.CUSTOM) {
            // Choosing custom sets both dates to "", which isNullOrBlank catches when the picker
            // was closed without a range.
            if (fromDate.isNullOrBlank()) {
                Toast.makeText(this, "Choose the custom validity dates", Toast.LENGTH_LONG).show()
                return
            }
            if (toDate.isNullOrBlank()) {
                Toast.makeText(this, "Choose the custom validity dates", Toast.LENGTH_LONG).show()
                return
            }
        }
        // The adapter's list is the whole stored collection: the edited entry is removed, the
        // rebuilt one added, and the full list written back.
        val data = adapter.items
        if (selectedItem != null) {
            data.remove(selectedItem)
        }
        // Keep the id of the edited entry, otherwise create a new one
        val key = if (selectedItem?.id.isNullOrBlank()) {
            UUID.randomUUID().toString()
        } else {
            selectedItem?.id
        }
        // key cannot be null here because both branches yield a value; missing dates become "" and
        // a missing type becomes NONE.
        val companyData =
            CompanyEvent(key!!, companyName, companyContact, fromDate ?: "", toDate ?: "", passType ?: PassType.NONE)
        data.add(companyData)
        SpHelper.saveCompany(this, data)
        if (intent.getBooleanExtra(USE_COMPANY, false)) {
            // The caller gets the saved entry's id under SELECTED_COMPANY_ID, whether that id is
            // kept or newly generated.
            setResult(RESULT_OK, Intent().putExtra(SELECTED_COMPANY_ID, companyData.id))
            finish()
        }
        else{
            clearForm()
        }
    }

    private fun clearForm() {
        etCompanyName.setText("")
        etCompanyContact.setText("")
        // Refreshes the list so it shows the change just saved or deleted.
        adapter.refresh()
        passType = PassType.NONE
        fromDate = null
        toDate = null
        btnSave.text = if (intent.getBooleanExtra(USE_COMPANY, false)) "Save and use company" else "Save Details"
        selectedItem = null
        // Rebuilds the menu so onCreateOptionsMenu hides cancel and delete now that selectedItem
        // is null.
        invalidateOptionsMenu()
        updatePassTypeButtons()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_company, menu)
        // Cancel and delete are shown only while an entry is being edited.
        menu?.findItem(R.id.cancel)?.isVisible = selectedItem != null
        menu?.findItem(R.id.delete)?.isVisible = selectedItem != null
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes the screen without saving.
            android.R.id.home -> finish()
            R.id.delete -> {
                AlertDialog.Builder(this)
                    .setTitle("Confirm Delete!")
                    .setMessage("Are you sure want to delete this entry")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete") { dialogInterface, i ->
                        val data = adapter.items
                        // Nothing is removed until the user confirms; with no selected item the
                        // unchanged list is still written back.
                        if (selectedItem != null) {
                            data.remove(selectedItem)
                        }
                        SpHelper.saveCompany(this, data)
                        clearForm()
                        adapter.refresh()
                    }.create().show()
            }
            R.id.cancel -> {
                clearForm()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        etCompanyName = findViewById(R.id.et_company_name)
        etCompanyContact = findViewById(R.id.et_mobile)
        btnSave = findViewById(R.id.btn_submit)
        rvList = findViewById(R.id.rv_list)
        adapter = CompanyAdapter(this)

    }


    /**
     * setupDateSelection fills this in the order one day, seven days, thirty days, custom, and
     * updatePassTypeButtons relies on that order through indexes 0 to 3.
     */
    private lateinit var buttons: Array<Button>
    /**
     * Redraws the highlights from passType when the type is set in code rather than by a click:
     * all four buttons are cleared, then the matching one is highlighted. NONE or null leaves none
     * highlighted.
     */
    private fun updatePassTypeButtons() {
        buttons.forEach {
            it.setBackgroundResource(R.drawable.roundbutton_unselected)
        }
        when (passType) {
            PassType.ONE_DAY -> {
                buttons[0].setBackgroundResource(R.drawable.roundbutton)
            }
            PassType.SEVEN_DAY -> {
                buttons[1].setBackgroundResource(R.drawable.roundbutton)
            }
            PassType.MONTH -> {
                buttons[2].setBackgroundResource(R.drawable.roundbutton)
            }
            PassType.CUSTOM -> {
                buttons[3].setBackgroundResource(R.drawable.roundbutton)
            }
            else -> {}
        }
    }

    private fun setupDateSelection() {
        val btnOneDay = findViewById<Button>(R.id.btn_one_day)
        val btnSevenDay = findViewById<Button>(R.id.btn_seven_day)
        val btnThirtyDay = findViewById<Button>(R.id.btn_thirty_day)
        val btnCustom = findViewById<Button>(R.id.btn_custom)
        buttons = arrayOf(btnOneDay, btnSevenDay, btnThirtyDay, btnCustom)

        // One shared listener highlights the clicked button at once, then sets the pass type and
        // its window from the current time. For example, a seven-day pass at 14:30 runs from today
        // 14:30 to 14:30 seven days later.
        val clickListener = View.OnClickListener {
            buttons.forEach { button ->
                if (it == button) {
                    button.setBackgroundResource(R.drawable.roundbutton)
                } else {
                    button.setBackgroundResource(R.drawable.roundbutton_unselected)
                }
            }
            when (it) {
                btnOneDay -> {
                    passType = PassType.ONE_DAY
                    fromDate = getDateForDays(0)
                    // The one-day window ends 24 hours after it starts, for example from 09:15
                    // today to 09:15 tomorrow.
                    toDate = getDateForDays24(0)
                }
                btnSevenDay -> {
                    passType = PassType.SEVEN_DAY
                    fromDate = getDateForDays(0)
                    toDate = getDateForDays(7)
                }
                btnThirtyDay -> {
                    passType = PassType.MONTH
                    fromDate = getDateForDays(0)
                    toDate = getDateForDays(30)
                }
                btnCustom -> {
                    passType = PassType.CUSTOM
                    // Clearing both dates means a closed picker leaves nothing that saveData would
                    // accept.
                    fromDate = ""
                    toDate = ""
                    val materialDatePicker =
                        MaterialDatePicker.Builder.dateRangePicker().build()
                    materialDatePicker.show(supportFragmentManager, materialDatePicker.toString())
                    materialDatePicker.addOnPositiveButtonClickListener { selection ->
                        // The picker gives each chosen day as its UTC midnight: the pass runs from
                        // the first day's start to the last day's end.
                        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        day.timeZone = TimeZone.getTimeZone("UTC")
                        fromDate = day.format(selection.first) + " 00:00"
                        toDate = day.format(selection.second) + " 23:59"
                        Log.e("TAGGG", "fdate :" + fromDate)
                        Log.e("TAGGG", "tdate :" + toDate)
                    }
                    // Unselect the custom button when no range was picked
                    materialDatePicker.addOnDismissListener {
                        // This also runs after a range is confirmed; both dates are then filled
                        // and the highlight stays. passType stays CUSTOM either way, so saveData
                        // still asks for dates.
                        if (TextUtils.isEmpty(fromDate) || TextUtils.isEmpty(toDate)) {
                            btnCustom.setBackgroundResource(R.drawable.roundbutton_unselected)
                        }
                    }
                }
            }

        }
        btnOneDay.setOnClickListener(clickListener)
        btnSevenDay.setOnClickListener(clickListener)
        btnThirtyDay.setOnClickListener(clickListener)
        btnCustom.setOnClickListener(clickListener)
    }


    /**
     * Adds whole calendar days in the device's default time zone, keeping the clock time; 0 gives
     * the current moment.
     */
    private fun getDateForDays(futureDays: Int): String {
        val calendar = Calendar.getInstance()
        val currentDate = Date()
        calendar.time = currentDate
        calendar.add(Calendar.DATE, futureDays)
        val date = formatDate(calendar.time.time)
        Log.e("TAGGG", "date :" + date)
        return date
    }

    /**
     * Formats epoch milliseconds with myFormat in the default time zone and locale.
     */
    private fun formatDate(timeInMillis: Long): String {
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        val todayDate = Date(timeInMillis)
        return sdf.format(todayDate)
    }

    // Same as getDateForDays, shifted by a further 24 hours
    private fun getDateForDays24(futureDays: Int): String {
        val calendar = Calendar.getInstance()
        val currentDate = Date()
        calendar.time = currentDate
        calendar.add(Calendar.DATE, futureDays)
        // 86400000 ms is exactly 24 hours; across a daylight-saving change this differs from
        // adding one calendar day.
        calendar.timeInMillis = calendar.timeInMillis + 86400000L
        val date = formatDate(calendar.time.time)
        Log.e("TAGGG", "date :" + date)
        return date
    }

    /**
     * Fills the form and pass highlights from an entry. It uses the lateinit views and buttons, so
     * it works only after onCreate. saveData replaces only selectedItem, which this method does
     * not set.
     */
    fun showSelectedItem(item: CompanyEvent) {
        etCompanyName.setText(item.name)
        etCompanyContact.setText(item.contact)
        btnSave.text = if (intent.getBooleanExtra(USE_COMPANY, false)) "Update and use company" else "Update Details"
        fromDate = item.fromTime
        toDate = item.toTime
        passType = item.type
        updatePassTypeButtons()
    }


}
