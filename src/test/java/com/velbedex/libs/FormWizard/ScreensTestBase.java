/*
 * Extends WizardTestBase with helpers for fields that open their own screens. startForm wraps
 * field definitions from def into a single step. open taps a field's button, checks the started
 * intent and builds the screen from it. backToForm returns that screen's result to the form under
 * the same request. A fake MediaStore, registered before each test, lets pickedPhoto hand out
 * media URIs for JPEG files written to external storage.
 */
package com.velbedex.libs.FormWizard;

import static com.velbedex.apps.GeoFormSurvey.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A one-step form holding the fields under test; each field opens its screen, whose result goes back as Android sends it. */
abstract class ScreensTestBase extends WizardTestBase {
    /** a real 1x1 JPEG (what a camera or the phone's gallery holds) */
    static final byte[] JPEG = Base64.getDecoder().decode("/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/"
            + "wAALCAABAAEBAREA/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUFBAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2Jy"
            + "ggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVWV1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW"
            + "19jZ2uHi4+Tl5ufo6erx8vP09fb3+Pn6/9oACAEBAAA/APn+v//Z");
    /**
     * The intent from the last call to open, which backToForm passes back as the request the
     * result answers. open must therefore come before backToForm.
     */
    Intent request;
    PhoneMediaStore media;

    @Before
    public void setUpMediaStore() {
        // Registers the fake under the MediaStore authority, so image content URIs resolve to this
        // provider during the test.
        media = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * F_ALIAS repeats the name. options must be valid JSON text, or the JSONObject constructor
     * throws. value can be any JSON value, such as a JSONArray.
     */
    static JSONObject def(String name, String view, int code, String options, Object value) throws Exception {
        return new JSONObject().put("F_NAME", name).put("F_ALIAS", name).put("F_VIEW", view).put("F_CODE", code)
                .put("F_OPTION", new JSONObject(options)).put("F_VALUE", value);
    }

    void startForm(JSONObject... fields) throws Exception {
        JSONObject step = new JSONObject().put("TITLE", "Fields").put("FIELDS", new JSONArray());
        // Fields keep the order given, which is the index that value() later reads.
        for (JSONObject f : fields) step.getJSONArray("FIELDS").put(f);
        start(new JSONObject().put("START", "STEP_1").put("STEP_1", step).toString(), newConfig());
    }

    /** Taps the field's button; the screen it asks for (with that request code) starts for real. */
    <T extends Activity> T open(View button, Class<T> type, int requestCode) {
        tap(button);
        // If the tap started nothing, started is null and reading requestCode throws.
        IntentForResult started = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        request = started.intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The screen is built from the form's own intent, so it sees exactly the extras the form
        // sent.
        T screen = Robolectric.buildActivity(type, request).setup().get();
        idle();
        return screen;
    }

    /** The screen has finished: Android hands its result to the form. */
    void backToForm(Activity screen) {
        // Asserted first, so a screen that did not finish cannot pass a result to the form.
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code and intent to the wizard's onActivityResult under the
        // request that opened it.
        shadowOf(wizard).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** A photo in the phone's gallery; the picker (ACTION_PICK) answers with its media URI. */
    Intent pickedPhoto(String name) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // mkdirs creates DCIM/Camera on first use and does nothing if it already exists.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), JPEG);
        return new Intent().setData(media.add(photo.getPath()));
    }

    /** The phone's MediaStore as the picker uses it: a media URI per image file. */
    public static class PhoneMediaStore extends ContentProvider {
        /**
         * Paths in insertion order. A file's media id is its index plus one.
         */
        final List<String> files = new ArrayList<>();

        Uri add(String path) {
            files.add(path);
            // The id is the list size after adding, so the first file gets id 1 and the second id
            // 2.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        String file(Uri uri) {
            // Turns the id back into a list index. An id that add never handed out throws
            // IndexOutOfBoundsException.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers every query with one row holding the file path in the DATA column, whatever
            // projection, selection or sort was asked for.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{file(uri)});
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Only query is served. Writes change nothing and return null or 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
