package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen: copies the picked image to the destination file as it is (no
 * cropping or scaling) and returns the destination as the crop, or {@link UCrop#RESULT_ERROR}.
 */
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri in = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri out = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream from = getContentResolver().openInputStream(in);
             OutputStream to = new FileOutputStream(out.getPath())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; ) to.write(buffer, 0, n);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        } catch (IOException | RuntimeException e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
