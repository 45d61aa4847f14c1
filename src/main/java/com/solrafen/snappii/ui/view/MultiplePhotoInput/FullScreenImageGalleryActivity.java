package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;

/**
 * The photos of a multiple photo input full screen, one a page; where the input allows it the shown
 * photo can be removed. Answers RESULT_OK with the photos kept (PHOTOS) once one was removed.
 */
public class FullScreenImageGalleryActivity extends AppCompatActivity {

    public static final String PHOTOS = "photos";
    public static final String POSITION = "position";
    public static final String CAN_DELETE = "canDelete";

    private ArrayList<String> photos;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        photos = state.getStringArrayList(PHOTOS);
        if (photos == null) {
            photos = new ArrayList<>();
        }
        pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PhotosAdapter());
        pager.setCurrentItem(state.getInt(POSITION, 0));
        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        if (getIntent().getBooleanExtra(CAN_DELETE, false)) {
            Button delete = new Button(this);
            delete.setText(Utils.getLocalString("deleteButton", "Delete"));
            delete.setOnClickListener(v -> deleteCurrent());
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        int position = pager.getCurrentItem();
        photos.remove(position);
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PHOTOS, photos));
        if (photos.isEmpty()) {
            finish();
            return;
        }
        pager.setAdapter(new PhotosAdapter());
        pager.setCurrentItem(Math.min(position, photos.size() - 1));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(PHOTOS, photos);
        outState.putInt(POSITION, pager.getCurrentItem());
    }

    private class PhotosAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideApp.with(image).load(photos.get(position)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
