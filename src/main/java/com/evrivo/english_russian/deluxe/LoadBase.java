/*
 * Runs the loading flow: a main choice between download over the air and copy from a PC, then one
 * of three further screens switched by showScreen. The download path sums the sizes of checked
 * components, records the chosen storage in ClientState and hands ids, urls and skipped indexes to
 * a fresh StreamingBase, whose messages reach the static UpdateHandler through the static current
 * activity. The copy path only checks that the dictionary files exist on the SD card. Both paths
 * end in exit, which puts the result and the components flag into the returned intent.
 */
package com.evrivo.english_russian.deluxe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets the dictionary and its components: downloaded over the air into internal memory or onto the
 * SD card, or copied from a PC onto the SD card. Returns "result" (0 close, 1 downloaded, 2 copied
 * from a PC) and "components" to Start.
 */
public class LoadBase extends Activity {

    /**
     * Static so the static handler can reach the live activity; null while none is shown, and
     * onDestroy clears it only if no newer instance has replaced it.
     */
    private static LoadBase current;
    /**
     * Shared by the handler, checkCopiedFiles and onCreateDialog; a dialog reads it when it is
     * built.
     */
    private static String errorMessage = "";

    /**
     * Receives StreamingBase's LOAD_STOP, LOAD_OK, LOAD_ERROR and LOAD_WAIT.
     */
    public static Handler UpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone are dropped.
            if (current == null) {
                return;
            }
            switch (msg.what) {
            case StreamingBase.LOAD_OK:
                current.exit(HardcodedConstants.RETURN_CODE_OK);
                break;
            case StreamingBase.LOAD_STOP:
                current.showScreen(R.id.main);
                break;
            case StreamingBase.LOAD_ERROR:
                errorMessage = msg.getData().getString("Error");
                // Removed first because Android keeps a built dialog per id; without this a second
                // error would show the first message.
                current.removeDialog(HardcodedConstants.LOAD_BASE_ERROR);
                current.showDialog(HardcodedConstants.LOAD_BASE_ERROR);
                break;
            // LOAD_WAIT and any other code fall here and change nothing.
            default:
                break;
            }
        }
    };

    /**
     * Bytes as the screens show them, e.g. 1536 gives "1.5 KB".
     */
    public static String getSizeName(float bytes) {
        // 1024-based units with one decimal and a dot in any locale; 3145728 gives "3.0 MB", 512
        // gives "0.5 KB".
        if (bytes >= 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f MB", bytes / (1024 * 1024));
        }
        return String.format(java.util.Locale.US, "%.1f KB", bytes / 1024);
    }

    private boolean components;
    /**
     * ids, urls and sizes hold six entries in one order: dictionary parts 1 and 2, sound parts 1
     * and 2, morphology parts 1 and 2, so entry i belongs to checkbox i / 2; an empty id means the
     * build has no such part.
     */
    private String[] ids;
    private String[] urls;
    private int[] sizes;
    private StreamingBase streaming;
    private CheckBox[] checks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        setContentView(R.layout.load_base_main);
        // Echoed back unchanged by exit.
        components = getIntent().getBooleanExtra("components", false);
        ids = new String[] {getString(R.string.shdd_id_dictonary_part1), getString(R.string.shdd_id_dictonary_part2),
                getString(R.string.shdd_id_sound_part1), getString(R.string.shdd_id_sound_part2),
                getString(R.string.shdd_morph_id1), getString(R.string.shdd_morph_id2)};
        urls = new String[] {getString(R.string.shdd_url_dictonary1), getString(R.string.shdd_url_dictonary2),
                getString(R.string.shdd_url_sound1), getString(R.string.shdd_url_sound2),
                getString(R.string.shdd_morph_url1), getString(R.string.shdd_morph_url2)};
        int[] names = {R.string.shdd_id_dictonary_size1, R.string.shdd_id_dictonary_size2,
                R.string.shdd_id_sound_size1, R.string.shdd_id_sound_size2,
                R.string.shdd_morph_size1, R.string.shdd_morph_size2};
        sizes = new int[6];
        for (int i = 0; i < 6; i++) {
            // Sizes come from string resources; a non-numeric value throws here.
            sizes[i] = Integer.parseInt(getString(names[i]));
        }
        checks = new CheckBox[] {(CheckBox) findViewById(R.id.CheckDict), (CheckBox) findViewById(R.id.CheckSound),
                (CheckBox) findViewById(R.id.CheckMorph)};
        // Made before any screen shows, so Back and showOnline can use streaming at once.
        newStreaming();
        findViewById(R.id.Ok_Load).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((RadioButton) findViewById(R.id.ButtonOTA)).isChecked()) {
                    showOnline();
                } else {
                    showOffline();
                }
            }
        });
        View.OnClickListener back = new View.OnClickListener() {
            public void onClick(View v) {
                showScreen(R.id.main);
            }
        };
        findViewById(R.id.load_base_online_back).setOnClickListener(back);
        findViewById(R.id.load_base_offline_back).setOnClickListener(back);
        findViewById(R.id.load_base_online_forward).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startDownload();
            }
        });
        findViewById(R.id.load_base_offline_forward).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkCopiedFiles();
            }
        });
        // The flow always opens on the main choice.
        showScreen(R.id.main);
    }

    @Override
    protected void onDestroy() {
        // Only cleared when no newer instance has taken the slot.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Each download gets a new StreamingBase; a stop asks first.
     */
    private void newStreaming() {
        // Binds the progress text, bar and stop button; the stop listener is set again for each
        // new instance.
        streaming = new StreamingBase(this, (TextView) findViewById(R.id.load_base_progress_text_top),
                (ProgressBar) findViewById(R.id.progress_bar), (Button) findViewById(R.id.Stop_Load));
        findViewById(R.id.Stop_Load).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The download stops only if the dialog's OK is pressed.
                showDialog(HardcodedConstants.LOAD_BASE_STOP);
            }
        });
    }

    private void showScreen(int id) {
        // Exactly one of the four screens is visible after each call.
        int[] screens = {R.id.main, R.id.load_base_online_ota, R.id.load_base_download, R.id.load_base_offline};
        for (int screen : screens) {
            findViewById(screen).setVisibility(screen == id ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Parts already in place are skipped; a component whose files the build doesn't name is hidden.
     */
    private void showOnline() {
        // The dictionary counts as present when enabled, sound and morphology when active.
        boolean[] present = {ClientState.isDictionaryEnabled(), ClientState.isSoundBaseActive(),
                ClientState.isMorphologyActive()};
        for (int i = 0; i < 3; i++) {
            // A component is offered only if at least one of its two parts has an id.
            boolean named = ids[i * 2].length() > 0 || ids[i * 2 + 1].length() > 0;
            checks[i].setVisibility(named ? View.VISIBLE : View.GONE);
            // Checked and enabled only when offered and not present, so a present component shows
            // unchecked and cannot be picked.
            checks[i].setChecked(named && !present[i]);
            checks[i].setEnabled(named && !present[i]);
        }
        ((TextView) findViewById(R.id.onlineButtonInternal)).setText(getString(R.string.shdd_not_base_online_internal,
                getSizeName(streaming.getAvailableSpace(HardcodedConstants.USE_INTERNAL_STORAGE)[0])));
        ((TextView) findViewById(R.id.onlineButtonExternal)).setText(getString(R.string.shdd_not_base_online_external,
                getSizeName(streaming.getAvailableSpace(HardcodedConstants.USE_EXTERNAL_STORAGE)[0])));
        // Computed once, from the boxes as just set, adding both part sizes of each checked
        // component; with the dictionary checked and parts of 1024 and 512 bytes the text reads
        // "1.5 KB".
        long needed = 0;
        for (int i = 0; i < 6; i++) {
            if (checks[i / 2].isChecked()) {
                needed += sizes[i];
            }
        }
        ((TextView) findViewById(R.id.load_base_online_text_ota_bottom)).setText(
                getString(R.string.shdd_not_base_text_ota_bottom, getSizeName(needed)));
        showScreen(R.id.load_base_online_ota);
    }

    private void startDownload() {
        // SD card when the external button is checked, internal memory otherwise.
        int storage = ((RadioButton) findViewById(R.id.onlineButtonExternal)).isChecked()
                ? HardcodedConstants.USE_EXTERNAL_STORAGE : HardcodedConstants.USE_INTERNAL_STORAGE;
        // Without a mounted card the dialog shows and nothing else changes.
        if (storage == HardcodedConstants.USE_EXTERNAL_STORAGE && !sdCardMounted()) {
            showDialog(HardcodedConstants.LOAD_BASE_CDCARD_NO);
            return;
        }
        // skip gets the indexes of both parts of each unchecked component; chosen and chosenSizes
        // get only checked parts with an id, in order, so a checked part without an id lands in
        // neither.
        ArrayList<Integer> skip = new ArrayList<Integer>();
        ArrayList<String> chosen = new ArrayList<String>();
        ArrayList<Integer> chosenSizes = new ArrayList<Integer>();
        long full = 0;
        for (int i = 0; i < 6; i++) {
            if (!checks[i / 2].isChecked()) {
                skip.add(i);
            } else if (ids[i].length() > 0) {
                chosen.add(ids[i]);
                chosenSizes.add(sizes[i]);
                full += sizes[i];
            }
        }
        // Storage is recorded before the download starts, and only for checked components; others
        // keep their earlier type.
        if (checks[0].isChecked()) {
            ClientState.setDictionaryStorageType(storage);
        }
        if (checks[1].isChecked()) {
            ClientState.setSoundStorageType(storage);
        }
        if (checks[2].isChecked()) {
            ClientState.setMorphologyStorageType(storage);
        }
        int[] lens = new int[chosen.size()];
        for (int i = 0; i < lens.length; i++) {
            lens[i] = chosenSizes.get(i);
        }
        // getLenBase returns one value per storage type; the one for the chosen storage is passed
        // on as done.
        long done = streaming.getLenBase(chosen.toArray(new String[0]), lens.length, lens)[storage];
        showScreen(R.id.load_base_download);
        // A new StreamingBase is made for this download after the progress screen shows; the one
        // used for the sizes above is dropped.
        newStreaming();
        // The full six-entry ids and urls go over together with skip, not the filtered list.
        streaming.startDownload(storage, full, done, ids, urls, skip);
    }

    private void showOffline() {
        // Lists every non-empty id as a .prc file name, one a line, then the folder /sdcard/ plus
        // the brand string.
        StringBuilder text = new StringBuilder(getString(R.string.shdd_not_base_offline_info1)).append('\n');
        for (String id : ids) {
            if (id.length() > 0) {
                text.append(id).append(".prc\n");
            }
        }
        text.append(getString(R.string.shdd_not_base_offline_info2)).append(" /sdcard/")
                .append(getString(R.string.shdd_bernd_dictonary)).append(' ')
                .append(getString(R.string.shdd_not_base_offline_info2_1)).append('\n')
                .append(getString(R.string.shdd_not_base_offline_info3));
        ((TextView) findViewById(R.id.load_base_text_offline)).setText(text);
        showScreen(R.id.load_base_offline);
    }

    /**
     * Files copied from a PC are looked for in the brand's folder on the SD card.
     */
    private void checkCopiedFiles() {
        if (!sdCardMounted()) {
            showDialog(HardcodedConstants.LOAD_BASE_CDCARD_NO);
            return;
        }
        String folder = "/sdcard/" + getString(R.string.shdd_bernd_dictonary) + "/";
        errorMessage = "";
        // Only the first two entries, the dictionary parts, are checked; sound and morphology
        // files are not required.
        for (int i = 0; i < 2; i++) {
            if (ids[i].length() > 0 && !new File(folder + ids[i] + ".prc").exists()) {
                // Each missing path goes on its own line, shown after the dialog's message.
                errorMessage += "\n" + folder + ids[i] + ".prc";
            }
        }
        if (errorMessage.length() > 0) {
            removeDialog(HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO);
            showDialog(HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO);
            return;
        }
        // Copying from a PC sets all three storage types to the SD card.
        ClientState.setDictionaryStorageType(HardcodedConstants.USE_EXTERNAL_STORAGE);
        ClientState.setSoundStorageType(HardcodedConstants.USE_EXTERNAL_STORAGE);
        ClientState.setMorphologyStorageType(HardcodedConstants.USE_EXTERNAL_STORAGE);
        exit(HardcodedConstants.RETURN_CODE_LOAD_PC);
    }

    private boolean sdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog gets its own inflated view whose Message text is set per id.
        View view = getLayoutInflater().inflate(R.layout.load_base_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.Message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
                .setTitle(R.string.shdd_not_base_dialog_title);
        switch (id) {
        case HardcodedConstants.LOAD_BASE_STOP:
            message.setText(R.string.shdd_not_base_stop_dialog_title);
            builder.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    streaming.stopDownload();
                }
            }).setNegativeButton(R.string.shdd_not_base_cancel, null);
            break;
        case HardcodedConstants.LOAD_BASE_ERROR:
            builder.setTitle(R.string.shdd_not_base_error_dialog_title);
            message.setText(errorMessage);
            builder.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming an error returns to the main choice.
                    showScreen(R.id.main);
                }
            });
            break;
        case HardcodedConstants.LOAD_BASE_CDCARD_NO:
            message.setText(R.string.shdd_not_base_sdcard_not_found);
            builder.setPositiveButton(R.string.shdd_not_base_ok, null);
            break;
        case HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO:
            message.setText(getString(R.string.shdd_not_base_file_on_sdcard_not_found) + errorMessage);
            builder.setPositiveButton(R.string.shdd_not_base_ok, null);
            break;
        default:
            // Unknown ids yield no dialog.
            return null;
        }
        return builder.create();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops any download and closes with the cancel code, never returning to the main
            // choice.
            streaming.stopDownload();
            exit(HardcodedConstants.RETURN_CODE_CANCEL);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit(int code) {
        Intent data = new Intent();
        data.putExtra("result", code);
        data.putExtra("components", components);
        // RESULT_OK is set for every outcome, cancel included; the "result" extra tells them
        // apart.
        setResult(RESULT_OK, data);
        finish();
    }
}
