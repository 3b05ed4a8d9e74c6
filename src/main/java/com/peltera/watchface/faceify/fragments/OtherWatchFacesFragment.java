/*
 * Shows a grid of watch faces read from a remote comma-separated text list and reports a sale flag
 * and a featured face to the host activity. Creating the view binds an empty list to the adapter,
 * then runs the write-storage permission check, and the download starts only on the granted path.
 * DownloadWatchFacesTask reads the list on a background thread and passes each line to the UI
 * thread, where it becomes a WatchFace appended to the shared list. When the stream ends the grid
 * or a no-connection message replaces the loading panel, and if any rows arrived the sale check
 * runs before a featured face is picked.
 */
package com.peltera.watchface.faceify.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltera.watchface.faceify.MyApplication;
import com.peltera.watchface.faceify.R;
import com.peltera.watchface.faceify.activities.MainActivity;
import com.peltera.watchface.faceify.adapters.WatchFaceAdapter;
import com.peltera.watchface.faceify.data.WatchFace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

public class OtherWatchFacesFragment extends Fragment {
    private final String TAG = "OtherWatchFacesFragment";

    private AlertDialog dialog;
    private View rootView;
    private GridView listView;

    private final String SHARED_PREF_NAME = "Faceify_Prefs";
    private OtherWatchFaceFragmentListener listener;


    /**
     * Static, so every instance of the fragment shares the preferences handle last set in
     * onCreateView; onWritePermissionGranted reads the optional URL override through it.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private LinearLayout mainLinearLayout;
    private RelativeLayout loadingPanel;
    private TextView noConnectionTextView;

    private ArrayList<WatchFace> watchFacesArrayList;
    private WatchFaceAdapter watchFaceAdapter;

    /**
     * Used as the download address only when the preference watchFacesUrl holds no value.
     */
    private String watchFacesUrl = "https://watchfaces.example/WatchFaces.txt";

    /**
     * The host activity gets these callbacks only after a download that produced at least one row:
     * onFinishedLoadingList(true) for each sale row found, then onLoadFeatureWatchFace with a
     * chosen face or null.
     */
    public interface OtherWatchFaceFragmentListener {
        void onFinishedLoadingList(Boolean isSale);

        void onLoadFeatureWatchFace(WatchFace feature);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_other_watch_faces, container, false);

        mainLinearLayout = (LinearLayout) rootView.findViewById(R.id.moreWatchfacesMain_linearLayout);
        loadingPanel = (RelativeLayout) rootView.findViewById(R.id.moreWatchFaces_loadingPanel);
        noConnectionTextView = (TextView) rootView.findViewById(R.id.noConnection_textView);

        watchFacesArrayList = new ArrayList<>();
        watchFaceAdapter = new WatchFaceAdapter(getContext(), watchFacesArrayList);
        listView = (GridView) rootView.findViewById(R.id.watchFaces_listView);
        listView.setAdapter(watchFaceAdapter);

        // Must be set before checkWritePermission below, because the granted path reads the URL
        // override from these preferences straight away.
        sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();


        // When the permission is already held this starts the download at once; otherwise a dialog
        // or the system prompt decides, and the download waits for onRequestPermissionsResult.
        checkWritePermission();

