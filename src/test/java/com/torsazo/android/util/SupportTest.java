/*
 * Robolectric tests of support helpers. SignatureUtils.getKeyPair is checked against DSA key files
 * written into the app's data folder, and DeviceUtils.getStbId for fresh values.
 * FlashViewContainer is checked for the ImageView frame it adds to an AbsoluteLayout, places,
 * shows and removes. ImageAdapter is checked for picking logos by BANK_CODE, and CommonUtil and
 * CommonUtils for addItem. Only the key test touches files, and it deletes what it wrote.
 */
package com.torsazo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.torsazo.android.R;
import com.torsazo.android.adapter.ImageAdapter;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SignatureUtils, DeviceUtils, FlashViewContainer, ImageAdapter and CommonUtil(s) (jobs 21, 22). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void getKeyPairLoadsTheDsaKeysOnceBothFilesAreThere() throws Exception {
        File dir = new File("/data/data/com.torsazo.android/");
        File privateKey = new File(dir, "private.key");
        File publicKey = new File(dir, "public.key");
        // Both files are removed first, so the first check starts with neither present.
        privateKey.delete();
        publicKey.delete();
        assertNull(SignatureUtils.getKeyPair());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        assertTrue(dir.isDirectory() || dir.mkdirs());
        try {
            Files.write(privateKey.toPath(), keys.getPrivate().getEncoded());
            // A private key alone is not enough: getKeyPair stays null until the public file
            // exists too.
            assertNull(SignatureUtils.getKeyPair());
            Files.write(publicKey.toPath(), keys.getPublic().getEncoded());
            KeyPair loaded = SignatureUtils.getKeyPair();
            assertEquals(keys.getPublic(), loaded.getPublic());
            assertEquals(keys.getPrivate(), loaded.getPrivate());
            // The second call returns the very same object, so the pair is kept after the first
            // load.
            assertSame(loaded, SignatureUtils.getKeyPair());
        } finally {
            privateKey.delete();
            publicKey.delete();
            dir.delete();
        }
    }

    @Test
    public void eachStbIdIsNew() {
        assertNotEquals(DeviceUtils.getStbId(), DeviceUtils.getStbId());
        // Each call gives a new value of 36 characters.
        assertEquals(36, DeviceUtils.getStbId().length());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void theFlashFrameSitsBesideItsViewFlashesAndGoes() {
        AbsoluteLayout root = new AbsoluteLayout(context);
        View source = new View(context);
        root.addView(source);
        // Construction adds the frame as the root's second child and leaves it hidden.
        FlashViewContainer flash = new FlashViewContainer(root, source, new ColorDrawable(0xFFFF8800));
        assertEquals(2, root.getChildCount());
        ImageView frame = (ImageView) root.getChildAt(1);
        assertEquals(View.GONE, frame.getVisibility());

        flash.setMarginLeft(5);
        flash.setFlashViewLayoutParams(100, 50);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) frame.getLayoutParams();
        // x is the given 100 less the margin of 5. y is 10 above the given 50, an offset
        // FlashViewContainer applies by itself.
        assertEquals(95, params.x);
        assertEquals(40, params.y);

        flash.startAnimation(null);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertTrue(frame.getAnimation() instanceof AlphaAnimation);
        // clearAnimation(true) hides the frame and takes it out of the root, leaving only source.
        flash.clearAnimation(true);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(1, root.getChildCount());

        // the next focus flashes it again
        flash.startAnimation(null);
        // startAnimation puts the removed frame back into the root before showing it.
        assertEquals(root, frame.getParent());
        assertEquals(View.VISIBLE, frame.getVisibility());
    }

    @Test
    public void imageAdapterShowsEachCardsLogo() throws Exception {
        HashMap<String, Integer> logos = new HashMap<String, Integer>();
        logos.put("ccb", R.drawable.ccb);
        logos.put("cmb", R.drawable.cmb);
        // "tft_cmb" is not a key of logos, yet the adapter is expected to show the cmb logo for
        // it.
        JSONArray cards = new JSONArray("[{\"BANK_CODE\":\"ccb\"},{\"BANK_CODE\":\"tft_cmb\"}]");
        ImageAdapter adapter = new ImageAdapter(context, logos, cards);
        assertEquals(2, adapter.getCount());
        ImageView first = (ImageView) adapter.getView(0, null, null);
        assertEquals(R.drawable.ccb, shadowOf(first.getDrawable()).getCreatedFromResId());
        ImageView second = (ImageView) adapter.getView(1, first, null);
        // Passing the first view as convertView makes the adapter reuse it.
        assertSame(first, second);
        assertEquals(R.drawable.cmb, shadowOf(second.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addItemMovesAViewToTheEnd() {
        View a = new View(context);
        View b = new View(context);
        List<View> views = new ArrayList<View>(Arrays.asList(a, b));
        // An item already present moves to the end instead of being added twice, so [a, b] becomes
        // [b, a]. A new view is appended, giving three items.
        assertEquals(Arrays.asList(b, a), CommonUtil.addItem(views, a));
        assertEquals(Arrays.asList(a, b), CommonUtils.addItem(views, b));
        assertEquals(3, CommonUtil.addItem(views, new View(context)).size());
    }
}
