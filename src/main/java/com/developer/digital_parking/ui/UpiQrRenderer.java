/*
 * Runs a small state machine (IDLE, LOADING, INPUT, READY, UNAVAILABLE, STOPPED) over the QR,
 * refresh and loading views. The host calls loading and documentReady as checkout pages start and
 * finish, and documentReady starts a scan loop. In that loop, scan injects SCAN_SCRIPT, the page
 * calls Bridge.scanned, and scanned, on the main thread, shows an encoded link, waits while input
 * is required, or schedules another scan. Every state change goes through show, which also ends
 * the loop. pause and resume hold the loop without resetting its count.
 */
package com.developer.digital_parking.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Shows the UPI QR of the hosted checkout that PaymentActivity keeps loaded, hidden, in its
 * WebView. A script run in each loaded checkout page reports the page's UPI payment link, or the
 * QR images it draws, to a JavaScript bridge; the link is drawn again as a QR (zxing) into the
 * ImageView. A page that asks for the payer's contact first is reported as input required; a page
 * that shows no QR within MAX_SCANS reads, or a checkout that failed to load, as unavailable.
 * The timer view is kept hidden.
 */
public class UpiQrRenderer {

    public interface Listener {
        /** A QR is shown. */
        void onReady();

        /** No QR can be read from the checkout. */
        void onUnavailable();

        /** The checkout asks for the payer's contact before it shows a QR. */
        void onInputRequired();
    }

    /**
     * The name the bridge is exposed under; SCAN_SCRIPT calls the same name, so the two must
     * match.
     */
    private static final String BRIDGE = "VehiclePeQr";
    private static final long SCAN_INTERVAL_MS = 1000;
    /**
     * With a 1000 ms interval, 20 reads give a page about 20 seconds to show a QR before the
     * checkout is reported unavailable.
     */
    private static final int MAX_SCANS = 20;
    /**
     * The requested QR size in pixels; the writer may return a larger matrix when the code needs
     * more modules.
     */
    private static final int QR_SIZE_PX = 512;

    private static final int IDLE = 0, LOADING = 1, INPUT = 2, READY = 3, UNAVAILABLE = 4,
            STOPPED = 5;

    /**
     * Collects the page's first upi://pay link in its markup (attributes included),
     * every square image or canvas at least 100 px wide as a PNG data URL, and whether an empty
     * contact field is showing.
     */
    private static final String SCAN_SCRIPT = "(function(){"
            + "function upi(s){var m=s?String(s).match(/upi:\\/\\/pay\\?[^\"'\\s<>]+/i):null;"
            + "return m?m[0].replace(/&amp;/g,'&'):null;}"
            + "var r={link:null,images:[],input:false},i,e;"
            + "if(document.documentElement)r.link=upi(document.documentElement.innerHTML);"
            + "var els=document.querySelectorAll('canvas,img');"
            + "for(i=0;i<els.length;i++){e=els[i];var w=e.naturalWidth||e.width,h=e.naturalHeight||e.height;"
            + "if(w<100||Math.abs(w-h)>w/10)continue;"
            + "try{var c=e;if(e.tagName!=='CANVAS'){c=document.createElement('canvas');"
            + "c.width=w;c.height=h;c.getContext('2d').drawImage(e,0,0);}"
            + "r.images.push(c.toDataURL('image/png'));}catch(x){}}"
            + "els=document.querySelectorAll('input[type=tel],input[type=email],input[type=text]');"
            + "for(i=0;i<els.length;i++)if(els[i].offsetParent!==null&&!els[i].value)r.input=true;"
            + BRIDGE + ".scanned(JSON.stringify(r));})();";

    private final WebView checkout;
    private final ImageView qr;
    private final TextView timer;
    private final Button refresh;
    private final View loading;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks(scan) cancels every pending scan posted with
     * it.
     */
    private final Runnable scan = this::scan;
    /**
     * scans counts reads without a QR since the last startScan.
     */
    private int state = IDLE, scans;
    /**
     * paused holds the loop while the host is paused; scanning marks an active loop, and every
     * show call clears it.
     */
    private boolean paused, scanning;
    /**
     * The URL of the last loaded page; null means there is no page to read, which refresh turns
     * into unavailable.
     */
    private String documentUrl;

    public UpiQrRenderer(WebView checkout, ImageView qr, TextView timer, Button refresh,
                         View loading, Listener listener) {
        this.checkout = checkout;
        this.qr = qr;
        this.timer = timer;
        this.refresh = refresh;
        this.loading = loading;
        this.listener = listener;
    }

    /** Adds the bridge the scan script reports to. False when the WebView refuses it. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public boolean install() {
        try {
            // The bridge becomes visible to a page only from the next page load on, so it must be
            // added before the checkout loads.
            checkout.addJavascriptInterface(new Bridge(), BRIDGE);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A new checkout address is about to load: wait for its page. */
    public void loading() {
        documentUrl = null;
        show(LOADING);
    }

    /** A page finished loading: read its QR, unless one is already shown or the renderer is stopped. */
    public void documentReady(String url) {
        // STOPPED and UNAVAILABLE ignore page loads until loading() resets the state; about: pages
        // such as about:blank are skipped.
        if (state == STOPPED || state == UNAVAILABLE || url == null || url.startsWith("about:")) return;
        documentUrl = url;
        // A load while a QR is shown only records the URL, so the shown QR stays.
        if (state != READY) startScan();
    }

