/*
 * A plain mutable holder with no logic of its own. PrinterPrintUtil fills one through the setters,
 * ThermalReceipt.lines reads it back to build the slip text, and startPrinting takes its Context
 * from it. Nothing is checked on set, so any field may be null; ThermalReceipt passes most values
 * through ReceiptText before drawing.
 */
package com.developer.digital_parking.aemprinter;

import android.content.Context;

import com.developer.digital_parking.model.MonthlyPassPrintData;

/**
 * What one printed slip shows. ThermalReceipt draws it and PrinterPrintUtil prints that drawing.
 * status is "in", "out" or "pass"; detailsLogdata holds newline-separated "Label:- value" lines.
 */
public class PrintDataBean {
    /**
     * startPrinting uses this for the connection check and for its toasts, so it must be set
     * before printing.
     */
    private Context context;
    private String status;
    private String serialNumber;
    private String vehicleNo;
    private String vehicleType;
    /**
     * PrinterPrintUtil sets "Vehicle Pass" for pass entries and the caller's parking type
     * otherwise; ReceiptText.displayType reads it.
     */
    private String selectedBookingType;
    private String qrType;
    /**
     * A non-empty pass number derived from this, or a non-null passData, makes ThermalReceipt
     * treat the slip as a pass.
     */
    private String passId;
    /**
     * Printed as the slip's Total; the entry paths store the advance (baseFare) here.
     */
    private String totalAmount;
    /**
     * A row under "Vehicle type" or "Serial no." makes ThermalReceipt skip its own line for that
     * field.
     */
    private String detailsLogdata;
    private String note;
    /**
     * When non-null, the slip gains lines for validity dates, pass amount and payment.
     */
    private MonthlyPassPrintData passData;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getSelectedBookingType() {
        return selectedBookingType;
    }

    public void setSelectedBookingType(String selectedBookingType) {
        this.selectedBookingType = selectedBookingType;
    }

    public String getQrType() {
        return qrType;
    }

    public void setQrType(String qrType) {
        this.qrType = qrType;
    }

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDetailsLogdata() {
        return detailsLogdata;
    }

    public void setDetailsLogdata(String detailsLogdata) {
        this.detailsLogdata = detailsLogdata;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public MonthlyPassPrintData getPassData() {
        return passData;
    }

    public void setPassData(MonthlyPassPrintData passData) {
        this.passData = passData;
    }
}
