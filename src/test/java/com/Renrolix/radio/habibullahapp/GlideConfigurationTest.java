/*
 * Confirms that the Glide instance built for the application context was configured to prefer
 * ARGB_8888 decoding. The format is not read through any public getter here, so the test reads
 * Glide's decodeFormat field by reflection.
 */
package com.Renrolix.radio.habibullahapp;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    @Test
    public void theManifestModuleMakesGlidePreferArgb8888() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        // getDeclaredField does not lift access checks, so setAccessible is needed before get; a
        // renamed field fails the test with NoSuchFieldException.
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(glide));
    }
}
