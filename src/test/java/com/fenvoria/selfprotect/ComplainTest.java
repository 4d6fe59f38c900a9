/*
 * Drives MainActivity's Complain screen end to end through the shared signed-in helpers. It picks
 * images and audio through faked pick results, fills the form, submits, and reads back the
 * complaints stored for this user. Setup seeds the name, phone and location that a self-victim
 * complaint copies, so the tests can check every stored field. files turns stored URLs back into
 * file contents so uploads can be compared.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.*;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.net.URI;
import java.nio.file.*;
import java.util.*;

/** A complaint with images and audio from MainActivity's Complain screen. */
@RunWith(RobolectricTestRunner.class)
public class ComplainTest extends SignedInScreen {

    @Before
    public void openComplainScreen() {
        // uid is kept because each stored complaint is looked up by its by_user_id.
        uid = signIn();
        prefs.setUserName("Rina");
        prefs.setUserPhoneNumber("0171");
        // Becomes the complaint's latitude and longitude strings, "23.78" and "90.4".
        prefs.setUserLocation(new LatLng(23.78, 90.4));
        open(R.id.main_complain_button);
    }

    @Test
    public void complainWithImages() throws Exception {
        // Two URIs in one ClipData act as a multi-select pick, so both files become images of the
        // complaint.
        ClipData clip = ClipData.newRawUri(null, file("a.jpg", "first"));
        clip.addItem(new ClipData.Item(file("b.jpg", "second")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pick(R.id.button_collect_image, "image/*", picked);
        RecyclerView images = activity.findViewById(R.id.recycler_view_images_of_complain);
        assertEquals(2, images.getAdapter().getItemCount());

        type(activity.findViewById(R.id.edit_text_subject_of_complain), "Theft");
        type(activity.findViewById(R.id.edit_text_details_of_complain), "At the bus stop");
        click(R.id.button_complain_submit); // while the images still upload
        Map<?, ?> complain = onlyComplain();
        // The timestamp is stored as seconds in a string. Removing it and the images leaves only
        // the fields compared as a whole below.
        long seconds = Long.parseLong((String) complain.remove("timestamp"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 60);
        assertEquals("first|second", files(complain.remove("images")));
        assertEquals(map("subject", "Theft", "details", "At the bus stop", "victim_name", "Rina", "victim_info", "0171",
                "by_user_id", uid, "latitude", "23.78", "longitude", "90.4"), complain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Complain Successful!", text(dialog.findViewById(R.id.dialog_title_textView)));
        // Submitting empties the picked-image list ready for the next complaint.
        assertEquals(0, images.getAdapter().getItemCount());

        // The next complaint gets only its own image, and the first one's files stay.
        pick(R.id.button_collect_image, "image/*", new Intent().setData(file("c.jpg", "third")));
        // Lets the pick result reach the image adapter before the submit.
        idle();
        click(R.id.button_complain_submit);
        // The first complaint still points at "first" and "second" after the second complaint's
        // upload.
        assertEquals("first|second", files(complain(0).get("images")));
        assertEquals("third", files(complain(1).get("images")));
    }

    @Test
    public void audioIsUploadedWhileTheDialogShows() throws Exception {
        type(activity.findViewById(R.id.edit_text_subject_of_complain), "Noise");
        type(activity.findViewById(R.id.edit_text_details_of_complain), "All night");
        for (String voice : new String[] {"voice", "again"}) {
            pick(R.id.button_collect_audio, "audio/*", new Intent().setData(file("a.m4a", voice)));
            // The newest dialog after picking audio is the upload dialog.
            Dialog uploading = ShadowDialog.getLatestDialog();
            assertTrue(uploading.isShowing());
            // Once the upload finishes, the success toast appears and the dialog closes.
            idle();
            assertEquals("Upload Successfully", ShadowToast.getTextOfLatestToast().trim());
            assertFalse(uploading.isShowing());
            click(R.id.button_complain_submit);
        }
        // Each complaint keeps its own recording.
        assertEquals("voice|again", files(complain(0).get("audio")) + "|" + files(complain(1).get("audio")));
        // The audio URL is a file URL under the stored folder for this user's complaint audio.
        assertTrue(((String) complain(0).get("audio")).startsWith("file://" + stored("audios/complain/" + uid)));
    }

    @Test
    public void checksStopAtFirstEmptyValueThenSomeoneElseFieldsAreSent() {
        View someoneElse = activity.findViewById(R.id.linear_layout_someone_else_victim_info);
        assertEquals(View.GONE, someoneElse.getVisibility());
        click(R.id.radio_button_someone_is_victim);
        assertEquals(View.VISIBLE, someoneElse.getVisibility());

        int[] fields = {R.id.edit_text_subject_of_complain, R.id.edit_text_details_of_complain,
                R.id.edit_text_someone_victim_name, R.id.edit_text_someone_victime_address_phone};
        String[] hints = {"complain subject", "complain details", "victim names", "victim phone or address"};
        // Round i leaves field i empty with all earlier fields filled. Only field i shows its
        // "input ..." hint, the later fields do not show theirs, and nothing is stored. For
        // example, at i=2 only "input victim names" appears.
        for (int i = 0; i < 4; i++) {
            click(R.id.button_complain_submit);
            for (int j = i; j < 4; j++) {
                TextView field = activity.findViewById(fields[j]);
                assertEquals(j == i, ("input " + hints[j]).equals(String.valueOf(field.getHint())));
            }
            assertNull(complains());
            type(activity.findViewById(fields[i]), "v" + i);
        }
        click(R.id.button_complain_submit);
        // With the someone-else option chosen, the victim fields come from the typed v2 and v3
        // rather than from the preferences.
        assertEquals("v2|v3", onlyComplain().get("victim_name") + "|" + onlyComplain().get("victim_info"));

        // Choosing the self-victim option hides those fields, so an empty stored name is reported
        // by a toast instead of a hint.
        click(R.id.radio_button_i_am_victim); // the user's own name is missing: its field is hidden
        prefs.setUserName("");
        click(R.id.button_complain_submit);
        assertEquals("Please input victim names", ShadowToast.getTextOfLatestToast());
        assertEquals(1, complains().size());
    }

    private Map<?, ?> complains() {
        // Queries complaints by this user's id; the result reads null while nothing has been
        // stored.
        return (Map<?, ?>) read(ref("complains").orderByChild("by_user_id").equalTo(uid));
    }

    private Map<?, ?> complain(int index) {
        // The index follows the order of the returned map's values, which these tests take to
        // match submission order.
        return (Map<?, ?>) complains().values().toArray()[index];
    }

    /** The text of the stored file at this URL, or of those under these keys in order, joined by "|". */
    @SuppressWarnings("unchecked")
    private static String files(Object urls) throws Exception {
        if (urls instanceof Map) {
            List<String> texts = new ArrayList<>();
            // Keys are sorted as strings before each value is read, so {"0": a, "1": b} gives
            // text(a)|text(b).
            for (Object url : new TreeMap<>((Map<String, ?>) urls).values()) texts.add(files(url));
            return String.join("|", texts);
        }
        // A string is parsed as a URI and the whole file is read, decoded with the default
        // charset.
        return new String(Files.readAllBytes(Paths.get(URI.create((String) urls))));
    }

    private Map<?, ?> onlyComplain() {
        assertEquals(1, complains().size());
        return (Map<?, ?>) complains().values().iterator().next();
    }
}
