/*
 * Previews a shared item (local image, web image or text) and lets the user share it, set it as an
 * image, or download it. onCreate reads the payload, then setupViews records which target apps are
 * installed, hides buttons that cannot work and loads the preview. Every action button first shows
 * an interstitial, and its close callback either calls shareVia with a type code (0 any app, 1
 * WhatsApp, 2 Facebook, 3 Instagram, 5 set as) or starts the download. shareVia builds the send
 * intent, wraps it in a chooser and passes it to launchIntent, which makes sure storage permission
 * is granted before starting it. onDestroy shows one more interstitial unless a download was
 * started.
 */
package com.evdenia.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.appflow.AdmobAdsModule;
import com.google.android.appflow.AppServices;
import androidx.activity.OnBackPressedCallback;
import com.google.android.appflow.BaseAdActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.appflow.AppDrawables;
import com.google.android.appflow.FileHelper;
import com.google.android.appflow.FragmentFactory;
import com.google.android.appflow.PermissionHelper;
import com.google.android.appflow.SectionType;
import com.google.android.appflow.ShareContentBinding;
import com.google.android.appflow.StringResources;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

public class ShareContentActivity extends BaseAdActivity {

    private ShareContentBinding binding;
    ShareActivityPayloadDto payload;
    /**
     * The install flags are set in setupViews and read by buildChooser, so setupViews must run
     * before any share.
     */
    boolean whatsappInstalled;
    boolean whatsappBusinessInstalled;
    boolean facebookInstalled;
    boolean facebookLiteInstalled;
    boolean instagramInstalled;
    /**
     * Set when a download starts or when the exit interstitial closes, and checked by onDestroy to
     * skip that interstitial.
     */
    boolean downloadStarted = false;

    private void shareVia(int resType) {
        // Any exception while building or launching is logged rather than thrown, and a null
        // payload, intent or chooser ends the call with no feedback to the user.
        try {
            if (payload == null) {
                return;
            }
            Intent shareIntent = buildShareIntent(resType);
            if (shareIntent == null) {
                return;
            }
            Intent chooser = buildChooser(shareIntent,resType);
            if (chooser == null) {
                return;
            }

            launchIntent(chooser);
        } catch (Exception ex) {
            AppServices.getInstance().getLogger().error("ShareContentActivity","[1]Share dialog exception",ex);
        }
    }

