/*
 * Gathers app-level flows that activities call: permission-gated file downloads and shares, an
 * exit dialog, background images, downloadable fonts, tag lookups and fragment replacement. Most
 * values come from AppServices.getInstance() on each call, such as app config from getApp(), the
 * image share helper, the logger and the tracker, so each call sees the current config. The
 * download and share flows follow one order: check the storage permission, act if it is granted,
 * and otherwise request it with code 102 through a callback that reruns the same method on grant.
 * The only state this class keeps between calls is a lazily created Handler that every font
 * request shares.
 */
package com.google.android.appflow;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evdenia.dtos.entity.Menu;
import com.evdenia.dtos.entity.Section;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Apart from the font Handler, methods keep nothing between calls; the activity or view each one
 * needs comes in as a parameter.
 */
public class AppFlowHelper {
     /**
      * Tag given to the shared logger for every log line written by this class.
      */
     private final String logTag = "AppFlowModule";

     /**
      * Stays null until the first font request, and from then on holds the Handler of the single
      * "fonts" thread.
      */
     private Handler handler = null;

     Context context;

     public AppFlowHelper(Context context) {
          this.context = context;
     }

     /**
      * The first call starts a HandlerThread and wraps its Looper; later calls return that same
      * Handler, so all font fetches queue on one background thread rather than the main thread.
      */
     private Handler getFontsHandler() {
          if (handler == null) {
               HandlerThread handlerThread = new HandlerThread("fonts");
               // The thread must be started before getLooper is called, because
               // HandlerThread.getLooper returns null for a thread that is not alive.
               handlerThread.start();
               handler = new Handler(handlerThread.getLooper());
          }
          return handler;
     }

