package com.norvavel.sxyx.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.sxyx.AppApplication;
import com.norvavel.sxyx.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PublishServiceTest {
    @BeforeClass
    public static void backend() {
        // Runs once before any test in this class, so all its tests share one backend.
        HomeSupport.start();
    }

    /**
     * Pick the service type, tick its default picture, fill the form; the job-title dialog
     * comes first for a user with none; the new service is stored and its list opens.
     */
    @Test
    public void publishProvidedService() throws Exception {
        ServiceTypeActivity types = Robolectric.buildActivity(ServiceTypeActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        final RecyclerView rv = types.findViewById(R.id.rv_type);
        // The types arrive after setup. Row 2 is clicked next, so the adapter must hold more than
        // two rows first.
        HomeSupport.waitFor(() -> rv.getAdapter().getItemCount() > 2);
        HomeSupport.row(rv, 2).performClick(); // 0 is the group title, 1 the first type (货代), 2 报关
        Intent next = shadowOf(types).getNextStartedActivity();
        final ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class, next).setup().get();
        final RecyclerView defs = a.findViewById(R.id.rv_def_image);
        // Exactly one default picture is offered. Its iv_delete view is the tick, and the stored
        // pics must end up as that picture's file name.
        HomeSupport.waitFor(() -> defs.getAdapter().getItemCount() == 1);
        HomeSupport.row(defs, 0).findViewById(R.id.iv_delete).performClick();
        ((EditText) a.findViewById(R.id.et_title)).setText("Customs clearance");
        ((EditText) a.findViewById(R.id.et_contact)).setText("13912345678");
        ((TextView) a.findViewById(R.id.tv_data)).setText("2027-08-01");
        // With the note still empty, publishing stops at the description prompt and nothing is
        // stored.
        a.findViewById(R.id.tv_publish).performClick();
        assertEquals(a.getString(R.string.please_input_service_description), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_note)).setText("One stop");
        a.findViewById(R.id.tv_publish).performClick();

        // A user with no job title gets the job dialog first. Until it is filled, the service is
        // never stored.
        HomeSupport.fillJob(a, "ServiceActivity");

        // Opening the service list or finishing both count as publishing done.
        HomeSupport.waitFor(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());
        assertNotNull(HomeSupport.backend.store().find("home_service", "title", "Customs clearance"));
        assertEquals("def_customs.jpg", HomeSupport.backend.store().find("home_service", "title", "Customs clearance").get("pics"));
    }
}
