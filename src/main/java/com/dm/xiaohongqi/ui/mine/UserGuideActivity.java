/*
 * Lists guide topics from MineAdapter. Tapping a row opens WebsActivity with a guide page address
 * built from the row position, and uses the row's visible title as the page title. Because no
 * share extras are passed, WebsActivity hides its share button for these pages. The back button
 * just closes the screen.
 */
package com.dm.xiaohongqi.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.xiaohongqi.R;
import com.dm.xiaohongqi.adapter.MineAdapter;
import com.dm.xiaohongqi.base.BaseActivity;
import com.dm.xiaohongqi.ui.WebsActivity;

/**
 * 使用指南: the MineAdapter topics; a topic opens its guide page (content id 8 for row 0 .. id 12 for row 4).
 */
public class UserGuideActivity extends BaseActivity {
    private static final String TAG = "UserGuideActivity";
    private ImageView left_title_back;
    private TextView normal_title_text;
    private ListView lv_guide;

    @Override
    public int getLayoutID() {
        return R.layout.activity_user_guide;
    }

    @Override
    public void initView() {
        left_title_back = (ImageView) findViewById(R.id.left_title_back);
        normal_title_text = (TextView) findViewById(R.id.normal_title_text);
        normal_title_text.setText("使用指南");
        lv_guide = (ListView) findViewById(R.id.lv_guide);
        // The adapter decides how many rows appear; the click handler assumes each row position
        // maps to a guide page id.
        lv_guide.setAdapter(new MineAdapter(this));
    }

    @Override
    public void getData() {

    }

    @Override
    public void initEvent() {
        left_title_back.setOnClickListener(this);
        lv_guide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The topic is the title the adapter put in the row.
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                Intent intent = new Intent(UserGuideActivity.this, WebsActivity.class);
                // The page id is the position plus 8; for example, tapping row 2 opens id 10.
                intent.putExtra("url", "http://app.bikeshare.example/Admin/Guide/content/id/" + (position + 8));
                // Each row layout must contain R.id.tv_title, or findViewById returns null and
                // this line throws.
                intent.putExtra("title", tv_title.getText().toString());
                // No share_title or share_content extra is sent, so the opened page shows no 分享
                // button.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void doOther() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_title_back:
                finish();
                break;
        }
    }
}
