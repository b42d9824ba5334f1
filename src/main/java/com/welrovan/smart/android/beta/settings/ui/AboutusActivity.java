/*
 * Shows the About screen and handles its buttons, each being a public method taking a View so the
 * layout can bind it by name. Buttons open the store page, a licence page in WebActivity, an email
 * chooser, or the privacy and terms pages through FullNewsActivity.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.news.FullNewsActivity;

public class AboutusActivity extends LocalizationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the widget module's R, while the strings below come from the
        // snakegame module's R.
        setContentView(com.welrovan.smart.android.beta.widget.R.layout.activity_about);
    }
    public void onFeedback(View view){
        ThemeUtils.openMarketPackage(this,"com.welrovan.smart.android.beta");
    }
    public void onLicence(View view){
        // WebActivity reads the "action_" extra to choose what it shows.
        startActivity(new Intent(this,WebActivity.class)
                .putExtra("action_",2));
    }
    /**
     * A bare "mailto:" URI limits the chooser to email apps, and the recipient goes in
     * EXTRA_EMAIL; any exception, such as having no app to handle the intent, is ignored.
     */
    private void sendEmail(String from) {
        try{
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:"));
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
            // Concatenating with "" turns a null subject into the text "null" rather than failing.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + from); // subject
            startActivity(Intent.createChooser(sendIntent, "Email via..."));
        }catch (Exception az){}
    }
    public void onContactus(View view){
        sendEmail(getString(R.string.subject_contact));
    }

    public void onPrivacy(View view){
        // The first argument is the page title, read from string resources.
        FullNewsActivity.openLink(this,getString(R.string.privacy_policy),"https://company.example/privacy-policy/");
    }
    public void onTerms(View view){
        FullNewsActivity.openLink(this,getString(R.string.about_terms_of_sevices),"https://company.example/terms-of-service/");
    }
}
