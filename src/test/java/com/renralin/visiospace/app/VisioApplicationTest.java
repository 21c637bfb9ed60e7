/*
 * Checks the Application's push handling. A delivered message marked as clicked starts
 * EntryActivity with the launcher category and FLAG_ACTIVITY_NEW_TASK; an unclicked one starts
 * nothing.
 */
package com.renralin.visiospace.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import com.renralin.visiospace.Loop;
import com.renralin.visiospace.ui.EntryActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

@RunWith(RobolectricTestRunner.class)
public class VisioApplicationTest {
	@Test
	public void pushIsSetUpAtStartAndAClickedMessageOpensTheLauncher() {
		assertTrue(Loop.app() instanceof VisioApplication);
		// the push callback exists only once the Application's set-up initialised push
		assertTrue(MiPushClient.deliverMessage("新景点上线", null, "美丽中国", true));
		Loop.until("the clicked message opens the app", () -> shadowOf(Loop.app()).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the start that peekNextStartedActivity only looked at.
		Intent started = shadowOf(Loop.app()).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void anUnclickedMessageOpensNothing() {
		assertTrue(MiPushClient.deliverMessage("新景点上线", null, "美丽中国", false));
		Loop.until("the message is handled", () -> true);
		// Idling the main looper runs anything the message posted, so a start it queued would
		// already be recorded when the check that none was made runs.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(Loop.app()).getNextStartedActivity());
	}
}
