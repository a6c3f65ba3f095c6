package com.calroro.w10launcher;

import static org.junit.Assert.assertEquals;
import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSanityTest {
    @Test
    public void loads() {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals(FileExplorerApp.class, app.getClass());
        assertEquals("This PC", app.getString(R.string.this_pc));
        assertEquals(true, app.getDrawable(R.drawable.max_selector) != null);
        assertEquals(true, app.getDrawable(androidx.appcompat.R.drawable.abc_ic_ab_back_material) != null);
    }
}
