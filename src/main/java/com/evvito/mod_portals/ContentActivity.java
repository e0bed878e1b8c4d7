package com.evvito.mod_portals;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The portal itself: the portal number it was opened for and its picture.
 */
public class ContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        // LoadingActivity and PortalLoadingActivity pass the portal number under this key.
        String contentId = getIntent().getStringExtra("Tl63enxcemy73ux");

        TextView titleText = findViewById(R.id.content_text);
        titleText.setText(getString(R.string.O4ckycrwpcqivtphi) + " # " + contentId);

        ImageView imageView = findViewById(R.id.content_image);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(LoadingActivity.loadAssetBitmap(this, "ufywy7ok/kz1d7kjwehl3guf722" + contentId + ".jpg"));
    }
}
