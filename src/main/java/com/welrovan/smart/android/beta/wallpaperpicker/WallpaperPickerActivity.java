/*
 * Lets the user preview a bundled image or one picked from a content provider, then set it as the
 * system wallpaper. Decoding and setting run in order on one background thread. Their results
 * return to the main thread through a handler. onCreate only records a URI passed in the intent
 * and does not call init. The layout, buttons and first preview therefore appear only once init is
 * invoked, for example from a subclass.
 */
package com.welrovan.smart.android.beta.wallpaperpicker;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.common.ScreenMetricsCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperPickerActivity extends Activity {
    private static final String TAG = "WallpaperPicker";
    /**
     * Request code that ties the picker's answer back to onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 5;

    /**
     * A single thread keeps preview decodes and wallpaper writes in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mPreview;
    private View mProgress;
    private Uri mSelectedUri;
    /**
     * True until a URI is chosen. setWallpaper reads it to choose between the bundled drawable and
     * the picked URI.
     */
    private boolean mBuiltInSelected = true;
    private boolean mInitialized;

    public static Point getDefaultWallpaperSize(WindowManager windowManager) {
        return ScreenMetricsCompat.getScreenSize(windowManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            mSelectedUri = intent.getData();
            mBuiltInSelected = false;
        }
    }

    protected void init() {
        // Guarded so repeated calls do not inflate the layout again or register the listeners
        // twice.
        if (mInitialized) return;
        mInitialized = true;
        setContentView(R.layout.activity_wallpaper_picker);
        mPreview = findViewById(R.id.wallpaper_preview);
        mProgress = findViewById(R.id.wallpaper_progress);
        findViewById(R.id.wallpaper_builtin).setOnClickListener(v -> selectBuiltIn());
        findViewById(R.id.wallpaper_pick_image).setOnClickListener(v -> pickImage());
        findViewById(R.id.wallpaper_set).setOnClickListener(v -> setWallpaper());
        // A URI from the launching intent takes precedence over the bundled image.
        if (mSelectedUri != null) {
            selectUri(mSelectedUri);
        } else {
            selectBuiltIn();
        }
    }

    public void selectBuiltIn() {
        mBuiltInSelected = true;
        mSelectedUri = null;
        // Requires init to have run, because mPreview is null before that.
        mPreview.setImageResource(R.drawable.single_wallpaper);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Toast.makeText(this, R.string.wallpaper_no_picker, Toast.LENGTH_SHORT).show();
        }
    }

    public void selectUri(Uri uri) {
        mBuiltInSelected = false;
        mSelectedUri = uri;
        mExecutor.execute(() -> {
            // The screen size is read on the worker thread and limits how large decode() makes the
            // bitmap.
            Bitmap bitmap = decode(uri, getDefaultWallpaperSize(getWindowManager()));
            mHandler.post(() -> {
                // The activity may be closing by the time decoding ends; the result is then
                // dropped.
                if (isFinishing()) return;
                if (bitmap == null) {
                    Toast.makeText(this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
                    // An unreadable image reverts the selection to the bundled wallpaper, so
                    // setWallpaper still has something to apply.
                    selectBuiltIn();
                } else {
                    mPreview.setImageBitmap(bitmap);
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the current selection unchanged.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectUri(data.getData());
        }
    }

    public void setWallpaper() {
        // The selection and size are copied on the main thread, so taps made while the job runs
        // cannot change what it applies.
        final boolean builtIn = mBuiltInSelected;
        final Uri uri = mSelectedUri;
        final Point size = getDefaultWallpaperSize(getWindowManager());
        // The progress view is null when init has not run.
        if (mProgress != null) mProgress.setVisibility(View.VISIBLE);
        mExecutor.execute(() -> {
            boolean done = false;
            try {
                Bitmap bitmap = builtIn
                        ? BitmapFactory.decodeResource(getResources(), R.drawable.single_wallpaper)
                        : decode(uri, size);
                if (bitmap != null) {
                    WallpaperManager manager = WallpaperManager.getInstance(getApplicationContext());
                    // extractThumbnail scales and centre-crops the bitmap to exactly the screen
                    // size before it reaches the wallpaper manager.
                    manager.setBitmap(ThumbnailUtils.extractThumbnail(bitmap, size.x, size.y));
                    manager.suggestDesiredDimensions(size.x, size.y);
                    done = true;
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot set wallpaper", e);
            }
            // Copied into a final local for the posted lambda. It stays false after a null bitmap
            // or any caught IOException or runtime exception, which leads to the error message.
            final boolean success = done;
            mHandler.post(() -> {
                if (mProgress != null) mProgress.setVisibility(View.GONE);
                if (success) {
                    setResult(RESULT_OK);
                    // onSetResult finishes the activity by default, and subclasses can override
                    // it.
                    onSetResult();
                } else {
                    Toast.makeText(this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private Bitmap decode(Uri uri, Point size) {
        // A built-in selection has no URI, so this returns null.
        if (uri == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the image size. That pass consumes the stream, so a second
            // stream is opened for the real decode.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // A zero or negative size means the data could not be read as an image.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while one more halving still covers the screen on both axes.
            // For example, 4320×9360 against 1080×2340 goes 1 → 2 → 4 and stops there, because 540
            // is below 1080; the result is about 1080×2340.
            while (bounds.outWidth / (options.inSampleSize * 2) >= size.x
                    && bounds.outHeight / (options.inSampleSize * 2) >= size.y) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // A URI that cannot be read or accessed is logged and returns null, which the callers
            // report to the user.
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    protected void onSetResult() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new work but lets queued tasks finish, and their posted results can
        // still arrive after this point.
        mExecutor.shutdown();
        super.onDestroy();
    }
}