    /** Read the QR again from the loaded page; with no page loaded there is none to read. */
    public void refresh() {
        if (documentUrl == null) unavailable();
        else startScan();
    }

    /** The checkout failed to load. */
    public void unavailable() {
        show(UNAVAILABLE);
        // The listener hears about it after the views are reset and the loop is ended.
        listener.onUnavailable();
    }

    /** Clears the QR and reads no more until a new checkout loads. */
    public void stop() {
        documentUrl = null;
        show(STOPPED);
    }

    public boolean isReady() {
        return state == READY;
    }

    public boolean isUnavailable() {
        return state == UNAVAILABLE;
    }

    public void resume() {
        paused = false;
        // Resuming runs an active loop at once instead of waiting out the interval.
        if (scanning) handler.post(scan);
    }

    public void pause() {
        paused = true;
        // scanning stays true, so resume continues the same loop with its count intact.
        handler.removeCallbacks(scan);
    }

    public void destroy() {
        stop();
        // stop() runs first, so no pending scan can call into the removed bridge.
        checkout.removeJavascriptInterface(BRIDGE);
    }

    private void startScan() {
        // Each start gives a fresh allowance of MAX_SCANS reads.
        scans = 0;
        show(LOADING);
        // show(LOADING) just cleared scanning, so it is set again here.
        scanning = true;
        if (!paused) scan();
    }

    private void scan() {
        // Drops any queued repeat, so at most one scan is pending at a time.
        handler.removeCallbacks(scan);
        // The callback is null: results arrive only through the bridge, not as the script's return
        // value.
        if (scanning && !paused) checkout.evaluateJavascript(SCAN_SCRIPT, null);
    }

    /** Handles one scan report on the main thread. */
    private void scanned(String json) {
        // A report that arrives after show or stop has cleared scanning is dropped.
        if (!scanning) return;
        String link = null;
        boolean input = false;
        try {
            JSONObject result = new JSONObject(json);
            // A link found in the markup wins; images are decoded only while no link is found, and
            // the first decoded UPI link is used.
            link = upiLink(result.optString("link", null));
            JSONArray images = result.optJSONArray("images");
            for (int i = 0; link == null && images != null && i < images.length(); i++)
                link = upiLink(decode(images.optString(i)));
            input = result.optBoolean("input");
        } catch (JSONException ignored) {
        }
        // Malformed report JSON leaves link null and input false, so it counts as an empty read,
        // and so does a link the writer cannot encode.
        Bitmap bitmap = link == null ? null : encode(link);
        if (bitmap != null) {
            show(READY);
            qr.setImageBitmap(bitmap);
            qr.setVisibility(View.VISIBLE);
            listener.onReady();
        } else if (input) {
            // Waits, reading on, while the payer fills in the page.
            if (state != INPUT) {
                // Only the first read that needs input notifies the listener; show cleared
                // scanning, so it is set again to keep the loop alive.
                show(INPUT);
                scanning = true;
                listener.onInputRequired();
            }
            // Waits for input do not count toward MAX_SCANS.
            handler.postDelayed(scan, SCAN_INTERVAL_MS);
        } else if (++scans >= MAX_SCANS) {
            // For example, the 20th read in a row without a QR reaches MAX_SCANS and ends the
            // loop.
            unavailable();
        } else {
            handler.postDelayed(scan, SCAN_INTERVAL_MS);
        }
    }

    /** Sets the state and the views every state shares: no QR, no timer, loading only while loading. */
    private void show(int newState) {
        state = newState;
        // Every state change ends the loop; startScan and the input branch set scanning again
        // after calling show.
        scanning = false;
        handler.removeCallbacks(scan);
        qr.setImageDrawable(null);
        qr.setVisibility(View.GONE);
        timer.setVisibility(View.GONE);
        loading.setVisibility(newState == LOADING ? View.VISIBLE : View.GONE);
        // Refresh is disabled only in LOADING, which also covers an active scan loop.
        refresh.setEnabled(newState != LOADING);
    }

    private static String upiLink(String text) {
        return text != null && text.regionMatches(true, 0, "upi://pay", 0, 9) ? text : null;
    }

    /** The text of the QR code in a data: URL image, or null. */
    private static String decode(String dataUrl) {
        // Everything after the first comma is the Base64 payload, as in
        // data:image/png;base64,<payload>.
        int comma = dataUrl == null ? -1 : dataUrl.indexOf(',');
        if (comma < 0) return null;
        try {
            byte[] bytes = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (image == null) return null;
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            // TRY_HARDER makes zxing spend more effort locating the code in the image.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            // Not a QR code, or not a readable image.
            return null;
        }
    }

    private static Bitmap encode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE_PX,
                    QR_SIZE_PX, Collections.singletonMap(EncodeHintType.MARGIN, 1));
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Called by the scan script on the WebView's bridge thread. Public, so the WebView may invoke
     * it by reflection.
     */
    public final class Bridge {
        @JavascriptInterface
        public void scanned(String json) {
            // The bridge method runs on a WebView background thread, so the report is posted to
            // the main looper before it touches state or views.
            handler.post(() -> UpiQrRenderer.this.scanned(json));
        }
    }
}
