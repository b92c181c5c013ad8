/*
 * Robolectric tests of playing word sounds, from the list's speaker icons and from the article
 * page, and of the WAV files cached per sound id. Before each test, the media info provider gives
 * every source a 100 ms duration, and a create listener records each new player's shadow in
 * players. The snen and snru parts are installed before the app starts. play clicks a row's icon
 * and waits on the newly created player until it has started and then left STARTED, so tests can
 * run sounds one after another.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

public class SoundTest extends AppTestBase {

    /**
     * A thread-safe list, because the create listener adds players while waitFor reads the list
     * from the test thread.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

    @Before
    public void players() throws Exception {
        // MediaInfo(100, 0) means 100 ms long and ready with no preparation delay, so each sound
        // ends on its own shortly after starting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        install("snen", "snru");
        startInstalled();
    }

    private ViewHolderList holder(int row) {
        return (ViewHolderList) app.getAdapter().getView(row, null, list()).getTag();
    }

    private static File cached(int id) {
        // The cache file for a sound id; ids come from the sound part, not from the row number.
        return new File(context().getCacheDir(), "soundCache/" + id + ".wav");
    }

    /** Presses the row's speaker and lets the sound play to its end. */
    private void play(int row) {
        // The size before the click picks out the player this click creates, even while earlier
        // players remain in the list.
        int before = players.size();
        holder(row).icon.performClick();
        waitFor(() -> players.size() > before && players.get(before).getState() == ShadowMediaPlayer.State.STARTED);
        waitFor(() -> players.get(before).getState() != ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void aRowWithSoundPlaysItsWavAndARowWithoutShowsNoSpeaker() throws Exception {
        assertEquals(View.VISIBLE, holder(3).icon.getVisibility());
        assertEquals(View.GONE, holder(4).icon.getVisibility());
        play(3);
        byte[] wav = Files.readAllBytes(cached(3).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        // 44 header bytes plus the 2000 sample bytes written per sound.
        assertEquals(44 + 2000, wav.length);
        // Bytes 40 and 41 are the low half of the little-endian data size: 2000 is 0x07D0, so it
        // reads as 0xD0 | 0x07 << 8.
        assertEquals(2000, (wav[40] & 0xFF) | (wav[41] & 0xFF) << 8);
        // Written again over a longer file, the wav keeps its own length.
        Files.write(cached(3).toPath(), new byte[5000]);
        app.getSound().getSoundBase().getSoundCore().writeSoundData(3, cached(3).getPath());
        assertEquals(44 + 2000, cached(3).length());
    }

    @Test
    public void aSoundThePlayerCannotReadReleasesItsPlayerAndTheNextSoundStillPlays() {
        // With no media info, the player cannot take the source; the wait expects the single
        // player created to reach END.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        holder(3).icon.performClick();
        waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.END);
        // Restoring the provider checks that a later click still creates and starts a fresh
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        play(3);
    }

    @Test
    public void theArticleSpeakerPlaysTheWord() {
        String html = tapArticle(3);
        assertTrue(html.contains("window.location='4'"));
        WebView web = ResourseApp.getWindowTranslate().getWeb();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///4");
        waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertTrue(cached(3).exists());
        backFromArticle();
        // Row 4 has no sound, so its article carries no speaker link.
        assertFalse(tapArticle(4).contains("window.location='4'"));
    }

    @Test
    public void thePairsWordsPlayTheirOwnSounds() {
        play(3);
        menu(R.id.Direction);
        // After the direction switch, row 6 holds a Russian word whose sound is cached under id
        // 16.
        assertEquals("кошка", row(6));
        play(6);
        assertTrue(cached(16).exists());
        // Two files are cached: id 3 from the English play and id 16 from the Russian one.
        assertEquals(2, cached(0).getParentFile().list().length);
    }

    @Test
    public void theCacheKeepsAtMostTenSounds() {
        // Eleven rows are played, one more than the cache keeps.
        for (int row : new int[] {0, 1, 2, 3, 5, 6, 9, 11, 13, 15, 17}) {
            play(row);
        }
        assertEquals(10, cached(0).getParentFile().list().length);
        // Ten files remain: id 0 is gone and id 10 is present.
        assertFalse(cached(0).exists());
        assertTrue(cached(10).exists());
    }
}
