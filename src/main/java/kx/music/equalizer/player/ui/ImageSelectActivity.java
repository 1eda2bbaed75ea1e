/*
 * Lists the images in MediaStore's external storage in a grid. When one is tapped, it stores that
 * image's path as the cover for the id passed as selectId, broadcasts the change and closes. A
 * CursorLoader started through LoaderManager runs the query. onLoadFinished rebuilds the images
 * list that backs the adapter, and the click handler reads paths from that same list by grid
 * position.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import kx.music.equalizer.player.AlbumArtUtils;
import kx.music.equalizer.player.R;
import kx.music.equalizer.player.adapter.CoverGridAdapter;
import kx.music.equalizer.player.lrc.SharedPrefsUtil;
import kx.music.equalizer.player.model.ImageItem;

public class ImageSelectActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private final String logTag = "ImageSelectActivity";
    private CoverGridAdapter adapter;
    private GridView gridView;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Stays 0 unless readIntent finds the selectId extra.
     */
    private long selectedId = 0L;
    /**
     * 读取需要的数据
     */
    private void readIntent(){
        selectedId = getIntent().getLongExtra("selectId", selectedId);
    }
    /**
     * 设置封面选择
     */
    private void setupGrid() {
        gridView = findViewById(R.id.gv_image_show);
        gridView.setOnItemClickListener(new CoverItemClickListener());
        adapter = new CoverGridAdapter(this, images);
        gridView.setAdapter(adapter);
        // Loader id 1 with no arguments; results come back through onLoadFinished on this
        // activity.
        getLoaderManager().initLoader(1, null, this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        setupGrid();
        // Reading the intent after the loader starts is enough, because selectedId is used only
        // when an item is clicked.
        readIntent();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA};
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared on every load, so a reload does not append duplicates to the list the adapter
        // shows.
        if (images != null && images.size() > 0) {
            images.clear();
        }
        // An empty cursor leaves the list empty, and the grid is still refreshed below.
        if (cursor.moveToNext()) {
            // 查询数据库
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int dataIndex1 = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                ImageItem item = new ImageItem();
                // 获取图片的路径
                String path = cursor.getString(dataIndex);
                // 获取图片的生成日期
                Long dateTime = cursor.getLong(dateIndex);
                String fileName = cursor.getString(dataIndex1);
                // Each item keeps only the DATA column's file path, which later becomes the cover
                // path.
                item.setPath(fileName);
                images.add(item);
            } while (cursor.moveToNext());
        }
        adapter.setImages(images);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {

    }
    class CoverItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the path under the key "cover_" plus the id, e.g. "cover_42", and passes the
            // same path to AlbumArtUtils.saveCover. The update.cover broadcast carries the id and
            // path and is among the actions the folder track list registers for.
            SharedPrefsUtil.put(getApplication(), "cover_" + String.valueOf(selectedId), images.get(position).getPath());
            AlbumArtUtils.saveCover(ImageSelectActivity.this, images.get(position).getPath(), selectedId);
            // 发送一个广播更新ui
            Intent intent = new Intent("kx.music.equalizer.player.update.cover");
            intent.putExtra("changeSelectedId", selectedId);
            intent.putExtra("coverPath", images.get(position).getPath());
            sendBroadcast(intent);
            // 关闭节目
            finish();
        }
    }
}
