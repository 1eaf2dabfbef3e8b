package com.velbedex.apps.GeoFormSurvey.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.velbedex.apps.GeoFormSurvey.Database.DatabaseUtils;
import com.velbedex.libs.FormWizard.Projection.ObjectProjection;
import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.velbedex.libs.FormWizard.Utility.Fonts.FontManager;
import com.velbedex.libs.FormWizard.Utility.MathUtils;
import com.velbedex.libs.FormWizard.Utility.PolyUtils;
import com.velbedex.libs.FormWizard.Utility.SphericalUtils;
import com.velbedex.libs.FormWizard.Utility.WizardUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
- the app's shared state (set by Activity_Splash) and small helpers
 */
public class Global {

    public static final String domain_default = "192.168.1.189";
    public static final String port_default = "2206";

    public static FontManager fontManagerApp;
    public static Typeface typefaceApp, typefaceAppThin;

    public static MathUtils mathUtils;
    public static SphericalUtils sphericalUtils;
    public static PolyUtils polyUtils;
    public static WizardUtils wizardUtils;
    public static GeoTransformer geoTransformer;
    public static DatabaseUtils databaseUtils;

    public static ObjectProjection mapProjection;

    public static String pathDirMaps, pathDirRoot, pathDirTemp, pathDirData, pathDirCache, pathDirExport;
    public static String pathSurveyDatabase, pathInfoDatabase, pathVietnamMap, pathDocument;

    /**
     * Creates any missing parent directories. Returns true only if the path ends up as a
     * directory, so it returns false when a plain file already has that name or creation fails.
     */
    public boolean initDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        return dir.isDirectory();
    }

    public boolean copyAssetToSdcard(Context context, String assetPath, String destPath) {
        File dest = new File(destPath);
        // Parent directories are created first, because FileOutputStream cannot create them and
        // would throw. An existing file at destPath is overwritten.
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            onCopyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getUnicodeConvert(String text) {
        return new com.velbedex.libs.FormWizard.Utility.Global().getUnicodeConvert(text);
    }

    public void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Plays a raw resource without blocking. The player releases itself when playback completes.
     * If the resource cannot be opened, create returns null and nothing plays.
     */
    public void onSound(Context context, int rawRes) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawRes);
        if (mediaPlayer == null) return;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    public void onVibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(milliseconds);
    }

    /**
     * True only when there is an active network and it is connected. A network that exists but is
     * still connecting counts as unavailable.
     */
    public boolean isNetworkServiceAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isLocationServiceAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        // Either the GPS provider or the network provider is enough.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public String getNow() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public String getNameNow() {
        // Uses only digits and an underscore, so the result can go into file names, and names sort
        // in time order.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    public boolean writeAppendToFile(String text, String filePath) {
        // The true flag appends to the file and creates it if it is missing. Text is always
        // written as UTF-8.
        try (OutputStream out = new FileOutputStream(filePath, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            onCopyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Depth first, because a directory must be empty before it can be deleted. listFiles returns
     * null for a plain file, which ends the recursion. Failed deletes are ignored.
     */
    public void deleteItemInDirectory(File item) {
        File[] children = item.listFiles();
        if (children != null) {
            for (File child : children) deleteItemInDirectory(child);
        }
        item.delete();
    }

    /**
     * Entry names are relative to srcDir, and srcDir itself gets no entry. If srcDir is not a
     * directory, the archive is written empty and the method still returns true.
     */
    public boolean zipAtPath(String srcDir, String zipPath) {
        File root = new File(srcDir);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            onZipItem(zip, root, "");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void onZipItem(ZipOutputStream zip, File item, String entryPrefix) throws IOException {
        File[] children = item.listFiles();
        if (children == null) return;
        for (File child : children) {
            String entryName = entryPrefix + child.getName();
            if (child.isDirectory()) {
                // A trailing "/" marks a directory entry. The entry is closed before recursing, so
                // files inside it get their own entries.
                zip.putNextEntry(new ZipEntry(entryName + "/"));
                zip.closeEntry();
                onZipItem(zip, child, entryName + "/");
            } else {
                zip.putNextEntry(new ZipEntry(entryName));
                try (InputStream in = new FileInputStream(child)) {
                    onCopyStream(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Neither stream is closed here. Callers open and close both.
     */
    private void onCopyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }

    public Bitmap createBitmapFromShape(Context context, int dimenRes, int drawableRes) {
        int size = context.getResources().getDimensionPixelSize(dimenRes);
        // createBitmap rejects a zero size, so the size is at least 1. If the drawable is missing,
        // the bitmap stays transparent.
        if (size <= 0) size = 1;
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public Bitmap createBitmapFromDrawable(Drawable drawable) {
        // Drawables without an intrinsic size, such as plain colours, report -1. They are drawn as
        // 1x1.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /*
    - radius (m) of the navigation circle: a tenth of the distance from the camera target to the visible corner
     */
    public int getNavigationRadius(SphericalUtils sphericalUtils, Projection projection, LatLng target) {
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        // For example, 5000 m from the target to the north-east corner gives a radius of 500. The
        // radius never goes below 1.
        int radius = (int) (sphericalUtils.computeDistanceBetween(target, bounds.northeast) / 10);
        return radius > 0 ? radius : 1;
    }

    /**
     * Needs the static geoTransformer and mathUtils to be set first. Projected types are cut to
     * whole numbers, so 1234567.89 gives "1234567". Any other type returns latitude and longitude
     * rounded with onDround to 7 places.
     */
    public String[] onTranformsXY(ObjectProjection projection, double lat, double lng) {
        String[] xy = {"", ""};
        if (projection.getF_type() == ObjectProjection.TYPE_NB2000) {
            double[] nb2000 = geoTransformer.Trans_WGS84_LL_To_VN2000_UTM_He_Noi_Bo(lat, lng, projection.getF_meridian(), projection.getF_k());
            xy[0] = (int) nb2000[0] + "";
            xy[1] = (int) nb2000[1] + "";
        } else if (projection.getF_type() == ObjectProjection.TYPE_VN2000) {
            double[] vn2000 = geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(lat, lng, projection.getF_meridian(), projection.getF_k());
            xy[0] = (int) vn2000[0] + "";
            xy[1] = (int) vn2000[1] + "";
        } else if (projection.getF_type() == ObjectProjection.TYPE_WGS84UTM) {
            xy = projection.toWGS84UTM(lat, lng);
        } else {
            xy[0] = mathUtils.onDround(lat, 7) + "";
            xy[1] = mathUtils.onDround(lng, 7) + "";
        }
        return xy;
    }
}
