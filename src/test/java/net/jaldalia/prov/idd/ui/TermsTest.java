package net.jaldalia.prov.idd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.jaldalia.prov.idd.R;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    @Test
    public void firstLaunchShowsTerms() {
        StartUpMenu start = Robolectric.buildActivity(StartUpMenu.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(TermsAndConditions.class.getName(), next.getComponent().getClassName());
        TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class, next).setup().get();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.acceptButton).getVisibility());
    }
}
