// Stand-in for the ImagePicker library (com.lzy.imagepicker, not served by any registry here): lists the device's
// images (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newest first) in a grid, each shown through
// ImagePicker's image loader. Tapping one returns RESULT_OK with an ArrayList<ImageItem> holding that image under
// ImagePicker.EXTRA_RESULT_ITEMS; 取消 (or back) returns RESULT_CANCELED. Layout: activity_image_grid.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dm.xiaohongqi.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * Offers single selection from the gallery only and ignores ImagePicker's camera, crop and
 * multi-select settings, which the library's grid activity honours.
 */
public class ImageGridActivity extends Activity {

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private int cellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        loadImages();

        GridView gv_images = (GridView) findViewById(R.id.gv_images);
        gv_images.setAdapter(new ImageAdapter());
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<ImageItem> result = new ArrayList<>();
                result.add(images.get(position));
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, result);
                // Answers RESULT_OK, whereas the library's grid activity answers with its own
                // code, ImagePicker.RESULT_CODE_ITEMS.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.tv_empty).setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void loadImages() {
        // Queries on the main thread during onCreate, whereas the library loads images in the
        // background through a loader.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query answers null when there is no media provider
        if (cursor == null) {
            return;
        }
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            item.path = cursor.getString(dataColumn);
            item.name = cursor.getString(nameColumn);
            images.add(item);
        }
        cursor.close();
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageGridActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImagePicker.getInstance().getImageLoader().displayImage(ImageGridActivity.this,
                    getItem(position).path, imageView, cellSize, cellSize);
            return imageView;
        }
    }
}
