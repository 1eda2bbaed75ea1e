/*
 * Lets the user pick cover art for a track from a web image search. onCreate reads the query and
 * extras from the launching intent, takes the search address from a saved setting, sets up a
 * three-column grid whose adapter shares the imageUrls list, and starts ImageSearchTask when a
 * network is reported. The task fetches the results page with jsoup on a background thread,
 * collects image addresses into imageUrls and hands them to the adapter on the UI thread. Tapping
 * an image shows the loading bar and starts ArtworkDownloadRunnable on its own thread. Results of
 * that download reach the views only as messages to MainHandler.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.ImageAdapter;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import kx.music.equalizer.player.util.Logger;

import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Acts as its own click listener for the back, retry and source-link views, and as the adapter's
 * listener for image taps.
 */
public class InternetArtWorkActivity extends Activity implements View.OnClickListener, ImageAdapter.ImageAdapterListener {

    private final String logTag = InternetArtWorkActivity.class.getSimpleName();
    private LinearLayout backButton;
    private TextView noNetText;
    private RecyclerView recyclerView;
    /**
     * Search text from the intent's "title" extra. It is URL-encoded both for the page fetch and
     * for the link shown in connectionText.
     */
    private String query;


    private ImageAdapter imageAdapter;
    private ProgressBar loadingBar;
    /**
     * Backs both the grid adapter and the search result. The task appends to this list and returns
     * the same object, so the adapter and the activity hold one list.
     */
    private List<String> imageUrls = new ArrayList<>();
    private ImageSearchTask searchTask;//下载封面搜索任务类
    private TextView connectionText;
    /**
     * Ends with the q= parameter, so the encoded query can be appended directly.
     */
    private String searchUrlPrefix = "https://www.google.com/search?site=imghp&tbm=isch&source=hp&q=";
    /**
     * Intent "id" extra, 0 when absent.
     */
    long id = 0;
    /**
     * Upper bound on images taken from one results page; in the three-column grid, 21 images fill
     * seven rows.
     */
    private int maxResults = 21;

    /**
     * Chooses both the user agent that is sent and the parser that reads the page, so the two
     * always change together.
     */
    private boolean useBrowserAgent = true;
    private String userAgent = "Mozilla/5.0 (Windows NT 5.1; en-US) " +
            "AppleWebKit/535.12 (KHTML, like Gecko) Chrome/22.0.1229.79 Safari/535.12";


    private final int searchMode = 1;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:

                finish();
                break;
            // Tapping the error text retries the search; the shown code makes it visible only
            // after a failed, empty or offline search.
            case R.id.tv_no_net:

                startSearch();
                break;
            case R.id.tv_cover_connection:

