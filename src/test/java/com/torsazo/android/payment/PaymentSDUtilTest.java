/*
 * Exercises PaymentSDUtil's coupon and text files kept in a directory on external storage, using
 * Robolectric's ShadowEnvironment to switch the storage between mounted and removed. The save,
 * make and delete methods return 0 on success and 1 on failure. isCouponInfoFull returns 0 only
 * once both the details text and the picture exist, 1 while either is missing, and 2 without
 * storage. The first test walks one coupon through save, read, overwrite and delete.
 */
package com.torsazo.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Coupon pictures, details and text files on external storage (job 20). */
@RunWith(RobolectricTestRunner.class)
public class PaymentSDUtilTest {

    @Test
    public void couponFilesAreSavedReadCheckedAndDeleted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory has to be made first; a save into a directory never made, like "missing"
        // at the end, returns 1.
        assertEquals(0, PaymentSDUtil.makeSDDir("coupons"));
        assertEquals(1, PaymentSDUtil.isCouponInfoFull("coupons", "c1"));

        assertEquals(0, PaymentSDUtil.saveSDCouponDetails("coupons", "c1", "满100减10"));
        assertEquals(1, PaymentSDUtil.isCouponInfoFull("coupons", "c1"));
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        assertEquals(0, PaymentSDUtil.saveSDCouponPicture("coupons", "c1", picture));
        assertEquals(0, PaymentSDUtil.isCouponInfoFull("coupons", "c1"));

        assertEquals("满100减10", PaymentSDUtil.getSDCouponDetails("coupons", "c1"));
        assertEquals(40, PaymentSDUtil.getSDCouponPicture("coupons", "c1").getWidth());
        // The 40-pixel-wide picture read with a factor of 4 comes back 10 pixels wide, so the
        // third argument divides the size.
        assertEquals(10, PaymentSDUtil.getSDSmallCoupon("coupons", "c1", 4).getWidth());

        // a shorter text replaces the whole earlier one
        assertEquals(0, PaymentSDUtil.saveSDCouponDetails("coupons", "c1", "8折"));
        assertEquals("8折", PaymentSDUtil.getSDCouponDetails("coupons", "c1"));

        assertEquals(0, PaymentSDUtil.saveSDIP("coupons", "ip", "localhost:80\nsecond"));
        // The newline is lost when the file is read back, so the two lines come back joined.
        assertEquals("localhost:80second", PaymentSDUtil.getSDIP("coupons", "ip"));
        // saveSDcurrentTransferUserName writes the same file that getSDIP reads and replaces its
        // whole content.
        assertEquals(0, PaymentSDUtil.saveSDcurrentTransferUserName("coupons", "ip", "张三"));
        assertEquals("张三", PaymentSDUtil.getSDIP("coupons", "ip"));

        assertEquals(0, PaymentSDUtil.deleteCoupon("coupons", "c1"));
        assertEquals(1, PaymentSDUtil.isCouponInfoFull("coupons", "c1"));
        assertNull(PaymentSDUtil.getSDCouponPicture("coupons", "c1"));
        assertEquals(1, PaymentSDUtil.saveSDCouponDetails("missing", "c2", "x"));
    }

    @Test
    public void withoutMountedStorageNothingIsWrittenOrRead() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(1, PaymentSDUtil.saveSDCouponDetails("coupons", "c1", "x"));
        assertEquals(1, PaymentSDUtil.saveSDIP("coupons", "ip", "x"));
        assertNull(PaymentSDUtil.getSDIP("coupons", "ip"));
        assertNull(PaymentSDUtil.getSDCouponPicture("coupons", "c1"));
        // Only the check for complete coupon info reports missing storage with its own value, 2;
        // the other calls give 1 or null.
        assertEquals(2, PaymentSDUtil.isCouponInfoFull("coupons", "c1"));
        assertEquals(1, PaymentSDUtil.deleteCoupon("coupons", "c1"));
    }
}
