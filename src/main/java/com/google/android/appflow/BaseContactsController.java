/*
 * Contact actions for a screen: a contact can be shared as plain text, and a list of phone numbers
 * can be dialled or texted. The dial and SMS pickers act directly when given one number and show a
 * single-choice dialog when given several. Both routes end in dialNumber or sendSms, which start
 * an external app only if one can handle the intent and otherwise show a message. splitToList
 * turns a comma-joined number string into the list the pickers take. shareContact builds its text
 * with buildContactText and hands it to the shared image-share helper.
 */
package com.google.android.appflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.ListView;

import com.evdenia.dtos.entity.Contact;
import com.evdenia.dtos.models.ShareActivityPayloadDto;

import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply the activity, which is used for dialogs, resources, messages and starting
 * intents.
 */
public abstract class BaseContactsController extends BaseController {
    private final String tag = "BaseContactsController";
    ContactHandler contactHandler;

    public BaseContactsController(BaseAdActivity activity, ContactHandler contactHandler) {
        super(activity);
        this.contactHandler = contactHandler;
    }

    /**
     * The title line is always written; detail, address, phone, email and website lines appear
     * only when non-null and non-empty, each ending in a newline. For example, title "A" and phone
     * "1" with all else empty give "Title : A\nPhone : 1\n".
     */
    private String buildContactText(Contact item) {
        String rt = "Title : " + item.getTitle() + "\n";

        if (item.getDetail() != null && item.getDetail().length() > 0) {
            // Detail is treated as HTML and reduced to its text; the flag-taking overload exists
            // only from API 24, so older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rt += "Detail : " + Html.fromHtml(item.getDetail(), Html.FROM_HTML_MODE_COMPACT) + "\n";
            } else {
                rt += "Detail : " + Html.fromHtml(item.getDetail()) + "\n";
            }
        }

        if (item.getAddress() != null && item.getAddress().length() > 0) {
            rt += "Address : " + item.getAddress() + "\n";
        }

        if (item.getPhoneNumber() != null && item.getPhoneNumber().length() > 0) {
            rt += "Phone : " + item.getPhoneNumber() + "\n";
        }

        if (item.getEmail() != null && item.getEmail().length() > 0) {
            rt += "Email : " + item.getEmail() + "\n";
        }

        if (item.getWebsite() != null && item.getWebsite().length() > 0) {
            rt += "Website : " + item.getWebsite() + "\n";
        }


        return rt;


    }

    /**
     * A null or empty list does nothing, a single number is dialled at once, and two or more open
     * a chooser whose positive button dials the selected entry.
     */
    public void showDialPicker(List<String> pNumbers) {

        if (pNumbers == null || pNumbers.size() == 0) {
            return;
        }

        if (pNumbers.size() == 1) {
            dialNumber(pNumbers.get(0));
        } else {


            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);


            String[] strItems = new String[pNumbers.size()];
            // The dialog's list needs an array, so the numbers are copied into one sized to the
            // list.
            strItems = pNumbers.toArray(strItems);

            alertBuilder.setTitle(activity.getResources().getString(StringResources.dialPickerTitle))
                    .setSingleChoiceItems(strItems, 0, new DialogInterface.OnClickListener() {
                        // Left empty because the ListView keeps the checked row itself; the
                        // positive button reads it when pressed.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(StringResources.dialButton, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ListView lw = ((AlertDialog) dialog).getListView();
                            // Item 0 is pre-checked by setSingleChoiceItems, so a press without
                            // touching the list dials the first number.
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                            if (checkedItem != null) {
                                dialNumber(checkedItem.toString());
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(StringResources.cancelButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            // The dialog is shown only while the activity is alive, since showing a window on a
            // finishing or destroyed activity fails.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        }

    }

    /**
     * Splits on bare commas with no trimming, so "1, 2" yields "1" and " 2"; null or empty input
     * gives an immutable empty list.
     */
    public List<String> splitToList(String data) {
        if (data != null && data.length() > 0) {
            return ListUtils.fromArray(data.split(","));
        }

        return Collections.emptyList();
    }

    /**
     * Same flow as showDialPicker, ending in sendSms instead of dialNumber.
     */
    public void showSmsPicker(List<String> pNumbers) {

        if (pNumbers == null || pNumbers.size() == 0) {
            return;
        }

        if (pNumbers.size() == 1) {
            sendSms(pNumbers.get(0));
        } else {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity);


            String[] strItems = new String[pNumbers.size()];
            strItems = pNumbers.toArray(strItems);

            alertBuilder.setTitle(StringResources.smsPickerTitle)
                    .setSingleChoiceItems(strItems, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(StringResources.smsButton, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            ListView lw = ((AlertDialog) dialog).getListView();
                            Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                            if (checkedItem != null) {
                                sendSms(checkedItem.toString());
                            }

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(StringResources.cancelButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            if (!activity.isFinishing() && !activity.isDestroyed()) {
                AlertDialog alert = alertBuilder.create();
                alert.show();
            }

        }

    }

    /**
     * An ACTION_SENDTO intent with an smsto: URI opens an SMS app addressed to the number without
     * sending anything.
     */
    public void sendSms(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Checking for a handler first avoids the exception startActivity throws when no app
        // matches.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            activity.showMessage(activity.getResources().getString(StringResources.smsAppNotFound));
        }

    }

    /**
     * A null contact is ignored.
     */
    public void shareContact(Contact item) {
        if (item != null) {

            String text = buildContactText(item);

            AppServices.getInstance().getTracker().trackEvent(activity, "Contacts->share", "ID=" + item.getUuid() + ", text=" + text);

            // The contact text already ends in a newline, so the "Shared by" line follows directly
            // on its own line.
            String bodyText = text + "Shared by : " + AppServices.getInstance().getAppFlowHelper().getSharedByText(activity);
            String subject = "Contact : " + item.getTitle() + " " + "Shared By Engineers Day Greeting Quotes App";

            ShareActivityPayloadDto shareIntentPayload = new ShareActivityPayloadDto("Share via:", subject, bodyText, null, "text/plain", null, null);
            AppServices.getInstance().getImageShareHelper().shareActivityPayload(activity, shareIntentPayload);

        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * involved.
     */
    public void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            activity.showMessage(activity.getResources().getString(StringResources.dialerNotFound));
        }
    }


}