    private void launchIntent(Intent chooser) {
        // Without permission the request callback calls launchIntent again on grant, so the
        // chooser starts only once permission is held; a denial shows a message instead.
        if (ContextCompat.checkSelfPermission(this, getStoragePermission()) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(this, 102, getString(StringResources.storagePermissionMessage), new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted, int requestCode) {
                    if(isGranted){
                        launchIntent(chooser);
                    }
                    else{
                        showMessage(getString(StringResources.storagePermissionMessage));
                    }
                }
            });
        } else {
            // The chooser receives access to the payload's URI before it starts, so the chosen app
            // can read the image.
            if((payload.getUriStr() != null) && (Uri.parse(payload.getUriStr()) != null)) {
                FileHelper.grantUriPermission(this,chooser, Uri.parse(payload.getUriStr()));
            }
            startActivity(chooser);
        }
    }

    /**
     * The chooser parameter is the send intent built by buildShareIntent. Setting its package
     * narrows the chooser to that app, and types other than 0, 1, 2, 3 and 5 return null.
     */
    private Intent buildChooser(Intent chooser, int resType) {
        if (resType == 0) {
            return Intent.createChooser(chooser, "Share via:");
        }
        if (resType == 1) {
            // Prefers WhatsApp, then WhatsApp Business; with neither installed no package is set
            // and the chooser lists every target.
            if (whatsappInstalled) {
                chooser.setPackage("com.whatsapp");
            } else {
                if (whatsappBusinessInstalled) {
                    chooser.setPackage("com.whatsapp.w4b");
                }
            }
            return Intent.createChooser(chooser, "Share via:");
        }
        if (resType == 2) {
            if (facebookInstalled) {
                chooser.setPackage("com.facebook.katana");
            } else {
                if (facebookLiteInstalled) {
                    chooser.setPackage("com.facebook.lite");
                }
            }
            return Intent.createChooser(chooser, "Share via:");
        }
        if (resType == 3) {
            if (instagramInstalled) {
                chooser.setPackage("com.instagram.android");
            }
            return Intent.createChooser(chooser, "Share via:");
        }
        if(resType == 5){
            // Set-as needs the URI as data with an image type. Without a URI it returns null, so
            // shareVia stops.
            if((payload.getUriStr() != null) && (Uri.parse(payload.getUriStr()) != null)) {
                chooser.addCategory(Intent.CATEGORY_DEFAULT);
                chooser.setDataAndType(Uri.parse(payload.getUriStr()), "image/*");
                chooser.putExtra("jpg","image/*");
                return Intent.createChooser(chooser, "Set As");
            }
            else return null;
        }
        return null;
    }

    private Intent buildShareIntent(int resType) {
        Intent shareIntent = null;
        // Code 5 uses ACTION_ATTACH_DATA so the receiver treats the image as something to set;
        // every other code sends with ACTION_SEND.
        if(resType == 5) {
            shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        }
        else{
            shareIntent = new Intent(Intent.ACTION_SEND);
        }

        String appLink = AppServices.getInstance().getApp().getTinyUrl();
        // The app link is appended only when the body does not already contain it. The body is
        // stored back on the payload, so with body "Hello" and link L the first share gives
        // "Hello\r\nTo more L" and a second share leaves it unchanged.
        if ((appLink != null) && (appLink.length() > 0))
        {
            if (payload.getBody() != null) {
                if (payload.getBody().indexOf(appLink) == -1) {
                    payload.setBody(payload.getBody() + "\r\nTo more " + appLink);
                }
            }
            else {
                payload.setBody("\r\nTo more " + appLink);
            }
        }
        if (payload.getBody() != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, payload.getBody());
        }
        // The subject falls back from the payload's subject, to the app title, to a fixed text
        // when the app object is null.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, payload.getSubject() != null ? payload.getSubject() : AppServices.getInstance().getApp() != null ? AppServices.getInstance().getApp().getTitle() : "Image Shared by Engineers Day Greeting Quotes");
        if (payload.getContentType() != null) {
            shareIntent.setType(payload.getContentType());
        }
        if (payload.getUriStr() != null) {
            Uri imageUri = Uri.parse(payload.getUriStr());
            if (imageUri != null) {
                // The stream URI carries read and write grant flags so the receiving app can open
                // it.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }
        return shareIntent;
    }

    private void setupClickListeners() {
        binding.whatsappButton.setOnClickListener(this::onWhatsAppClick);
        binding.facebookButton.setOnClickListener(this::onFacebookClick);
        binding.instagramButton.setOnClickListener(this::onInstagramClick);
        binding.shareButton.setOnClickListener(this::onShareClick);
        binding.downloadButton.setOnClickListener(this::onDownloadClick);
        binding.setAsButton.setOnClickListener(this::onSetAsClick);
    }

    private void setupViews() {
        // Lets long body text scroll inside its view.
        binding.bodyText.setMovementMethod(new ScrollingMovementMethod());
        setupClickListeners();

        PackageManager pm = this.getPackageManager();
        // A package counts as installed when the package manager returns a launch intent for it.
        whatsappInstalled = pm.getLaunchIntentForPackage("com.whatsapp") != null;
        whatsappBusinessInstalled = pm.getLaunchIntentForPackage("com.whatsapp.w4b") != null;
        facebookInstalled = pm.getLaunchIntentForPackage("com.facebook.katana") != null;
        facebookLiteInstalled = pm.getLaunchIntentForPackage("com.facebook.lite") != null;
        instagramInstalled = pm.getLaunchIntentForPackage("com.instagram.android") != null;

        if (!whatsappInstalled && !whatsappBusinessInstalled) {
            binding.whatsappButton.setVisibility(View.GONE);
        }
        if (!facebookInstalled && !facebookLiteInstalled) {
            binding.facebookButton.setVisibility(View.GONE);
        }
        if (!instagramInstalled) {
            binding.instagramButton.setVisibility(View.GONE);
        }

        // The action bar title comes from the payload, so loadPayload must run first.
        getSupportActionBar().setTitle(payload.getDlgTitle());

        AppServices.getInstance().getLogger().debug("ShareContentActivity", "payload:" + payload);

        AppServices.getInstance().getAdManager().showRandomNativeAd(binding.nativeAdContainer, 1, AdmobAdsModule.NativeAdSize.MEDIUM);

        // Without a web URL there is nothing to download: the preview shows the local URI image
        // or, when that is missing too, the body text. INVISIBLE keeps the image's layout space.
        if ((payload.getWebUrl() == null) || (payload.getWebUrl().trim().length() == 0)) {
            binding.downloadButton.setVisibility(View.GONE);
            if (payload.getUriStr() != null) {
                Uri imageUri = Uri.parse(payload.getUriStr());
                binding.previewImage.setImageURI(imageUri);
            } else {
                binding.bodyText.setVisibility(View.VISIBLE);
                binding.previewImage.setVisibility(View.INVISIBLE);
                binding.bodyText.setText(payload.getBody());
            }
        }
        else
        {
            // The web image is loaded with a placeholder and center crop, and only when the helper
            // returns a usable context.
            if ((binding.previewImage != null) && (payload.getWebUrl() != null) && (payload.getWebUrl().trim().length() > 0)) {
                Context safeContext = AppServices.getInstance().getAppFlowHelper().getSafeContext(ShareContentActivity.this);
                if (safeContext != null) {
                    Glide.with(safeContext)
                            .load(payload.getWebUrl())
                            .placeholder(AppDrawables.PLACEHOLDER)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(binding.previewImage);
                }
            } else {
                AppServices.getInstance().getLogger().debug("ShareContentActivity", "ImageView_preview or payload.getWebUrl() is null");
            }
        }

        // Set-as is hidden when there is no URI or when the title is "Share App".
        if (payload.getUriStr() == null || (payload.getUriStr().trim().length() == 0) || ("Share App".equals(payload.getDlgTitle()))) {
            binding.setAsButton.setVisibility(View.GONE);
        }

        // A share status of 1 hides both the download and set-as buttons.
        if(payload != null && payload.getShareStatus() == 1){
            binding.downloadButton.setVisibility(View.GONE);
            binding.setAsButton.setVisibility(View.GONE);
        }
    }

    private void onSetAsClick(View view) {
        // The action runs in onClosed whatever the success flag is, so it happens even when no ad
        // is shown.
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                shareVia(5);
            }
        });
    }

    private void onDownloadClick(View view) {
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                // Marking the download first stops onDestroy from showing its interstitial. The
                // file name derived from the web URL is passed to downloadFile twice.
                downloadStarted = true;
                String targetFileName = FileHelper.getFileName(ShareContentActivity.this,payload.getWebUrl());
                AppServices.getInstance().getAppFlowHelper().downloadFile(ShareContentActivity.this, payload.getWebUrl(), targetFileName, targetFileName,"Image downloading by Engineers Day Greeting Quotes");
        }
        });
    }

    private void onShareClick(View view) {
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                shareVia(0);
        }
        });
    }

    private void onInstagramClick(View view) {
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                shareVia(3);
            }
        });
    }

    private void onFacebookClick(View view) {
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                shareVia(2);
            }
        });

    }

    private void onWhatsAppClick(View v) {
        AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
            @Override
            public void onClosed(boolean success) {
                shareVia(1);
            }
        });
    }


    @Override
    public String getScreenTitle() {
        // Falls back to a default localized title when there is no payload or no title.
        if (payload == null || payload.getDlgTitle() == null) {
            return getString(StringResources.shareDefaultTitle);
        }
        return payload.getDlgTitle();
    }

    /**
     * No extras, or a missing "PAYLOAD" parcel, give an empty DTO.
     */
    public void loadPayload() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            AppServices.getInstance().getLogger().debug("ShareContentActivity", "Bundle is null");
            payload = new ShareActivityPayloadDto();
        } else {
            payload = extras.getParcelable("PAYLOAD");
            if (payload == null) {
                AppServices.getInstance().getLogger().debug("ShareContentActivity", "payload is null");
                payload = new ShareActivityPayloadDto();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ShareContentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // loadPayload must come before setupViews, which dereferences the payload.
        loadPayload();
        setUpToolbarAndBanner(binding.toolbar, null, binding.headerContainer, null);
        setupViews();
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When the payload names the creations-gallery section as its target, the gallery
                // opens before this screen finishes; in every case back finishes the screen.
                if(payload != null && payload.getTargetActivity() != null && payload.getTargetActivity().equals(SectionType.SECTION_YOUR_CREATIONS_GALLERY.name())){
                    FragmentFactory.getInstance().openGallery(ShareContentActivity.this);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // An interstitial is shown on exit only when no download was started.
        if(!downloadStarted){
            AppServices.getInstance().getAdManager().showInterstitial(ShareContentActivity.this, new AdmobAdsModule.AdClosedListener() {
                @Override
                public void onClosed(boolean success) {
                    downloadStarted = true;
                }
            });
        }
        super.onDestroy();
    }

}