     /**
      * With storage permission, this queues the download into the public Downloads folder and
      * registers a receiver that hears its completion once and then unregisters itself. Without
      * it, it asks with request code 102 and reruns this whole method on grant, where the
      * permission check now passes. On denial it shows the permission message as a toast.
      */
     public void downloadFile(BaseAdActivity activity,
                              String url,
                              String fileName,
                              String title,
                              String description) {
          // The permission name comes from the activity, so the check follows whatever storage
          // permission getStoragePermission reports.
          if (ContextCompat.checkSelfPermission(activity, activity.getStoragePermission()) == PackageManager.PERMISSION_GRANTED) {
               DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
               request.setTitle(title);
               request.setDescription(description);
               // The system notification stays visible after completion instead of disappearing
               // when the download ends.
               request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
               // The file lands directly under the public Downloads directory with fileName as
               // given, e.g. "card.png" becomes Downloads/card.png.
               request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
               DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
               // The id returned by enqueue is captured by the receiver below, so it reacts only
               // to this one download.
               long downloadId = downloadManager.enqueue(request);
               activity.showToast(activity.getResources().getString(StringResources.DOWNLOAD_STARTED));
               BroadcastReceiver onComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context ctxt, Intent intent) {
                         // DownloadManager broadcasts a completion for every download, so a
                         // broadcast with a different id, or with the -1 default when the extra is
                         // missing, returns early and leaves the receiver registered.
                         if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                              return;
                         }
                         // Unregistering before the toast makes this receiver fire once for its
                         // own download.
                         activity.unregisterReceiver(this);
                         activity.showToast(activity.getResources().getString(StringResources.DOWNLOAD_COMPLETE_FORMAT, fileName));
                    }
               };
               // Registered on the activity, exported so that the system's download broadcast reaches it.
               IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
               // The three-argument registerReceiver overload with an export flag exists from API
               // 33; older versions use the two-argument form.
               if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(onComplete, filter, Context.RECEIVER_EXPORTED);
               } else {
                    activity.registerReceiver(onComplete, filter);
               }
          } else {
               // Both share flows in this class use the same request code 102, and the callback
               // branches only on granted without looking at requestCode.
               activity.requestPermission(activity, 102,
                       activity.getResources().getString(StringResources.PERMISSION_STORAGE_MESSAGE),
                       (granted, requestCode) -> {
                            // On grant the rerun repeats the permission check and this time takes
                            // the enqueue branch.
                            if (granted) {
                                 downloadFile(activity, url, fileName, title, description);
                            } else {
                                 activity.showToast(activity.getResources().getString(StringResources.PERMISSION_STORAGE_MESSAGE));
                            }
                       });
          }
     }

     /**
      * Passes EXIT_TITLE, EXIT_MESSAGE and EXIT_BUTTON, then null for the next label; how those
      * become buttons is up to DialogHelper.showConfirmDialog.
      */
     public void showExitConfirmation(BaseAdActivity activity) {
          DialogHelper.showConfirmDialog(activity,
                  activity.getResources().getString(StringResources.EXIT_TITLE),
                  activity.getResources().getString(StringResources.EXIT_MESSAGE),
                  activity.getResources().getString(StringResources.EXIT_BUTTON),
                  null, new DialogListener() {
                       @Override
                       public void onPositive(DialogFragment dialog) {
                            // The positive callback only dismisses the dialog; of the three
                            // callbacks, only onNegative leaves the app.
                            dialog.dismiss();
                       }

                       @Override
                       public void onNegative(DialogFragment dialog) {
                            // finishAndRemoveTask finishes this activity and removes its whole
                            // task from the recent-tasks list.
                            activity.finishAndRemoveTask();
                       }

                       @Override
                       public void onNeutral(DialogFragment dialog) {
                            dialog.dismiss();
                       }
                  });
     }

     /**
      * The "shared by" line of a shared text: the app's name and its share link.
      */
     public String getSharedByText(BaseAdActivity activity) {
          // A fixed app name, one space, then getShareUrl, so a blank tiny URL leaves the text
          // ending in the store details URL for this package.
          return "Engineers Day Greeting Quotes App " + getShareUrl(activity);
     }

     /**
      * Stores the "ads disabled" flag that NetworkModule.isAdsEnabled reads; ads stop being
      * requested from then on.
      */
     public void disableAds(Activity activity) {
          // The flag is stored as the string "true" under PREFKEY_ADS_DISABLED through the image
          // share helper's preference writer, then the change is logged.
          AppServices.getInstance().getImageShareHelper().putStringPref(activity, "PREFKEY_ADS_DISABLED", "true");
          AppServices.getInstance().getLogger().log(logTag, "ads disabled");
     }

     /**
      * Prefers the configured tiny URL whenever it holds any non-whitespace character; null, empty
      * or spaces-only values are logged and replaced by the store details page URL ending in id=
      * plus the package name, e.g. "id=" followed by the value of getPackageName().
      */
     public String getShareUrl(BaseAdActivity activity) {
          String tinyUrl = AppServices.getInstance().getApp().getTinyUrl();
          if (tinyUrl != null && tinyUrl.trim().length() > 0) {
               return tinyUrl;
          } else {
               AppServices.getInstance().getLogger().log(logTag, "tinyUrl is null");
               return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
          }
     }

     /**
      * Returns the configured tags when the list is non-null, even if it is empty; only null falls
      * back to a one-element list, since splitting "SPECIAL_GREETINGS" on commas yields the whole
      * string. That fallback comes from Arrays.asList and is fixed-size.
      */
     public List getGreetingTags() {
          List<String> tagsList = AppServices.getInstance().getApp().getTags();
          return tagsList != null ? tagsList : Arrays.asList("SPECIAL_GREETINGS".split(","));
     }

     /**
      * Maps any context to one that outlives it when needed: null gives null, a live activity is
      * returned as is, and a destroyed or finishing activity or any non-activity context gives the
      * application context. The Glide calls below rely on this, since Glide rejects a destroyed
      * activity.
      */
     public Context getSafeContext(Context context) {
          if (context == null) return null;
          if (context instanceof Activity) {
               Activity activity = (Activity) context;
               // isDestroyed is checked before isFinishing; either one routes to the application
               // context.
               if (activity.isDestroyed()) {
                    return context.getApplicationContext();
               }
               return activity.isFinishing() ? context.getApplicationContext() : activity;
          }
          return context.getApplicationContext();
     }

     /**
      * Never returns null: a null menu or a menu with null tags gives an empty immutable list,
      * otherwise the menu's own list.
      */
     public List getMenuTags(Menu menu) {
          return menu != null ? (menu.getTags() != null ? menu.getTags() : Collections.emptyList()) : Collections.emptyList();
     }

     /**
      * Splits the configured string on the literal separator "<>", e.g. "a<>b<>c" gives three ids;
      * String.split drops trailing empty pieces, so "a<>" gives just "a".
      */
     public String[] getQuoteUuids() {
          String quoteUuids = AppServices.getInstance().getApp().getQuoteUuids();
          if (quoteUuids != null && quoteUuids.trim().length() > 0) {
               return quoteUuids.split("<>");
          }
          // A null or blank config returns null rather than an empty array, so callers must check
          // for null.
          return null;
     }

     /**
      * Same rules as getMenuTags: a null section or null tag list gives an empty immutable list.
      */
     public List getSectionTags(Section section) {
          return section != null ? (section.getTags() != null ? section.getTags() : Collections.emptyList()) : Collections.emptyList();
     }

     /**
      * Visibility depends only on whether the configured type list is non-blank; its content is
      * not parsed. The result is logged on every call.
      */
     public boolean isFavSectionVisible() {
          String likeEnabledSectionTypes = AppServices.getInstance().getApp().getLikeEnabledSectionTypes();
          boolean visible = likeEnabledSectionTypes != null && likeEnabledSectionTypes.trim().length() > 0;
          AppServices.getInstance().getLogger().log(logTag, "isFavSectionVisible::" + visible);
          return visible;
     }

     /**
      * True only for a non-null section whose tags contain exactly "LIKES", checked through the
      * helper held by AppServices rather than through this instance.
      */
     public boolean isLikesSection(Context context, Section section) {
          return section != null && AppServices.getInstance().getAppFlowHelper().sectionHasTag(section, "LIKES");
     }

     /**
      * Treats the app as a store install when the recorded installer package name contains
      * "com.android.vending" anywhere in it.
      */
     public boolean isInstalledFromStore(Context context) {
          boolean isStoreVersion = false;
          try {
               String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
               // A null or empty installer name, as when no installer is recorded, leaves the
               // result false.
               if (!TextUtils.isEmpty(installerPackageName) && installerPackageName.indexOf("com.android.vending") != -1) {
                    isStoreVersion = true;
               }
          } catch (Throwable th) {
          }
          // The result is logged on every call.
          AppServices.getInstance().getLogger().log(logTag, "isStoreVersion:" + isStoreVersion);
          return isStoreVersion;
     }

     /**
      * Case-sensitive exact match against getGreetingTags, which reads config on each call.
      */
     public boolean isGreetingTag(String tag) {
          return getGreetingTags().contains(tag);
     }

     /**
      * A null menu gives false; otherwise List.contains compares with equals, so the tag must
      * match exactly.
      */
     public boolean menuHasTag(Menu menu, String tag) {
          if (menu != null) {
               return getMenuTags(menu).contains(tag);
          }
          return false;
     }

     /**
      * Same as menuHasTag, using getSectionTags.
      */
     public boolean sectionHasTag(Section section, String tag) {
          if (section != null) {
               return getSectionTags(section).contains(tag);
          }
          return false;
     }

     /**
      * requestWindowFeature must run before the activity's content view is set; called later, the
      * platform throws AndroidRuntimeException.
      */
     public void hideTitleBar(Activity activity) {
          activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
     }

     /**
      * Needs storage permission; without it, this asks with code 102 and reruns on grant. With a
      * logo that gives an image URL, it shows progress, downloads the logo, writes it as PNG and
      * shares it through a FileProvider URI, whatever withImage says. Otherwise, it shares the
      * bundled default logo saved to the gallery, or plain text if saving gives no URI.
      */
     public void shareApp(BaseAdActivity activity, final boolean withImage) {
          // The event is tracked before the permission check, so a share that first requests
          // permission and then reruns on grant records it twice.
          AppServices.getInstance().getTracker().trackEvent(activity, "Home->share app", "Id=edff1df9-e717-40ab-abff-b8ce7c001de3");
          String permission = activity.getStoragePermission();
          if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
               // The SHARE_MESSAGE format receives the app name and getShareUrl, so the shared
               // text always carries the share URL.
               final String shareMessage = activity.getString(StringResources.SHARE_MESSAGE,
                       "Engineers Day Greeting Quotes",
                       getShareUrl(activity));
               if (ContextCompat.checkSelfPermission(activity, permission) ==
                       PackageManager.PERMISSION_GRANTED) {
                    try {
                         // A logo that gives no image URL (null, blank, or no server) takes the
                         // bundled-logo branch.
                         String logo = AppServices.getInstance().getApp().getLogo();
                         if (logo != null && AppServices.getInstance().getImageShareHelper().getImageUrl(activity, logo) != null) {
                              // Progress is shown only on the remote-logo path; showBitmap and
                              // onError are the two places that hide it.
                              activity.showProgress();
                              String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, logo);
                              if (resolvedUrl != null) {
                                   // The helper downloads the resolved URL and reports either
                                   // onSuccess, whose Object result is cast to Bitmap, or onError.
                                   AppServices.getInstance().getImageShareHelper().downloadImageAsBitmap(activity,
                                           resolvedUrl, new ImageCallback() {
                                                public void showBitmap(Bitmap bitmap) {
                                                     activity.hideProgress();
                                                     // The file callback receives an Object that is cast
                                                     // to File before sendImage turns it into a content
                                                     // URI.
                                                     AppServices.getInstance().getImageShareHelper().getImageContentUri(activity, bitmap, Bitmap.CompressFormat.PNG,
                                                             file -> sendImage(activity, withImage, "Engineers Day Greeting Quotes", shareMessage, (File) file));
                                                }

                                                private void sendImage(BaseAdActivity activity,
                                                                       boolean withImage,
                                                                       String name,
                                                                       String description,
                                                                       File imageFile) {
                                                     // If FileHelper gives no URI, sendImage returns
                                                     // without sharing or showing any message.
                                                     Uri imageUri = FileHelper.getUriForFile(activity, imageFile);
                                                     if (imageUri != null) {
                                                          // The seven-argument form: chooser title, name,
                                                          // message, image URI string, an image MIME type,
                                                          // then two nulls.
                                                          ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(
                                                                  activity.getString(StringResources.SHARE_CHOOSER_TITLE), name,
                                                                  description,
                                                                  imageUri.toString(),
                                                                  "image/*",
                                                                  null,
                                                                  null);
                                                          AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
                                                     }
                                                }

                                                @Override
                                                public void onError(String urlString, Throwable ex) {
                                                     // A failed logo download only hides progress; no
                                                     // share happens and no fallback runs.
                                                     activity.hideProgress();
                                                }

                                                @Override
                                                public void onSuccess(Object result) {
                                                     showBitmap((Bitmap) result);
                                                }
                                           });
                              }
                         } else {
                              // The bundled DEFAULT_LOGO drawable is decoded into a Bitmap on the
                              // calling thread.
                              Bitmap bitmapToShare =
                                      BitmapFactory.decodeResource(activity.getResources(),
                                              AppDrawables.DEFAULT_LOGO);
                              // Saving to the gallery supplies the URI to share; a null URI
                              // switches to the text-only payload below.
                              Uri imageUri = AppServices.getInstance().getImageShareHelper().saveBitmapToGallery(
                                      activity, bitmapToShare);
                              if (imageUri != null) {
                                   ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(
                                           activity.getString(StringResources.SHARE_CHOOSER_TITLE),
                                           "Engineers Day Greeting Quotes",
                                           shareMessage,
                                           imageUri.toString(),
                                           "image/*",
                                           null,
                                           null);
                                   AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
                              } else {
                                   AppServices.getInstance().getLogger().log(logTag, "imageUri is null");
                                   // The text payload keeps the same chooser title, name and
                                   // message, with a null stream and a text/plain type.
                                   ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(
                                           activity.getString(StringResources.SHARE_CHOOSER_TITLE),
                                           "Engineers Day Greeting Quotes",
                                           shareMessage,
                                           null,
                                           "text/plain",
                                           null,
                                           null);
                                   AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
                              }
                         }
                    } catch (NullPointerException ex) {
                         // Only NullPointerException is caught; it is logged with its message and
                         // cause, nothing is shared, and any other exception propagates to the
                         // caller.
                         AppServices.getInstance().getLogger().log(logTag, "Exception::" + ex.getMessage() + ", " + ex.getCause());
                    }
               }
          } else {
               // The request message is formatted with the app name, and the same string is shown
               // as a toast on denial.
               activity.requestPermission(activity, 102,
                       activity.getString(StringResources.SHARE_PERMISSION_MESSAGE,
                               "Engineers Day Greeting Quotes"),
                       (granted, requestCode) -> {
                            if (granted) {
                                 shareApp(activity, withImage);
                            } else {
                                 activity.showToast(activity.getString(StringResources.SHARE_PERMISSION_MESSAGE,
                                         "Engineers Day Greeting Quotes"));
                            }
                       });
          }
     }

     /**
      * Builds a provider query string from the family name with FontQueryBuilder and sends a
      * FontRequest with the given provider authority, package and FontCertificates.SETS, so the
      * provider's signing certificate must match one of those sets.
      */
     public void loadFont(BaseAdActivity activity, String fontFamily,
                          FontQueryBuilder.Callback callback) {
          FontQueryBuilder queryBuilder = new FontQueryBuilder(fontFamily);
          String query = queryBuilder.build();
          FontRequest request = new FontRequest("com.google.android.gms.fonts",
                  "com.google.android.gms", query, FontCertificates.SETS);
          // The font fetch is handed to the shared fonts Handler from getFontsHandler.
          FontsContractCompat.requestFont(activity, request, new FontsContractCompat.FontRequestCallback() {
               @Override
               public void onTypefaceRequestFailed(int reason) {
                    // Failure reports (false, null) and the reason code is dropped; a null
                    // callback makes both outcomes no-ops.
                    if (callback != null) {
                         callback.onResult(false, null);
                    }
               }

               @Override
               public void onTypefaceRetrieved(Typeface typeface) {
                    if (callback != null) {
                         // Success reports (true, typeface).
                         callback.onResult(true, typeface);
                    }
               }
          }, getFontsHandler());
     }

     /**
      * Loads the configured background URL into the view through Glide; a null or blank config
      * uses the BG_DEFAULT color instead.
      */
     public void setBackgroundImage(View view, BaseAdActivity activity) {
          String bgImageUrl = AppServices.getInstance().getApp().getBgImageUrl();
          if (bgImageUrl != null && bgImageUrl.trim().length() > 0) {
               String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, bgImageUrl);
               // If the URL does not resolve, or no usable context is found, the view keeps its
               // current background and no color is set.
               if (resolvedUrl != null) {
                    Context safeContext = AppServices.getInstance().getAppFlowHelper().getSafeContext(activity);
                    if (safeContext != null) {
                         // Glide bound to the application context, which getSafeContext gives for
                         // a finishing activity, ties the request to the application lifecycle
                         // instead of the activity's.
                         Glide.with(safeContext).load(resolvedUrl).into(new CustomTarget<Drawable>() {
                              @Override
                              public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                   // The loaded Drawable replaces the view's background whenever
                                   // Glide delivers it.
                                   view.setBackground(resource);
                              }

                              @Override
                              public void onLoadCleared(Drawable placeholder) {
                              }
                         });
                    }
               }
          } else {
               view.setBackgroundColor(activity.getResources().getColor(ColorResources.BG_DEFAULT));
          }
     }

     /**
      * Same steps as setBackgroundImage, but the URL comes from the caller, and a null or blank
      * URL uses the BG_ALT color.
      */
     public void setBackgroundImageFromUrl(View view, BaseAdActivity activity, String bgImageUrl) {
          if (bgImageUrl != null && bgImageUrl.trim().length() > 0) {
               String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, bgImageUrl);
               if (resolvedUrl != null) {
                    Context safeContext = AppServices.getInstance().getAppFlowHelper().getSafeContext(activity);
                    if (safeContext != null) {
                         Glide.with(safeContext).load(resolvedUrl).into(new CustomTarget<Drawable>() {
                              @Override
                              public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                   view.setBackground(resource);
                              }

                              @Override
                              public void onLoadCleared(Drawable placeholder) {
                              }
                         });
                    }
               }
          } else {
               view.setBackgroundColor(activity.getResources().getColor(ColorResources.BG_ALT));
          }
     }

     /**
      * Same steps using the menu's own background URL; a null menu or a null or blank URL uses the
      * BG_MENU color.
      */
     public void setMenuBackgroundImage(View view, BaseAdActivity activity, Menu menu) {
          if (menu != null && menu.getBgImageUrl() != null && menu.getBgImageUrl().trim().length() > 0) {
               String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(activity, menu.getBgImageUrl());
               if (resolvedUrl != null) {
                    Context safeContext = AppServices.getInstance().getAppFlowHelper().getSafeContext(activity);
                    if (safeContext != null) {
                         Glide.with(safeContext).load(resolvedUrl).into(new CustomTarget<Drawable>() {
                              @Override
                              public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                   view.setBackground(resource);
                              }

                              @Override
                              public void onLoadCleared(Drawable placeholder) {
                              }
                         });
                    }
               }
          } else {
               view.setBackgroundColor(activity.getResources().getColor(ColorResources.BG_MENU));
          }
     }

     public void shareSoundFile(BaseAdActivity a, String soundFile, String imageUrl) {
          // The tracking label has "Share sound file" followed directly by soundFile, with no
          // separator between them.
          AppServices.getInstance().getTracker().trackEvent(a, "Home->share app", "Id=edff1df9-e717-40ab-abff-b8ce7c001de3Share sound file" + soundFile);
          String storagePermission = a.getStoragePermission();
          if (ContextCompat.checkSelfPermission(a, storagePermission) == PackageManager.PERMISSION_GRANTED) {
               // The message, title and subject are all formatted with soundFile and the app name,
               // and only the message also carries the share URL.
               final String message = a.getString(StringResources.SHARE_SOUND_TEXT,
                       soundFile, "Engineers Day Greeting Quotes",
                       getShareUrl(a));
               String title = a.getString(StringResources.SHARE_SOUND_TITLE,
                       soundFile, "Engineers Day Greeting Quotes");
               String subject = a.getString(StringResources.SHARE_SOUND_SUBJECT,
                       soundFile, "Engineers Day Greeting Quotes");
               if (ContextCompat.checkSelfPermission(a, storagePermission) ==
                       PackageManager.PERMISSION_GRANTED) {
                    // A failure once an image download is under way does not fall back to a text share
                    boolean fallBackToText = true;
                    try {
                         // A non-blank imageUrl from the caller takes priority over the configured
                         // logo.
                         if (imageUrl != null && imageUrl.trim().length() > 0) {
                              fallBackToText = false;
                              String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(a, imageUrl);
                              if (resolvedUrl != null) {
                                   AppServices.getInstance().getImageShareHelper().downloadImageAsBitmap(a, resolvedUrl, new ImageCallback() {
                                        // On this path showBitmap does not hide progress;
                                        // sendImage does it after the share attempt.
                                        public void showBitmap(Bitmap bitmap) {
                                             AppServices.getInstance().getImageShareHelper().getImageContentUri(a, bitmap, Bitmap.CompressFormat.PNG,
                                                     file -> sendImage(a, subject, title, message, (File) file));
                                        }

                                        private void sendImage(BaseAdActivity activity, String subject, String title, String description, File imageFile) {
                                             Uri imageUri = FileHelper.getUriForFile(activity, imageFile);
                                             if (imageUri != null) {
                                                  // The eight-argument form puts subject first and the
                                                  // title where shareApp puts the app name, then
                                                  // appends the value 1.
                                                  ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(subject, title,
                                                          description,
                                                          imageUri.toString(),
                                                          "image/*",
                                                          null,
                                                          null,
                                                          1);
                                                  AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
                                             }
                                             // Progress is hidden even when no URI was produced
                                             // and nothing was shared.
                                             activity.hideProgress();
                                        }

                                        @Override
                                        public void onError(String urlString, Throwable ex) {
                                             a.hideProgress();
                                        }

                                        @Override
                                        public void onSuccess(Object result) {
                                             showBitmap((Bitmap) result);
                                        }
                                   });
                              }
                              // Returns whether or not the URL resolved, so the text share at the
                              // end is never reached from this branch.
                              return;
                         } else {
                              String logo = AppServices.getInstance().getApp().getLogo();
                              // A logo that gives no image URL takes the bundled-logo branch.
                              if (logo != null && AppServices.getInstance().getImageShareHelper().getImageUrl(a, logo) != null) {
                                   fallBackToText = false;
                                   a.showProgress();
                                   String resolvedUrl = AppServices.getInstance().getImageShareHelper().getImageUrl(a, logo);
                                   if (resolvedUrl != null) {
                                        // Here the helper and the callback are built into locals
                                        // before the download starts.
                                        ImageShareHelper imageShareHelper = AppServices.getInstance().getImageShareHelper();
                                        ImageCallback imageLoadCallback = new ImageCallback() {
                                             public void showBitmap(Bitmap bitmap) {
                                                  // This logo path hides progress as soon as the
                                                  // bitmap arrives, before the file is written, so its
                                                  // sendImage does not hide it again.
                                                  a.hideProgress();
                                                  AppServices.getInstance().getImageShareHelper().getImageContentUri(a, bitmap, Bitmap.CompressFormat.PNG,
                                                          file -> sendImage(a, subject, title, message, (File) file));
                                             }

                                             private void sendImage(BaseAdActivity activity, String subject, String title, String description, File imageFile) {
                                                  Uri imageUri = FileHelper.getUriForFile(activity, imageFile);
                                                  if (imageUri != null) {
                                                       ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(subject, title,
                                                               description,
                                                               imageUri.toString(),
                                                               "image/*",
                                                               null,
                                                               null,
                                                               1);
                                                       AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareActivityPayload);
                                                  }
                                             }

                                             @Override
                                             public void onError(String urlString, Throwable ex) {
                                                  a.hideProgress();
                                             }

                                             @Override
                                             public void onSuccess(Object result) {
                                                  showBitmap((Bitmap) result);
                                             }
                                        };
                                        imageShareHelper.downloadImageAsBitmap(a, resolvedUrl, imageLoadCallback);
                                   }
                                   // Returns once the logo download has started.
                                   return;
                              } else {
                                   // The bundled DEFAULT_LOGO is decoded and saved to the gallery,
                                   // as in shareApp.
                                   Bitmap bitmapToShare = BitmapFactory.decodeResource(a.getResources(), AppDrawables.DEFAULT_LOGO);
                                   Uri imageUri = AppServices.getInstance().getImageShareHelper().saveBitmapToGallery(a, bitmapToShare);
                                   if (imageUri != null) {
                                        ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(subject, title, message,
                                                imageUri.toString(),
                                                "image/*",
                                                null,
                                                null,
                                                1);
                                        AppServices.getInstance().getImageShareHelper().shareActivityPayload(a, shareActivityPayload);
                                        // Returning after the image share keeps the text share
                                        // below from also running.
                                        return;
                                   }
                                   // A null gallery URI is logged and control falls through to the
                                   // text share after the try block.
                                   AppServices.getInstance().getLogger().log(logTag, "imageUri is null");
                              }
                         }
                    } catch (NullPointerException ex) {
                         AppServices.getInstance().getLogger().log(logTag, "Exception::" + ex.getMessage() + ", " + ex.getCause());
                         // A NullPointerException before either flag assignment leaves
                         // fallBackToText true, so the user still gets the text share; after one,
                         // nothing is shared.
                         if (!fallBackToText) {
                              return;
                         }
                    }
               }
               // Text-only payload with a null stream and a text/plain type, reached only when no
               // image share was started or sent.
               ShareActivityPayloadDto shareActivityPayload = new ShareActivityPayloadDto(subject, title, message,
                       null,
                       "text/plain",
                       null,
                       null,
                       1);
               AppServices.getInstance().getImageShareHelper().shareActivityPayload(a, shareActivityPayload);
          } else {
               // The request message and the denial toast are both formatted with soundFile.
               a.requestPermission(a, 102, a.getString(StringResources.SHARE_SOUND_PERMISSION_MESSAGE,
                       soundFile), (granted, requestCode) -> {
                    if (granted) {
                         shareSoundFile(a, soundFile, imageUrl);
                    } else {
                         a.showToast(a.getString(StringResources.SHARE_SOUND_PERMISSION_MESSAGE,
                                 soundFile));
                    }
               });
          }
     }

     /**
      * Skips the swap when the fragment is null or the activity is finishing or destroyed, since
      * commit on a dead activity's FragmentManager can throw IllegalStateException.
      */
     public void replaceFragment(BaseActivity activity,
                                 int fragmentContainer,
                                 Fragment fragment) {
          if (fragment != null && !activity.isFinishing() && !activity.isDestroyed()) {
               FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
               // Reordering lets the FragmentManager reorder and merge the operations in this
               // transaction.
               transaction.setReorderingAllowed(true);
               // The fragment's class name becomes its tag, so findFragmentByTag with that name
               // locates it later.
               transaction.replace(fragmentContainer, fragment, fragment.getClass().getName());
               // commit is asynchronous, so the fragment is attached on a later main-thread pass
               // rather than before this method returns.
               transaction.commit();
          } else {
               // The same message is logged for each of the three skip conditions.
               AppServices.getInstance().getLogger().log(logTag, "Fragment manager destroyed");
          }
     }
}