                // Opens a fixed web page in the browser through an ACTION_VIEW intent.
                Uri uri = Uri.parse("https://www.baidu.com");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
        }
    }

    /**
     * Fetches and parses the results page off the UI thread, then updates the grid or the error
     * text in onPostExecute, which runs on the UI thread.
     */
    private class ImageSearchTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {

            try {
                // The query is encoded for the URL, as in the link shown to the user.
                Connection imageSearchConnection = Jsoup.connect(searchUrlPrefix+Uri.encode(query));

                imageSearchConnection.userAgent(useBrowserAgent ? userAgent : "Mozilla/5.0 (jsoup)");
                // 15 * 1000 = 15000 ms timeout; when it expires, the catch below runs and the list
                // is returned as it stands.
                imageSearchConnection.timeout(15 * 1000);
                Document imageSearchResultsDocument = imageSearchConnection.get();

                if (useBrowserAgent) {
                    parseGoogleResults(imageSearchResultsDocument);
                } else {
                    parseTableResults(imageSearchResultsDocument);
                }

            } catch(OutOfMemoryError e) {

                // Any failure, including running out of memory on a large page, is only logged,
                // and whatever was added so far is returned.
                Logger.log("测试", "异常--" + ImageSearchTask.class.getSimpleName() + " 内存溢出了"+e.getMessage());
            } catch (Exception e) {
                Logger.log("测试", "异常--" + ImageSearchTask.class.getSimpleName() + " "+e.getMessage());
            }
            return imageUrls;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // An empty list covers both no matches and any failure in doInBackground, so both
            // cases show the not-found text.
            if (list == null || list.size() == 0) {
                noNetText.setVisibility(View.VISIBLE);
                noNetText.setText(R.string.not_found);
            } else {

                imageAdapter.setImageUrls(list);
            }
            // The loading bar shown by setupContent is hidden however the search ended.
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and their click handlers; it must run before setupContent and startSearch,
     * which use these fields.
     */
    private void initViews() {
        backButton = findViewById(R.id.ll_back);
        backButton.setOnClickListener(this);
        noNetText = findViewById(R.id.tv_no_net);
        noNetText.setOnClickListener(this);
        loadingBar = findViewById(R.id.pb_loading);
        connectionText = findViewById(R.id.tv_cover_connection);
        connectionText.setOnClickListener(this);
        recyclerView = findViewById(R.id.net_recycler_view);
    }

    /**
     * Checks connectivity first; with no network it shows the connection error in noNetText
     * instead of starting a task. Each call creates a new ImageSearchTask.
     */
    private void startSearch() {
        if (isNetworkAvailable(getApplication())) {
            noNetText.setVisibility(View.GONE);
            searchTask = new ImageSearchTask();
            searchTask.execute();
        } else {
            noNetText.setVisibility(View.VISIBLE);
            noNetText.setText(R.string.connect_error);
        }
    }

    /**
     * Runs on the main looper, so the download thread can hand view updates to the UI thread as
     * messages. Messages are dropped once the weak reference has been cleared.
     */
    private class MainHandler extends Handler {

        private WeakReference activityRef;

        public MainHandler(InternetArtWorkActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = (Activity) activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                // saveBitmap sends 1 after the file is written to hide the loading bar;
                // onDownloadFailed sends 2, which also shows the not-found text.
                case 1:
                    loadingBar.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingBar.setVisibility(View.GONE);
                    noNetText.setVisibility(View.VISIBLE);
                    noNetText.setText(R.string.not_found);
                    break;
            }
        }
    }

    private MainHandler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_art_work);
        initViews();
        // The extras are read and the search address is resolved before setupContent, because
        // setupContent builds the link from query and searchUrlPrefix and then starts the search.
        readIntentExtras();
        // The search address is a setting; without one it is the address above.
        searchUrlPrefix = (String) SharedPrefsUtil.get(this, "artwork_search_url", searchUrlPrefix);
        setupContent();
    }

    private void readIntentExtras() {
        query = getIntent().getStringExtra("title");
        id = getIntent().getLongExtra("id", 0);
        markFlag = getIntent().getBooleanExtra("mark", false);
        Logger.log(logTag, " "+"getData"+" mQueryContent=" + query+" id=" + id+" make=" + markFlag);
    }

    private void setupContent() {
        loadingBar.setVisibility(View.VISIBLE);
        //设置网格管理器
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        //设置适配器
        imageAdapter = new ImageAdapter(this, imageUrls);
        recyclerView.setAdapter(imageAdapter);
        imageAdapter.setListener(this);
        // Builds a clickable anchor to the same results page the task fetches, labelled with
        // resource_click. LinkMovementMethod makes the anchor respond to taps.
        connectionText.setText(Html.fromHtml("<a href=\"" + searchUrlPrefix+Uri.encode(query) + "\">" + getResources().getString(R.string.resource_click) + "</a> "));
        connectionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Created before any image can be tapped, because onDownloadFailed and saveBitmap post
        // through it.
        mainHandler = new MainHandler(this);
        startSearch();
    }

    /**
     * Each matching div holds a JSON object whose "ou" value is taken as an image address. Only
     * the first min(size, maxResults) divs are read: with 40 matches max = 21, with 10 it stays
     * 10. A div whose text is not valid JSON or lacks "ou" is skipped, and the loop goes on.
     */
    private void parseGoogleResults(Document document) {
        ArrayList<Element> elms = document.select( "div.rg_meta.notranslate");
        if(elms == null) return;
        int max = elms.size();
        max = max > maxResults ? maxResults : max;
        for(int i=0;i< max;i++) {
            try{
                Element element = elms.get(i);
                JSONObject jsonObject = new JSONObject(element.text());
                imageUrls.add(jsonObject.getString("ou"));

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageClick(View v, int position, String url) {
        // Shows the loading bar before the download starts; MainHandler hides it again on message
        // 1 or 2.
        loadingBar.setVisibility(View.VISIBLE);
        downloadImage(url);
    }

    /**
     * Takes the src attribute of every img inside the element with id images_table, in page order
     * and with no count limit.
     */
    private void parseTableResults(Document document) {
        ArrayList<Element> imageElements = document.getElementById("images_table").select("img");
        for (int i = 0; i < imageElements.size(); i++) {
            Element imageElement = imageElements.get(i);
            String imageUrl = imageElement.attr("src");
            imageUrls.add(imageUrl);
        }
    }

    /**
     * 检查网络是否可用
     */
    public boolean isNetworkAvailable(Context context) {
        // Returns false when context is null, when there is no active network, or when the lookup
        // throws; otherwise it returns the active network's isAvailable().
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkinfo = cm.getActiveNetworkInfo();
                if (networkinfo != null) {
                    return networkinfo.isAvailable();
                }
            }
        } catch (Throwable e) {
            Logger.log("", "Error##" + e.getMessage());
        }
        return false;
    }

    /**
     * 下载图片
     */
    public void downloadImage(final String url) {
        // The runnable gets this activity and the URL. Each tap gets a fresh thread, so several
        // taps start several downloads.
        Thread thread = new Thread(new ArtworkDownloadRunnable(this, url), "\u200bkx.music.equalizer.player.ui.InternetArtWorkActivity");
        thread.start();
    }


    /** The chosen picture could not be downloaded (ArtworkDownloadRunnable). */
    void onDownloadFailed() {
        // Message 2 hides the loading bar and shows the not-found text on the UI thread.
        mainHandler.sendEmptyMessage(2);
    }

    /**
     * Writes the bitmap to a new file in a musicPlay8 folder under external storage, asks the
     * media scanner to index it, then tells MainHandler to hide the loading bar.
     */
    public void saveBitmap(Bitmap bitmap) {
        String imagePath = null;
        String dir = Environment.getExternalStorageDirectory().getPath() + "/musicPlay8";
        File fp = new File(dir);
        // mkdir creates only the last folder of this path.
        if (!fp.exists()) {
            fp.mkdir();
        }
        // The name is img_ plus the current time in milliseconds, so saves made in different
        // milliseconds get different files.
        String imageName = "img_" + System.currentTimeMillis() + ".jpg";
        imagePath = dir + "/" + imageName;
        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            // Written as JPEG at quality 100, under a .jpg name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把位图输出到指定的文件中
            fos.close();
        } catch (Exception e) {
            // A write failure is only printed; the scan request and message 1 below still run.
            e.printStackTrace();
        }
        // A null MIME type array lets the scanner infer the type from the .jpg extension. scanFile
        // returns before scanning finishes, so message 1 is sent without waiting for the scan.
        try {
            //通知图库更新
            MediaScannerConnection.scanFile(getApplication(), new String[]{imagePath}, null,
                    new ArtworkScanListener(this, imagePath));
            //发送handler通知
            mainHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intent "mark" extra, false when absent.
     */
    boolean markFlag = false;

}
