/*
 * Checks two ThumbnailBean contracts. Its fields must survive being put in a Bundle, flattened
 * into a Parcel and read back. List lookups and removals must find a bean by its path.
 */
package com.syneno.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailBeanTest {

    /** The vault's picker hands its picks back in a Bundle; they arrive whole. */
    @Test
    public void picksSurviveTheResultBundle() {
        ThumbnailBean pick = new ThumbnailBean();
        pick.setPath("/sdcard/DCIM/a.jpg");
        pick.setUri(Uri.parse("content://media/external/images/media/7"));
        pick.setType(4);
        pick.setDate(1234L);
        pick.setDuration(5000L);
        pick.setMimeType("video/mp4");
        pick.setSelectedCount(2);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("pick_data", new ArrayList<>(java.util.List.of(pick)));
        // Writing the Bundle out and reading it back forces a real marshal of the Parcelable.
        // Without it the Bundle would hold the same object and the asserts would prove nothing.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // The parcel is rewound to its start before reading, or readBundle would begin after the
        // written data.
        parcel.setDataPosition(0);
        // The bean's class loader is passed so that the Bundle can resolve ThumbnailBean when it
        // unmarshals the list.
        Bundle read = parcel.readBundle(ThumbnailBean.class.getClassLoader());
        ThumbnailBean back = read.<ThumbnailBean>getParcelableArrayList("pick_data").get(0);
        assertEquals(pick.getUri(), back.getUri());
        assertEquals(4, back.getType());
        assertEquals(1234L, back.getDate());
        assertEquals(5000L, back.getDuration());
        assertEquals("video/mp4", back.getMimeType());
        assertEquals(2, back.getSelectedCount());
    }

    /** Deleted items from a query are found in the page's lists by their file, not by identity. */
    @Test
    public void beansOfTheSameFileAreEqual() {
        ThumbnailBean a = new ThumbnailBean();
        a.setPath("/sdcard/DCIM/a.jpg");
        ThumbnailBean sameFile = new ThumbnailBean();
        sameFile.setPath("/sdcard/DCIM/a.jpg");
        // The checked flag differs from a's, yet the list still finds sameFile, so equality
        // ignores that flag and follows the path.
        sameFile.setChecked(true);
        ThumbnailBean other = new ThumbnailBean();
        other.setPath("/sdcard/DCIM/b.jpg");
        ArrayList<ThumbnailBean> list = new ArrayList<>(java.util.List.of(a, other));
        assertTrue(list.contains(sameFile));
        // removeAll matches through equals too, so it drops a, the bean with the same path, and
        // leaves only other.
        list.removeAll(java.util.List.of(sameFile));
        assertEquals(java.util.List.of(other), list);
        assertFalse(a.equals(other));
    }
}
