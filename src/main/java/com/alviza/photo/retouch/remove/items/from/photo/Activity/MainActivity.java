/*
 * Home screen that lets the user pick a photo and then opens the retouch editor on it. After
 * storage permissions are granted, a floating button at the bottom right expands into three tools.
 * Each tool sets Glob.position and opens a system image chooser (request 301), and the URI it
 * returns is passed to TouchRetouchActivity (request 302). Camera results (request 303) go to
 * ImagePicker, which has this activity registered as its listener, while m_longOperationStarted
 * marks a pick or launch in progress. A native ad fills a container on creation, and on destroy
 * the temp cache folder is emptied and the ad released.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alviza.photo.retouch.remove.items.from.photo.R;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.Glob;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.ImagePicker;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.ImagePickerInterface;
import com.alviza.photo.retouch.remove.items.from.photo.Subfile.SystemOperations;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerInterface {
    /**
     * Dialog id passed to showDialog when starting a camera pick fails; onCreateDialog maps it to
     * the SD card error dialog.
     */
    private static final int DIALOG_SD_CARD_ERROR = 801;
    private static final boolean APP_HAVE_NEWS = false;
    /**
     * Raised by StartLongOperation when a gallery pick or editor launch begins, and lowered on
     * cancel, on a pick error or on a completed pick.
     */
    private boolean m_longOperationStarted = false;
    private ImagePicker m_imgPicker;
    /**
     * Most recently loaded native ad, kept so it can be destroyed when a newer one arrives or when
     * the activity is destroyed.
     */
    private UnifiedNativeAd nativeAd;
    private static final String GET_STARTED = "GET_STARTED";
    private static final String MY_PREFS_NAME = "WIPE_OUT";
    public static final int LIKE_FACEBOOK = 1001;

    /**
     * Removes only the direct entries of the temp cache folder. A delete that returns false, for
     * example on a non-empty subdirectory, is logged and the loop moves on to the next file.
     * Nothing happens when the folder does not exist or cannot be listed.
     */
    private void DeleteCacheFiles() {
        File temp = GetTempDirectory();
        if (temp != null) {
            File[] files = temp.listFiles();
            if (files != null) {
                SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "List of files to delete " + files.length);

                for (int i = 0; i < files.length; ++i) {
                    SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "File " + i + " " + files[i].getPath());
                    boolean ret = files[i].delete();
                    if (!ret) {
                        SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "File wasn't deleted : " + files[i].getPath());
                    }
                }
            }
        }
    }

    private void FinishLongOperation() {
        m_longOperationStarted = false;
    }

    /**
     * Returns the hidden .temp/.cache folder under the app folder on external storage, or null
     * when it does not exist, so callers must check for null before listing it.
     */
    public static File GetTempDirectory() {
        File temp = new File(Environment.getExternalStorageDirectory().toString() + File.separator + TouchRetouchActivity.TOUCHRETOUCH_FOLDER + File.separator + ".temp" + File.separator + ".cache");
        if (temp.exists()) {
            return temp;
        }
        return null;
    }

    /**
     * Each of the three tool values opens the same chooser for any image type under request code
     * 301; any other Glob.position value opens nothing.
     */
    private void OpenPictureFromLibrary() {
        if (Glob.position == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), 301);
        } else if (Glob.position == 2) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), 301);
        } else if (Glob.position == 3) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_open_source_title)), 301);
        }
    }

    private void SetButtonEnable(int ID, boolean enable) {
        View btn = this.findViewById(ID);
        btn.setEnabled(enable);
    }

    /**
     * Built through onCreateDialog for DIALOG_SD_CARD_ERROR; its single OK button closes the
     * dialog and does nothing else.
     */
    private Dialog ShowSdCardNotAccepted() {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_error))
                .setMessage(getString(R.string.text_sd_card_error))
                .setPositiveButton(getString(R.string.text_btn_ok), new SdCardErrorListener())
                .create();
    }

    private void StartLongOperation() {
        m_longOperationStarted = true;
    }

    /**
     * Registers this activity as the ImagePicker listener, so the picker can report to the
     * ImagePickerInterface methods this class overrides.
     */
    private void bindview() {
        m_imgPicker = new ImagePicker();
        m_imgPicker.SetImagePickerListener(this);
    }

    public void OnGalerySelected() {
        StartLongOperation();
        OpenPictureFromLibrary();
    }


    /**
     * Gallery path: passes the content URI returned by the chooser as the intent data; the
     * editor's result comes back under request code 302.
     */
    public void StartPhotoEditorActivity(Uri Data) {
        Intent intent = new Intent();
        intent.setClass(this, TouchRetouchActivity.class);
        intent.setData(Data);
        startActivityForResult(intent, 302);
    }

    /**
     * Path variant: hands over the file path, the orientation path and the source code as extras
     * instead of a URI, and also uses request code 302.
     */
    public void StartPhotoEditorActivity(String path, String orientPath, int Source) {
        StartLongOperation();
        Intent intent = new Intent();
        intent.setClass(this, TouchRetouchActivity.class);
        intent.putExtra("picsource", Source);
        intent.putExtra("picpath", path);
        intent.putExtra("picorient", orientPath);
        startActivityForResult(intent, 302);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "OnactivityResult firstPage");
        // Request codes: 301 is the gallery chooser, 302 the editor and 303 the camera; any other
        // code is ignored.
        switch (requestCode) {
            case 301:
                SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "PICK_IMAGE_REQUEST");
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the intent holds the chosen image's URI; the editor is started
                    // before the "gmc_action" broadcast is sent.
                    Uri data_uri = data.getData();
                    StartPhotoEditorActivity(data_uri);
                    sendBroadcast(new Intent("gmc_action"));
                } else {
                    FinishLongOperation();
                }
                break;

            case 302:
                // RESULT_FIRST_USER from the editor is forwarded to this activity's own caller and
                // closes this activity. RESULT_CANCELED only clears the long-operation flag, and
                // RESULT_OK takes no action.
                if (resultCode == AppCompatActivity.RESULT_FIRST_USER) {
                    SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "Finish Activity");
                    this.setResult(AppCompatActivity.RESULT_FIRST_USER);
                    MainActivity.this.finish();
                }
                if (resultCode == AppCompatActivity.RESULT_CANCELED) {
                    SystemOperations.ShowLog(TouchRetouchActivity.TOUCHRETOUCH_FOLDER, "resultCode canceled");
                    FinishLongOperation();
                }
                break;

            case 303:
                if (resultCode == RESULT_OK) {
                    // The camera result is handed to ImagePicker; a result code other than OK or
                    // canceled is left unhandled.
                    m_imgPicker.PickImageFromCamera(data);
                } else if (resultCode == RESULT_CANCELED) {
                    FinishLongOperation();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // A back press does not close the screen directly; it asks for confirmation through
        // exitApp.
        exitApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        bindview();
        loadNativeAd();


        // Below API 23 storage permissions are granted at install, so the menu is built at once.
        // Otherwise it is built only if both permissions are already granted, or later from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 23) {
            fabActionMenuRight();

        } else {
            if (checkAndRequestPermissions()) {
                fabActionMenuRight();

            }
        }


    }

    public void loadNativeAd() {


        // The ad unit id comes from a string resource; each loaded ad replaces the content of
        // native_ad_container2.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ADMOB_NATIVE_UNIT_ID));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Release the previously loaded ad before replacing it.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;


                LinearLayout adview = findViewById(R.id.native_ad_container2);
                // A fresh ad view is inflated for each ad and filled by the LoadNativeAds helper
                // before it replaces whatever the container held.
                UnifiedNativeAdView formatview = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                LoadNativeAds.getInstance(MainActivity.this).populateUnifiedNativeAdView(nativeAd, formatview);
                adview.removeAllViews();
                adview.addView(formatview);

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    @Override
    public void onDestroy() {
        // Cache files are deleted before the ad is released and before super.onDestroy runs.
        DeleteCacheFiles();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onErrorWhilePick(String sError) {
        FinishLongOperation();
        Toast.makeText(this, sError, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPicturePicked(String filename, String orientPath, int picSource) {
        FinishLongOperation();
        StartPhotoEditorActivity(filename, orientPath, picSource);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStartPickFromCameraError(String error) {
        FinishLongOperation();
        // showDialog creates the dialog through onCreateDialog the first time this id is used and
        // reuses that dialog afterwards.
        showDialog(DIALOG_SD_CARD_ERROR);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SD_CARD_ERROR) {
            return ShowSdCardNotAccepted();
        }
        // Any other id is left to the default Activity handling.
        return super.onCreateDialog(id);
    }

    class SdCardErrorListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
        }
    }

    public void exitApp() {
        // Yes finishes this activity and every activity below it with the same affinity, while
        // Cancel only dismisses the dialog; setCancelable(true) also lets a back press dismiss it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog));
        alertDialog.setTitle("Exit App :");
        alertDialog
                .setMessage("Do you want to exit app?")
                .setCancelable(true);
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity exists on Activity from API 16; older versions go through the
                // ActivityCompat helper.
                if (Build.VERSION.SDK_INT >= 16) {
                    finishAffinity();
                } else {
                    ActivityCompat.finishAffinity(MainActivity.this);
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }


    /**
     * Collects whichever of write and read external storage is not yet granted, requests them
     * together under code 1000 and returns false. It returns true only when both were already
     * granted. Example: with write granted and read denied, the request holds one entry and the
     * method returns false.
     */
    public boolean checkAndRequestPermissions() {
        int WExtstorePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READExtstorePermissionQ = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (READExtstorePermissionQ != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Both permissions are preset to granted, so one missing from the results counts as
        // granted; the actual results then overwrite them by name.
        if (requestCode == 1000) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Initial
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // Fill with results
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // Example: results of write denied and read granted fail this test and go to the
                // rationale branch.
                if ((perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) {
                    // All Permissions Granted
                    fabActionMenuRight();
                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    ) {
                        // The rationale dialog uses PermissionRationaleListener for both of its
                        // buttons. When no rationale is due, only a toast is shown and nothing is
                        // requested again.
                        showDialogOK(new PermissionRationaleListener());
                    } else {
                        //permission is denied (and never ask again is  checked)
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }
    }

    /**
     * Shared by the OK and Cancel buttons of the rationale dialog. OK asks for the permissions
     * again, while Cancel or any other button closes every activity in the task affinity.
     */
    class PermissionRationaleListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    checkAndRequestPermissions();
                    break;
                default:
                    if (Build.VERSION.SDK_INT >= 16) {
                        finishAffinity();
                    } else {
                        ActivityCompat.finishAffinity(MainActivity.this);
                    }
                    break;
            }
        }
    }

    /**
     * The same listener is attached to both buttons, so it tells them apart only by the which
     * argument.
     */
    private void showDialogOK(DialogInterface.OnClickListener okListener) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("Permission required for this app")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    public void animatedStart() {

    }


    /**
     * Each call builds a new button and menu. Sizes in these layout params are raw pixels, so the
     * 200 by 200 button and its right and bottom margins of 24 and 64 are not adjusted for screen
     * density.
     */
    public void fabActionMenuRight() {

        // Take care of the FAB button (right, bottom position).
        FloatingActionButton.LayoutParams fabLayout = new FloatingActionButton.LayoutParams(200, 200);
        fabLayout.setMargins(0, 0, 24, 64);

        FloatingActionButton f = new FloatingActionButton.Builder(this)
                .setPosition(FloatingActionButton.POSITION_BOTTOM_RIGHT)
                .setTheme(FloatingActionButton.THEME_LIGHT)
                .setBackgroundDrawable(R.drawable.go_quick_active)

                .setLayoutParams(fabLayout)
                .build();

        LinearLayout quickRemover = new LinearLayout(this);
        quickRemover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        quickRemover.setOrientation(LinearLayout.VERTICAL);
        quickRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick Remover sets position 2, Object Remover 1 and Clone Stamp 3;
                // OpenPictureFromLibrary reads this value when it opens the gallery.
                Glob.position = 2;
                OnGalerySelected();
            }
        });

        LinearLayout objectRemover = new LinearLayout(this);
        objectRemover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        objectRemover.setOrientation(LinearLayout.VERTICAL);
        objectRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glob.position = 1;
                OnGalerySelected();
            }
        });
        LinearLayout cloneStamp = new LinearLayout(this);
        cloneStamp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cloneStamp.setOrientation(LinearLayout.VERTICAL);
        cloneStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glob.position = 3;
                OnGalerySelected();
            }
        });
        // param gives each icon a fixed, centered box of 100 by 100 pixels, and param2 centers the
        // wrapped label; all three items share both objects.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 100);
        param.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param2.gravity = Gravity.CENTER;
        ImageView quickRemoverIcon = new ImageView(this);
        quickRemoverIcon.setImageResource(R.drawable.quickrepair_btn);
        quickRemoverIcon.setLayoutParams(param);
        TextView quickRemoverLabel = new TextView(this);

        quickRemoverLabel.setText("Quick Remover");
        quickRemoverLabel.setTextColor(getResources().getColor(R.color.white));
        // The text size is in scaled pixels, the default unit for setTextSize.
        quickRemoverLabel.setTextSize(10);
        quickRemoverLabel.setLayoutParams(param2);
        quickRemover.addView(quickRemoverIcon);
        quickRemover.addView(quickRemoverLabel);

        ImageView objectRemoverIcon = new ImageView(this);
        objectRemoverIcon.setImageResource(R.drawable.objectremove_btn);

        objectRemoverIcon.setLayoutParams(param);
        TextView objectRemoverLabel = new TextView(this);
        objectRemoverLabel.setText("Object Remover");
        objectRemoverLabel.setTextColor(getResources().getColor(R.color.white));
        objectRemoverLabel.setLayoutParams(param2);
        objectRemoverLabel.setTextSize(10);
        objectRemover.addView(objectRemoverIcon);
        objectRemover.addView(objectRemoverLabel);
        ImageView cloneStampIcon = new ImageView(this);
        cloneStampIcon.setImageResource(R.drawable.clonestamp_btn);
        cloneStampIcon.setLayoutParams(param);
        TextView cloneStampLabel = new TextView(this);
        cloneStampLabel.setText("Clone Stamp");
        cloneStampLabel.setTextColor(getResources().getColor(R.color.white));
        cloneStampLabel.setTextSize(10);
        cloneStampLabel.setLayoutParams(param2);
        cloneStamp.addView(cloneStampIcon);
        cloneStamp.addView(cloneStampLabel);


        // Sub-action views are added in the order Clone Stamp, Quick Remover, Object Remover,
        // which sets their order as they open around the button.
        new FloatingActionMenu.Builder(this)
                .addSubActionView(cloneStamp)
                .addSubActionView(quickRemover)
                .addSubActionView(objectRemover)
                .attachTo(f)
                .build();

    }

}
