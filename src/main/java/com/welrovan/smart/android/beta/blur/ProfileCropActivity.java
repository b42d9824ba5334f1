/*
 * Turns the image at the starting intent's data URI into a 256 by 256 PNG avatar in the app's
 * private files directory. It finishes at once with RESULT_OK or RESULT_CANCELED and shows no
 * screen of its own. saveAvatar reads the stream twice: first for the image size only, then to
 * decode a reduced bitmap that it crops to a centred square and scales.
 */
package com.welrovan.smart.android.beta.blur;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileCropActivity extends Activity {
    private static final int AVATAR_SIZE = 256;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        setResult(uri != null && saveAvatar(uri) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean saveAvatar(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample while halving once more still leaves the short side at least
            // AVATAR_SIZE. A 3000x2000 image gives sample 4, because 2000/8 = 250 stops the loop,
            // and decodes to about 750x500. An unreadable header leaves the bounds negative, so
            // the sample stays 1 and the second decode decides.
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= AVATAR_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                source = BitmapFactory.decodeStream(in, null, options);
            }
            if (source == null) {
                return false;
            }
            int size = Math.min(source.getWidth(), source.getHeight());
            // Crops the largest centred square: a 750x500 bitmap gives 500x500 at x offset (750 -
            // 500) / 2 = 125.
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
            // The same file name is used each time, so an earlier avatar is overwritten.
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), "_avatar.png"))) {
                avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }
}
