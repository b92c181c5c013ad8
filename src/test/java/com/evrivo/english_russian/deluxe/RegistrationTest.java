/*
 * Robolectric tests of an unregistered copy. They cover the register dialog and its wrong-serial
 * path, the Buy menu, the links on the demo page and the About page. The shop check reads the next
 * started activity from the shadow, and About HTML comes from the page helper applied to the
 * webAbout view. Every test begins with startInstalled; the About test installs the sound and
 * morphology parts first.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends AppTestBase {

    /**
     * The exact URL that the app must open both for Buy and for the shop link on the demo page.
     */
    private static final String SHOP_LINK = "http://go.dictshop.example/fcgid/go.fcg?shell=3733&base=enru&lang=English";

    private static String field(Dialog dialog, int id) {
        // The current text of an EditText in the dialog; used to read the prefilled first part and
        // to check that a field was cleared.
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private void assertTheShopOpens() {
        // getNextStartedActivity removes the intent it returns, so each check sees a newly started
        // activity.
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(SHOP_LINK, shop.getDataString());
    }

    private String about() {
        return page(app.findViewById(R.id.webAbout), () -> menu(R.id.About));
    }

    @Test
    public void aSerialThatFailsTheCheckShowsTheWrongDialogAndTheCopyStaysUnregistered() throws Exception {
        startInstalled();
        menu(R.id.Register);
        Dialog register = ShadowDialog.getLatestDialog();
        // The first part arrives filled with A1enru; only the other three are typed.
        assertEquals("A1enru", field(register, R.id.part1));
        ((EditText) register.findViewById(R.id.part2)).setText("12345");
        ((EditText) register.findViewById(R.id.part3)).setText("67890");
        ((EditText) register.findViewById(R.id.part4)).setText("11111");
        // button1 is the positive button. With these digits it leads to the wrong-serial dialog,
        // the one holding R.id.partWrong.
        register.findViewById(android.R.id.button1).performClick();
        idle();
        Dialog wrong = ShadowDialog.getLatestDialog();
        assertNotNull(wrong.findViewById(R.id.partWrong));
        wrong.findViewById(android.R.id.button1).performClick();
        idle();
        // Confirming the wrong dialog reopens the register dialog with the first part kept and the
        // typed parts emptied.
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("A1enru", field(again, R.id.part1));
        assertEquals("", field(again, R.id.part2));
        assertFalse(ClientState.isRegistered());
        // button2, the negative button, closes the dialog without registering.
        again.findViewById(android.R.id.button2).performClick();
        idle();
        assertTrue(about().contains("Unregistered copy"));
    }

    @Test
    public void buyOpensTheShopLinkForThisDictionary() throws Exception {
        startInstalled();
        menu(R.id.Buy);
        assertTheShopOpens();
    }

    @Test
    public void anUnregisteredCopyShowsTheDemoPageAsTranslationsAddUpAndEachOfItsLinksLeadsWhereItSays() throws Exception {
        startInstalled();
        String html = "";
        // Up to 300 taps cycle over the 28 rows, with a back step after each, until an article
        // carries the registration link.
        for (int i = 0; i < 300 && !html.contains("http://Registration"); i++) {
            html = tapArticle(i % 28);
            backFromArticle();
        }
        List<String> links = new ArrayList<>();
        // Collects every href in document order, so the equality below also checks their order and
        // that no other link is present.
        Matcher href = Pattern.compile("<a href=\"([^\"]*)\"").matcher(html);
        while (href.find()) {
            links.add(href.group(1));
        }
        assertEquals(Arrays.asList("http://Registration", SHOP_LINK), links);
        WebView web = ResourseApp.getWindowTranslate().getWeb();
        // The WebViewClient is called directly, as the WebView would call it on a link tap: the
        // first link must open the register dialog, and the second must open the shop.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(0));
        idle();
        assertEquals("A1enru", field(ShadowDialog.getLatestDialog(), R.id.part1));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, links.get(1));
        assertTheShopOpens();
    }

    @Test
    public void aboutShowsTheCopyTheDirectionAndTheCreditsOfEachPart() throws Exception {
        // All four extra parts are installed so that About lists the credits of each.
        install("snen", "snru", "mren", "mrru");
        startInstalled();
        String html = about();
        assertEquals(HardcodedConstants.MODE_ABOUT, ClientState.getMode());
        for (String s : new String[] {"English-Russian Dictionary Deluxe", "Version 1.0", "Unregistered copy",
                "shop.evrivo.example</a>", "Copyright © Acme Dictionaries Ltd", "Active direction: English-Russian",
                "Articles: 28", "EvriVo English-Russian Deluxe", "Provided by Acme Dictionaries",
                "EvriVo Sound: English", "Provided by Acme Voices", "Words with sound: 14",
                "Morphology: English forms", "Provided by Acme Linguistics", "http://forms.acme.example"}) {
            // The expected string doubles as the assertion message, so a failure names the missing
            // text.
            assertTrue(s, html.contains(s));
        }
    }
}