        return rootView;
    }

    /**
     * A row counts as a sale when its screenshot string contains both the preference name with its
     * _Prefs suffix removed and the word Sale; with Faceify_Prefs the first test looks for
     * Faceify. The listener is called once per matching row and never with false from here.
     */
    private void checkForSale() {
        for (WatchFace w : watchFacesArrayList) {
            if (w.getScreenshot().contains(SHARED_PREF_NAME.replace("_Prefs", ""))) {
                if (w.getScreenshot().contains("Sale")) {
                    listener.onFinishedLoadingList(true);
                }
            }
        }
    }

    /**
     * Builds two lists: featured rows whose app is not installed, and all featured rows. The
     * package name is the Play URL with the market details prefix stripped. With three featured
     * rows, one installed, one of the other two is sent at random; with no featured rows the
     * listener gets null.
     */
    private void loadFeatureWatchFace() {
        ArrayList<WatchFace> featureWatchFaceList = new ArrayList<>();
        ArrayList<WatchFace> featureWatchFaceListAll = new ArrayList<>();
        for (WatchFace w : watchFacesArrayList) {
            if (w.isFeature() && !appInstalled(w.getPlayUrl().replace("market://details?id=", ""))) {
                featureWatchFaceList.add(w);
            }
            if (w.isFeature()) {
                featureWatchFaceListAll.add(w);
            }
        }

        // Prefer featured faces that are not installed yet, otherwise pick from all featured ones
        if (featureWatchFaceList.size() > 0 || featureWatchFaceListAll.size() > 0) {
            WatchFace feature = null;
            try {
                if (featureWatchFaceList.size() > 0) {
                    // nextInt(n) returns 0 to n-1, so with two candidates the index is 0 or 1; the
                    // size check above keeps n above zero, which nextInt requires.
                    feature = featureWatchFaceList.get(new Random().nextInt(featureWatchFaceList.size()));
                    listener.onLoadFeatureWatchFace(feature);
                } else {
                    feature = featureWatchFaceListAll.get(new Random().nextInt(featureWatchFaceListAll.size()));
                    listener.onLoadFeatureWatchFace(feature);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                listener.onLoadFeatureWatchFace(null);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onLoadFeatureWatchFace(null);
            }
        } else {
            listener.onLoadFeatureWatchFace(null);
        }
    }

    /**
     * Asks PackageManager for the package and treats NameNotFoundException as not installed.
     * Without a context it returns false, so every featured face then counts as not installed.
     */
    private boolean appInstalled(String packageName) {
        if (getContext() != null) {
            PackageManager pm = getContext().getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Takes the list URL as its single argument. Lines are published one at a time, so rows show
     * up in the grid as they are read rather than after the whole file.
     */
    private class DownloadWatchFacesTask extends AsyncTask<String, String, Void> {

        protected void onPreExecute() {
            // Clearing keeps the same list object the adapter already holds, so the grid empties
            // before new rows arrive.
            if (watchFacesArrayList != null) {
                watchFacesArrayList.clear();
            } else {
                watchFacesArrayList = new ArrayList<>();
                watchFaceAdapter = new WatchFaceAdapter(getContext(), watchFacesArrayList);
            }
        }

        protected Void doInBackground(String... strings) {
            try {
                URL url = new URL(strings[0]);
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String strLine;
                // Each line is handed to onProgressUpdate on the UI thread; the shared list and
                // adapter are changed only there, not on this background thread.
                while ((strLine = in.readLine()) != null) {
                    publishProgress(strLine);
                }
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: ", e);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Error: ", e);
            }
            return null;
        }

        protected void onProgressUpdate(String... lines) {
            // Fields are split on commas with no quoting, and split drops trailing empty fields,
            // so a,b,c,true, gives four fields. Rows with fewer than four are skipped; four get an
            // empty fifth value; six or more read the sixth as a boolean and ignore the rest.
            // Boolean.valueOf accepts true in any case, and any other text reads as false.
            String[] splitString = lines[0].split(",");
            if (splitString != null) {
                if (splitString.length == 4) {
                    watchFacesArrayList.add(new WatchFace(
                            splitString[0],
                            splitString[1], splitString[2],
                            Boolean.valueOf(splitString[3]), ""));
                    watchFaceAdapter.notifyDataSetChanged();
                } else if (splitString.length == 5) {
                    watchFacesArrayList.add(new WatchFace(
                            splitString[0],
                            splitString[1], splitString[2],
                            Boolean.valueOf(splitString[3]), splitString[4]));
                    watchFaceAdapter.notifyDataSetChanged();
                } else if (splitString.length >= 6) {
                    watchFacesArrayList.add(new WatchFace(
                            splitString[0],
                            splitString[1], splitString[2],
                            Boolean.valueOf(splitString[3]), splitString[4],
                            Boolean.parseBoolean(splitString[5])));
                    watchFaceAdapter.notifyDataSetChanged();
                }
            }
        }

        protected void onPostExecute(Void v) {
            // Any row, even from a download cut short, counts as success here; only an empty list
            // shows the no-connection text.
            if (watchFacesArrayList.size() > 0) {
                Log.d(TAG, "newsUpdateArrayList Size: " + watchFacesArrayList.size());
                watchFaceAdapter.notifyDataSetChanged();
                noConnectionTextView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);

                // The sale check runs before the featured pick, so the listener receives sale
                // callbacks first.
                checkForSale();
                loadFeatureWatchFace();

            } else {
                Log.d(TAG, "No New Info");
                noConnectionTextView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);
                mainLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Not cancelable, so the user must pick: yes goes on to the system permission prompt, no goes
     * straight to the denied dialog.
     */
    private void showPermissionRationaleDialog() {
        Log.d(TAG, "showing permission rationale dialog");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_permission))
                .setMessage(getContext().getString(R.string.perm_write_explination))
                .setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestWritePermission();
                    }
                }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onWritePermissionDenied();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    private void requestWritePermission() {
        Log.d(TAG, "Requesting permission");
        try {
            // Request code 2 returns through onRequestPermissionsResult, which does not compare
            // the code and treats any result it receives as the answer to this request.
            ActivityCompat.requestPermissions(
                    getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and also reached from onRequestPermissionsResult; each call starts a new task, whose
     * onPreExecute clears and refills the shared list.
     */
    public void onWritePermissionGranted() {

        Log.d(TAG, "Permission granted.");
        if (getContext() != null) {
            // The thread pool lets this download run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor. Nothing starts once the fragment is
            // detached. The preference watchFacesUrl, when set, points the download elsewhere.
            new DownloadWatchFacesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    sharedPrefs.getString("watchFacesUrl", watchFacesUrl));
        }
    }

    /**
     * Shows an explanation with OK and a change button; OK, back or an outside tap close it
     * without further action, and no download starts on this path.
     */
    public void onWritePermissionDenied() {
        Log.d(TAG, "Permission denied.");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the neutral "change" button acts, sending MainActivity the
                    // "gotoSettings" action.
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // Fragment.startActivity needs the fragment to be attached, and the dialog
                        // can still be open after it has detached.
                        if (getContext() != null) {
                            Intent i = new Intent(getContext(), MainActivity.class);
                            i.setAction("gotoSettings");
                            startActivity(i);
                        }
                        break;
                }
            }
        };

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_write_denied))
                .setMessage(getContext().getString(R.string.perm_write_denied_explination))
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNeutralButton(getContext().getString(R.string.change), onClickListener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                }).create();
        dialog.show();
    }

    /**
     * Three paths: already granted starts the download; when Android reports that a rationale
     * should be shown, the explanation dialog comes first; otherwise the system prompt opens
     * directly.
     */
    public void checkWritePermission() {
        //noinspection ConstantConditions
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission already granted");
            onWritePermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.d(TAG, "Permission not granted, show rationale dialog");
            showPermissionRationaleDialog();
        } else {
            Log.d(TAG, "Permission not granted, don't show rationale dialog");
            requestWritePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, String.format(Locale.ENGLISH,"Request permission result for request %d.\nPermissions: %s.\nResults: %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
        try {
            // An empty result array, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onWritePermissionGranted();
            } else {
                onWritePermissionDenied();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Reports the screen view through the application singleton each time the fragment
        // resumes.
        MyApplication.getInstance().trackScreenView("OtherWatchFacesFragment");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast on attach lets every later listener call assume the host implements the
        // interface.
        if (context instanceof OtherWatchFaceFragmentListener) {
            listener = (OtherWatchFaceFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OtherWatchFaceFragmentListener");
        }
    }
}
