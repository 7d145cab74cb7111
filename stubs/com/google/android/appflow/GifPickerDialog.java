// Stand-in for the Giphy UI SDK's GiphyDialogFragment (com.giphy.sdk.ui.views), which is not served here, and for
// Giphy's GIF server. Only the members the app calls. It serves nothing real from Giphy: the picker lists the GIFs
// that the app's own backend stand-in returns (GET <server>/api/gifs?key=<apiKey>, a JSON list of {id, title, url,
// size}), one text row each.
package com.google.android.appflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A dialog that lists GIFs and hands the tapped one to the host activity, when the activity
 * implements SelectionListener (the SDK's documented behaviour; the app sets no listener itself).
 */
public class GifPickerDialog extends DialogFragment {

    /**
     * The picker's callbacks, implemented by the host activity.
     */
    public interface SelectionListener {
        void onGifPicked(Media media, String searchTerm, GifContentType selectedContentType);

        void onPickerDismissed(GifContentType selectedContentType);
    }

    /**
     * Kotlin-style companion, so that Java calls GifPickerDialog.Companion.newInstance(...) as with
     * the SDK.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * The settings argument is ignored in this stub and only the API key is kept, unlike the
         * Giphy SDK, whose dialog is configured from its settings.
         */
        public GifPickerDialog newInstance(GifPickerSettings settings, String apiKey) {
            Bundle args = new Bundle();
            args.putString(ARG_API_KEY, apiKey);
            GifPickerDialog dialog = new GifPickerDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    private static final String ARG_API_KEY = "gph_api_key";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Media> results = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    private Call pendingCall;

    public GifPickerDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(12);
        root.setPadding(padding, padding, padding, padding);

        statusView = new TextView(requireContext());
        root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGifTapped(results.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(360)));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens on the server's list, as the SDK opens on trending GIFs.
        load();
    }

    @Override
    public void onDestroyView() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        SelectionListener listener = hostListener();
        if (listener != null) {
            listener.onPickerDismissed(GifContentType.GIF);
        }
    }

    /**
     * Hands the GIF to the host, then closes the picker.
     */
    private void onGifTapped(Media media) {
        SelectionListener listener = hostListener();
        if (listener != null) {
            // The search term is always empty in this stub because it has no search box and lists
            // just one fixed set, unlike the Giphy dialog, which passes the term the user searched
            // for.
            listener.onGifPicked(media, "", GifContentType.GIF);
        }
        dismiss();
    }

    /**
     * Asks the backend for its GIFs, off the main thread; the list is updated on the main thread.
     */
    private void load() {
        // The list comes from the app's own server at api/gifs here, not from the Giphy API that
        // the SDK's dialog queries. Each entry is shown as one plain text row of its title. With
        // no server URL set, only an error line appears.
        String serverUrl = AppServices.getInstance().getNetworkModule().getServerUrl();
        HttpUrl base = serverUrl == null ? null : HttpUrl.parse(serverUrl + "api/gifs");
        if (base == null) {
            showStatus("GIFs could not be loaded: no server is set.");
            return;
        }
        HttpUrl url = base.newBuilder().addQueryParameter("key", apiKey()).build();
        showStatus("Loading…");
        final Call call = HTTP.newCall(new Request.Builder().url(url).get().build());
        pendingCall = call;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, null, "GIFs could not be loaded: " + e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(call, null, "GIFs could not be loaded (HTTP " + response.code() + ").");
                        return;
                    }
                    GifEntry[] entries;
                    try {
                        entries = new Gson().fromJson(body.string(), GifEntry[].class);
                    } catch (RuntimeException e) {
                        deliver(call, null, "GIFs could not be loaded: unreadable answer.");
                        return;
                    }
                    deliver(call, toMedia(entries, serverUrl), null);
                }
            }
        });
    }

    private void deliver(final Call call, final List<Media> media, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A closed picker makes this answer stale.
                if (call != pendingCall || !isAdded() || adapter == null) {
                    return;
                }
                pendingCall = null;
                results.clear();
                rows.clear();
                if (media != null) {
                    for (Media m : media) {
                        results.add(m);
                        rows.add(m.getTitle());
                    }
                }
                adapter.notifyDataSetChanged();
                if (error != null) {
                    showStatus(error);
                } else {
                    showStatus(results.isEmpty() ? "No GIFs found." : "");
                }
            }
        });
    }

    private static List<Media> toMedia(GifEntry[] entries, String serverUrl) {
        List<Media> media = new ArrayList<>();
        if (entries == null) {
            return media;
        }
        for (GifEntry entry : entries) {
            if (entry == null || entry.url == null) {
                continue;
            }
            // A relative url is taken from the server root.
            String url = entry.url.startsWith("http://") || entry.url.startsWith("https://")
                    ? entry.url
                    : serverUrl + (entry.url.startsWith("/") ? entry.url.substring(1) : entry.url);
            int size = entry.size != null ? (int) Math.min(Integer.MAX_VALUE, entry.size) : 0;
            media.add(new Media(entry.title, new Images(new Image(url, size))));
        }
        return media;
    }

    private void showStatus(String text) {
        if (statusView != null) {
            statusView.setText(text);
            statusView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private SelectionListener hostListener() {
        Activity activity = getActivity();
        return activity instanceof SelectionListener ? (SelectionListener) activity : null;
    }

    private String apiKey() {
        Bundle args = getArguments();
        String key = args != null ? args.getString(ARG_API_KEY) : null;
        return key != null ? key : "";
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * One GIF as the backend lists it.
     */
    private static class GifEntry {
        String title;
        String url;
        Long size;
    }
}
