/*
 * Shows an about screen filled from the shared PlayerState.info object. When SongController
 * reports a network, fetchAboutInfo runs an AboutInfoTask against PlayerState.aboutUrl. A result
 * of "1" makes loadAppInfo copy the info fields into this activity, populateViews render them and
 * the FavoriteStore refresh. Without a network the same two steps run only if the FavoriteStore
 * reports it is ready. loadAppInfo must precede populateViews, because populateViews reads the
 * fields it fills.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.music.asynctasks.AboutInfoTask;
import app.music.listener.LoadCallback;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;
import app.music.util.SongController;

import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AboutActivity extends AppCompatActivity{
    SongController themeHelper;
    FavoriteStore dataManager;
    /**
     * These hold copies of PlayerState.info values and stay null until loadAppInfo runs.
     */
    String appName,logoUrl,descriptionHtml,appVersion,companyName,contactInfo,emailValue,siteValue;
    CircularProgressBar progressBar;
    CardView emailCard,websiteCard,companyCard,contactCard;
    TextView appNameView,emailView,siteView,companyView,contactView,versionView;
    WebView descriptionView;
    ImageView logoView;
    AboutInfoTask aboutTask;
    Toolbar toolbar;
    /**
     * Every value comes from the static PlayerState.info, so this shows whatever was last stored
     * there; the method itself fetches nothing.
     */
    private void loadAppInfo()
    {
        appName=PlayerState.info.getAppName();
        logoUrl=PlayerState.info.getLogoUrl();
        descriptionHtml=PlayerState.info.getDescriptionHtml();
        appVersion=PlayerState.info.getAppVersion();
        companyName=PlayerState.info.getCompanyName();
        contactInfo=PlayerState.info.getContactInfo();
        emailValue=PlayerState.info.getEmail();
        siteValue=PlayerState.info.getSite();
        PlayerState.info.getCopyright();
        PlayerState.info.getLicense();
    }
    public void fetchAboutInfo()
    {
        // The spinner shows when the task starts and hides on any result. The views are filled
        // only when the result is "1"; any other string leaves the cards as the layout declared
        // them.
        aboutTask=new AboutInfoTask(new LoadCallback(){

            @Override
            public void onStart()
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String res)
            {
                progressBar.setVisibility(View.GONE);
                if(res.equals("1"))
                {
                    loadAppInfo();
                    populateViews();
                    dataManager.refresh();
                }

            }
        });
        aboutTask.execute(PlayerState.aboutUrl);
    }
    public void populateViews()
    {
        appNameView.setText(appName);
        // A card is revealed only when its trimmed value is non-empty, so a blank or
        // whitespace-only value keeps its card as laid out. A null value would throw here.
        if(!emailValue.trim().isEmpty())
        {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(emailValue);
        }
        if(!siteValue.trim().isEmpty())
        {
            websiteCard.setVisibility(View.VISIBLE);
            siteView.setText(siteValue);
        }
        if(!companyName.trim().isEmpty())
        {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(companyName);
        }
        if(!contactInfo.trim().isEmpty())
        {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contactInfo);
        }
        if(!appVersion.trim().isEmpty())
        {
            versionView.setText(appVersion);
        }
        // The logo path is relative and is appended to PlayerState.imageBaseUrl, so a logo of
        // "a.png" loads imageBaseUrl + "a.png". An empty path hides the image instead.
        if(logoUrl.trim().isEmpty())
        {
            logoView.setVisibility(View.GONE);
        }
        else
        {
            Picasso.get()
                    .load(PlayerState.imageBaseUrl+logoUrl)
                    .into(logoView);
        }


        // The description is wrapped in a full HTML page whose style sets the body text colour and
        // left alignment. The transparent WebView background lets the screen's own background show
        // behind it.
        String html="<html><head><style> body{color:#cc000000 !important;text-align:left}</style></head><body>"+descriptionHtml+"</body></html>";
        descriptionView.setBackgroundColor(Color.TRANSPARENT);
        descriptionView.loadData(html, "text/html;charset=UTF-8", "utf-8");
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        dataManager=new FavoriteStore(this);
        themeHelper=new SongController(this);
        themeHelper.applyWindowFlags(getWindow());
        themeHelper.applyWindowTheme(getWindow());
        toolbar=findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.about_us));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar=(CircularProgressBar)findViewById(R.id.pb_about);
        descriptionView=(WebView)findViewById(R.id.webView);
        appNameView=(TextView)findViewById(R.id.textView_about_appname);
        emailView=(TextView)findViewById(R.id.textView_about_email);
        siteView=(TextView)findViewById(R.id.textView_about_site);
        companyView=(TextView)findViewById(R.id.textView_about_company);
        contactView=(TextView)findViewById(R.id.textView_about_contact);
        versionView=(TextView)findViewById(R.id.textView_about_appversion);
        logoView=(ImageView)findViewById(R.id.imageView_about_logo);
        appNameView.setTypeface(appNameView.getTypeface(),Typeface.BOLD);
        emailCard=(CardView)findViewById(R.id.ll_email);
        websiteCard=(CardView)findViewById(R.id.ll_website);
        contactCard=(CardView)findViewById(R.id.ll_contact);
        companyCard=(CardView)findViewById(R.id.ll_company);
        dataManager.isReady();

        // Online, the task fetches info before anything is shown. Offline, info already held is
        // shown only when the FavoriteStore says it is ready; otherwise the screen stays unfilled.
        if(themeHelper.isNetworkAvailable())
        {
            fetchAboutInfo();
        }
        else
        {
            if(dataManager.isReady())
            {
                loadAppInfo();
                populateViews();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, acts like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
