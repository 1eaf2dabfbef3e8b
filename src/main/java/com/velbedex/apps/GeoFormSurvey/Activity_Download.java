/*
 * Lists a remote server's map folders as JSON and downloads chosen files into the device's public
 * maps directory. onCreate builds the server URL from preferences and calls onGetContent for
 * "/maps/". Each successful response sets the current folder path `parent` and feeds its "child"
 * array to AdapterContent. Clicking a row either lists that subfolder or, after confirmation,
 * calls onDownloadContent, which queues a DownloadManager request and listens for its completion.
 * `isAsyncing` allows one listing request at a time, and the static `isActived` flag makes HTTP
 * callbacks skip UI work while the activity is paused.
 */
package com.velbedex.apps.GeoFormSurvey;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velbedex.apps.GeoFormSurvey.Utility.Global;
import com.velbedex.libs.FormWizard.Widget.Message.AppMsg;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.shawnlin.preferencesmanager.PreferencesManager;

import cz.msebera.android.httpclient.Header;

import jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class Activity_Download extends Activity
{
    /**
     * Set true in onCreate and onResume and false in onPause; both HTTP callbacks check it before
     * touching views. Being static, it is shared by every instance of this activity.
     */
    public static boolean isActived;
    /**
     * True while a listing request is in flight; onGetContent returns at once while it is set, so
     * a second tap or refresh is dropped, not queued.
     */
    boolean isAsyncing = false;
    Global global;
    DownloadManager downloadManager;
    ListView mSwipeList;
    AdapterContent adapterContent;
    WaveSwipeRefreshLayout mSwipeLayout;

    View prbLoading;
    TextView txtContentPath;

    AsyncHttpClient asyncHttpClient;

    /**
     * Current folder path as last returned by the server's "parent" field, null until the first
     * successful listing. Folder clicks append a name plus "/", and the up button trims a trailing
     * slash, so the code expects values like "/maps/roads/".
     */
    String parent;
    String host, port;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        global = new Global();
        isActived = true;
        isAsyncing = false;

        Global.fontManagerApp.markAsIconContainer(getWindow().getDecorView().getRootView(), Global.typefaceApp);

        //-- Start defines
        /* Back button */
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setImageDrawable(new IconDrawable(this, MaterialIcons.md_arrow_back).colorRes(R.color.white).sizeDp(50));
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity_Download.this.finish();
            }
        });

        /* Up button */
        ImageView imgContentUp = (ImageView) findViewById(R.id.imgContentUp);
        imgContentUp.setImageDrawable(new IconDrawable(this, MaterialCommunityIcons.mdi_arrow_up_bold_circle)
                                .colorRes(R.color.red_500).sizeDp(50));
        imgContentUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Before the first successful listing there is no path to go up from.
                if (parent == null) return;

                // Slashes are stripped before comparing, so "/maps/" and "maps" both count as the
                // root and the button stops there.
                if (parent.replaceAll("/", "").trim().toLowerCase().equals("maps")) return;

                // Two steps climb one level: drop the trailing slash, then cut at the last
                // remaining slash. Example: "/maps/roads/" → "/maps/roads" → "/maps", then the
                // request goes to url + "/maps/". Requires `parent` to end with "/" and contain
                // another slash.
                parent = parent.substring(0, parent.length() - 1);
                parent = parent.substring(0, parent.lastIndexOf("/"));
                // `parent` is reassigned before the request; a successful response overwrites it
                // again with the server's value.
                onGetContent(url + parent + "/");
            }
        });

        /* Content path */
        txtContentPath = (TextView) findViewById(R.id.txtContentPath);

        /* Loading */
        prbLoading = findViewById(R.id.prbLoading);

        /* Content list */
        mSwipeList = (ListView) findViewById(R.id.swipeList);
        mSwipeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // Only JSON object entries react to clicks; anything else is ignored.
                    if (parent.getItemAtPosition(position) instanceof JSONObject)
                    {
                        JSONObject ob = (JSONObject) parent.getItemAtPosition(position);
                        final String name = ob.getString("name");
                        // "dir" chooses between navigating and downloading; a missing "name" or
                        // "dir" throws JSONException, caught below, so the click has no effect.
                        boolean isFolder = ob.getBoolean("dir");

                        if (isFolder)
                        {
                            onGetContent(Activity_Download.this.url + Activity_Download.this.parent + name + "/");
                        }
                        else
                        {
                            //=== Đây là file, start download
                            new MaterialStyledDialog(Activity_Download.this)
                                    .setIcon(R.drawable.ic_geosurvey)
                                    .setCancelable(true)
                                    .withDialogAnimation(true, Duration.FAST)
                                    .withDivider(true)
                                    .setHeaderColor(R.color.alert_primary)
                                    .setTitle(Activity_Download.this.getResources().getString(R.string.app_alert))
                                    .setDescription("Tải về tệp số liệu bản đồ: \n\n\"" + name.toUpperCase() + "\"")
                                    .setPositive(Activity_Download.this.getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback()
                                    {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which)
                                        {
                                            // `parent` is read when OK is pressed, not when the
                                            // row was clicked. Uri.encode keeps "/" literal, so
                                            // "/maps/" + "city a.mbtiles" becomes
                                            // "/download?map=/maps/city%20a.mbtiles"; the
                                            // unencoded name is used as the saved file name.
                                            Activity_Download.this.onDownloadContent(Activity_Download.this.url, "/download?map=" + Uri.encode(Activity_Download.this.parent + name, "/"), name);
                                        }
                                    })
                                    .setNeutral(Activity_Download.this.getResources().getString(R.string.app_cancel), null).build()
                                    .show();
                        }
                    }
                }
                catch (JSONException e)
                {

                }
            }
        });

        /* Swipe refresh */
        mSwipeLayout = (WaveSwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.white));
        // Alpha, red, green and blue components, each 0–255; alpha 168 makes the wave partly
        // transparent.
        mSwipeLayout.setWaveARGBColor(168, 37, 155, 36);
        mSwipeLayout.setOnRefreshListener(new WaveSwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Activity_Download.this.global.onSound(Activity_Download.this, R.raw.sound_send);
                // Refresh re-requests the current folder. If a listing is already running,
                // onGetContent returns early and the running request's callback clears the
                // spinner.
                Activity_Download.this.onGetContent(Activity_Download.this.url + Activity_Download.this.parent);
            }
        });
        //-- End defines

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        asyncHttpClient = new AsyncHttpClient();

        // Host and port come from preferences, falling back to the defaults in Global.
        host = PreferencesManager.getString("PRE_KEY_SERVER_DOMAIN", Global.domain_default);
        port = PreferencesManager.getString("PRE_KEY_SERVER_PORT", Global.port_default);
        url = "http://" + host + ":" + port;

        // Initial listing at the same root where the up button stops.
        onGetContent(url + "/maps/");

        // The check runs after the first request is issued, so a connection error message may
        // appear alongside the network dialog.
        onCheckNetworkService();
    }

    @Override
    protected void onResume()
    {
        Activity_Download.isActived = true;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Activity_Download.isActived = false;
        super.onPause();
    }

    /*
        Get content name at paths
        Input: [String] path, path to get content name
        Output: Non
     */
    public void onGetContent(String path)
    {
        // Guard against overlapping listings; the matching reset happens in both callbacks.
        if (isAsyncing) { return; }

        isAsyncing = true;

        prbLoading.setVisibility(View.VISIBLE);
        asyncHttpClient.get(path, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Cleared before the `isActived` check so a response arriving while paused still
                // unblocks later requests.
                isAsyncing = false;
                // While paused the response is discarded and the list keeps its previous content.
                if (!Activity_Download.isActived) { return; }

                mSwipeLayout.setRefreshing(false);
                prbLoading.setVisibility(View.GONE);

                try
                {
                    // Decoded with the platform default charset. Expected shape: {"parent": "...",
                    // "child": [{"name", "dir", "size"}, ...]}.
                    String sResponse = new String(responseBody);
                    JSONObject jResponse = new JSONObject(sResponse);
                    // The server's value replaces the local path, so the server decides which
                    // folder is current.
                    Activity_Download.this.parent = jResponse.getString("parent");

                    txtContentPath.setText(parent);

                    JSONArray objChild = jResponse.getJSONArray("child");
                    // The adapter is created once; later listings swap its array and notify it,
                    // keeping the same adapter on the list.
                    if (adapterContent == null)
                    {
                        adapterContent = new AdapterContent(Activity_Download.this, objChild);
                        mSwipeList.setAdapter(adapterContent);
                    }
                    else
                    {
                        adapterContent.child = objChild;
                        adapterContent.notifyDataSetChanged();
                    }
                }
                catch (JSONException e)
                {
                    // Covers a non-JSON body or missing keys. If only "child" is missing, `parent`
                    // and the path label have already been updated.
                    new MaterialStyledDialog(Activity_Download.this)
                            .setIcon(R.drawable.ic_geosurvey)
                            .setCancelable(true)
                            .withDialogAnimation(true, Duration.FAST)
                            .withDivider(true)
                            .setHeaderColor(R.color.alert_danger)
                            .setTitle(Activity_Download.this.getResources().getString(R.string.app_alert))
                            .setDescription("Đã có lỗi khi xử lý dữ liệu !\n\n" + e.getMessage())
                            .setPositive(Activity_Download.this.getResources().getString(R.string.app_ok), null).build()
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Reached for non-2xx statuses and for connection errors alike.
                isAsyncing = false;
                if (!Activity_Download.isActived) { return; }

                mSwipeLayout.setRefreshing(false);
                prbLoading.setVisibility(View.GONE);

                Activity_Download.this.onMessage("Xảy ra lỗi kết nối tới máy chủ !", AppMsg.STYLE_DANGER_MEDIUM);
            }
        });
    }

    /*
        Download content to mobile
        Input: [String] baseUrl, path, [String] name, saved file name
     */
    public void onDownloadContent(String baseUrl, String path, final String name)
    {
        // This local `url` shadows the field and includes the download path.
        String url = baseUrl + path;

        // The name comes from the server, so it is checked to keep the saved file under the maps
        // directory before anything is queued.
        if (!isInsideMapsDir(name))
        {
            Activity_Download.this.onMessage("Tên tệp không hợp lệ !", AppMsg.STYLE_DANGER_MEDIUM);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Wi-Fi or mobile data, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setTitle(name);
        request.setDescription("Bản đồ số liệu");
        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Global.pathDirMaps), name)));

        // The returned id is how the receiver below picks its own download out of the completion
        // broadcasts.
        final long idDownload = downloadManager.enqueue(request);
        // One receiver is registered per download. Each receives every completion broadcast and
        // queries only its own id.
        registerReceiver(
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
                        {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(idDownload);
                            Cursor cursor = downloadManager.query(query);

                            // An empty cursor means the id is no longer known to DownloadManager;
                            // nothing is shown.
                            if (cursor.moveToFirst())
                            {
                                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                int columnTitle = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                                int status = cursor.getInt(columnIndex);
                                if(DownloadManager.STATUS_SUCCESSFUL == status)
                                {
                                    global.onSound(Activity_Download.this, R.raw.sound_message);
                                    // The title is the file name set on the request above.
                                    Activity_Download.this.onMessage("Đã tải xong: " + cursor.getString(columnTitle), AppMsg.STYLE_PRIMARY_MEDIUM);
                                }
                                // The receiver unregisters only on a final status, success or
                                // failure; any other status keeps it listening.
                                if (DownloadManager.STATUS_SUCCESSFUL == status || DownloadManager.STATUS_FAILED == status)
                                {
                                    unregisterReceiver(this);
                                }
                            }
                            // Closed in every path once the query has run.
                            cursor.close();
                        }
                    }
                },
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * rejects the base itself (an empty name or ".") and siblings that share a prefix, such as
     * "maps2"; "../x" resolves outside base and is rejected, while "a.mbtiles" is accepted. Any
     * IOException counts as outside.
     */
    private boolean isInsideMapsDir(String name)
    {
        try
        {
            File base = Environment.getExternalStoragePublicDirectory(Global.pathDirMaps).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Shared by listing errors, name rejection and download completion.
     */
    public void onMessage(String sMsg, AppMsg.Style style)
    {
        AppMsg.makeText(Activity_Download.this, sMsg, style).show();
    }

    /*
        Content adapter
     */
    public class AdapterContent extends BaseAdapter
    {
        LayoutInflater layoutInflater;
        Context context;
        /**
         * Built once in the constructor and reused for every row.
         */
        IconDrawable icFolder, icFileMap, icFileOther;

        /**
         * Replaced by onGetContent on each successful listing; getCount reads its length each
         * time, so the row count follows the newest array.
         */
        public JSONArray child;

        /*
            Constructor
            Input: [Context] ctx, context of view
                   [JSONArray] child, content child
         */
        public AdapterContent(Context ctx, JSONArray child)
        {
            context = ctx;
            this.child = child;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            icFolder = new IconDrawable(context, MaterialCommunityIcons.mdi_folder).colorRes(R.color.yellow_700).sizeDp(50);
            icFileMap = new IconDrawable(context, MaterialCommunityIcons.mdi_cloud_download).colorRes(R.color.blue_500).sizeDp(50);
            icFileOther = new IconDrawable(context, MaterialCommunityIcons.mdi_file_document).colorRes(R.color.grey_500).sizeDp(50);
        }

        @Override
        public int getCount()
        {
            return child.length();
        }

        @Override
        public Object getItem(int position)
        {
            try
            {
                // An out-of-range position throws JSONException, and null is returned instead.
                return child.get(position);
            }
            catch (JSONException e)
            {

            }
            return null;
        }

        /**
         * Like getItem but requires an object; non-object entries give null, which getView shows
         * as a placeholder row.
         */
        public JSONObject getItemObject(int position)
        {
            try
            {
                return child.getJSONObject(position);
            }
            catch (JSONException e)
            {

            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            // The position is the id, so ids are not stable across listings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled rows are reused, so every field below is reset on each call.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.item_content, parent, false);
            }

            JSONObject ob = getItemObject(position);

            TextView txtName = (TextView) convertView.findViewById(R.id.txtContentName);
            TextView txtSize = (TextView) convertView.findViewById(R.id.txtContentSize);
            ImageView imgType = (ImageView) convertView.findViewById(R.id.imgContentType);
            // Reset first so a recycled row never keeps the icon of its previous item.
            imgType.setImageDrawable(icFileOther);
            if (ob != null)
            {
                try
                {
                    txtName.setText(ob.getString("name"));
                    // The size text is shown as received with " MB" appended; it is hidden for
                    // folders.
                    txtSize.setText(ob.getString("size") + " MB");
                    if (ob.getBoolean("dir"))
                    {
                        txtSize.setVisibility(View.GONE);
                        imgType.setImageDrawable(icFolder);
                    }
                    else
                    {
                        txtSize.setVisibility(View.VISIBLE);
                        // Case-insensitive: "City.MBTiles" gives ".MBTiles", lowered to
                        // ".mbtiles", and gets the map icon.
                        if (getFileExt(ob.getString("name")).toLowerCase().equals(".mbtiles"))
                        {
                            imgType.setImageDrawable(icFileMap);
                        }
                        else
                        {
                            imgType.setImageDrawable(icFileOther);
                        }
                    }

                }
                catch (JSONException e)
                {
                    // A missing key shows the placeholder name and size.
                    txtName.setText("???".toUpperCase());
                    txtSize.setText("...");
                    txtSize.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                txtName.setText("???".toUpperCase());
                txtSize.setText("...");
                txtSize.setVisibility(View.VISIBLE);
            }

            // Even and odd rows use alternating backgrounds.
            if (position % 2 == 0)
            {
                convertView.setBackgroundResource(R.drawable.ic_item_list_2);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.ic_item_list_1);
            }

            Global.fontManagerApp.markAsIconContainer(convertView, Global.typefaceApp);

            return convertView;
        }

        public String getFileExt(String sFileName)
        {
            // The result includes the dot: "a.b.mbtiles" → ".mbtiles", "a." → ".", and no dot →
            // "".
            int index = sFileName.lastIndexOf(".");
            // No extension
            if (index < 0) return "";
            return sFileName.substring(index, sFileName.length());
        }
    }

    public void onCheckNetworkService()
    {
        if (!new Global().isNetworkServiceAvailable(this))
        {
            // Not cancelable: OK opens the Wi-Fi settings screen and Cancel just closes the
            // dialog.
            new MaterialStyledDialog(this).setIcon(R.drawable.ic_geosurvey)
                    .setHeaderColor(R.color.alert_warning)
                    .setCancelable(false)
                    .withDialogAnimation(true, Duration.FAST)
                    .withDivider(true)
                    .setTitle(getResources().getString(R.string.app_alert))
                    .setDescription("Dịch vụ mạng Wifi/3G chưa được kết nối. Bạn có muốn mở kết nối ngay bây giờ ?")
                    .setPositive(getResources().getString(R.string.app_ok), new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNeutral(getResources().getString(R.string.app_cancel), new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();
        }
    }
}
