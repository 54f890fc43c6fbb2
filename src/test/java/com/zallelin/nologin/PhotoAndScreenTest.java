/*
 * Tests the band's camera remote and its screen settings, with a connected band recording each
 * written frame. The photo button writes the camera-on frame; band notifications and the shutter
 * button save pictures under DCIM/Camera; closing the camera screen writes the camera-off frame.
 * The screen settings query the band, follow its answers and write a set frame for each choice the
 * user makes. Whether the rotate row and the display button show depends on the stored device
 * type. Native graphics mode gives the bitmaps real pixels, so the preview's grey can be compared.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The band's camera remote (Photo2Activity) and screen settings (ScreenSettingActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAndScreenTest extends AppTest {
	/**
	 * Builds the expected frame by hand, with the checksum passed in. Under SendData's rule, on
	 * gives 0x90 + 0x01 = 0x91, and off gives 0x90.
	 */
	private static byte[] cameraFrame(int on, int sum) {
		byte[] frame = new byte[16];
		frame[0] = (byte) 0x90;
		frame[1] = (byte) on;
		frame[15] = (byte) sum;
		return frame;
	}

	/** The grey of the last picture: in its saved file and in the preview. */
	private static int lastPicture(Photo2Activity activity, int count) throws IOException {
		File[] pictures = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		// The number of files is the total count of pictures saved so far.
		assertEquals(count, pictures.length);
		Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_iv_preview)).getDrawable()).getBitmap();
		View camera = activity.findViewById(R.id.camera);
		assertEquals(camera.getWidth(), preview.getWidth());
		for (File picture : pictures) {
			byte[] jpeg = Files.readAllBytes(picture.toPath());
			// The preview is as wide as the camera view, and each saved JPEG is as tall as it.
			assertEquals(camera.getHeight(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
		}
		// pictures taken a millisecond apart get names of their own
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		// In a grey pixel the channels are equal, so the red channel alone stands for brightness.
		return Color.red(preview.getPixel(1, 1));
	}

	@Test
	public void bandShutterAndButtonsTakePictures() throws IOException {
		connectBand();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.button_photo).performClick();
		// The click writes the camera-on frame before the camera screen is opened.
		assertArrayEquals(cameraFrame(1, 0x91), lastFrame());
		Intent photo = shadowOf(main).getNextStartedActivity();
		ActivityController<Photo2Activity> controller = Robolectric.buildActivity(Photo2Activity.class, photo).setup();
		Photo2Activity activity = controller.get();

		// A band notification saves the first picture.
		report(0xaa, 0xbb, 0xcc);
		int back = lastPicture(activity, 1);
		report(0xaa, 0xbb, 0xcd);
		activity.findViewById(R.id.photo_iv_start).performClick();
		// After the second notification and a shutter press there are two pictures, and the same
		// camera gives the same grey.
		assertEquals(back, lastPicture(activity, 2));
		activity.findViewById(R.id.photo_iv_change).performClick();
		activity.findViewById(R.id.photo_iv_start).performClick();
		// After switching camera, the picture is more than 50 levels brighter.
		assertTrue(lastPicture(activity, 3) > back + 50);

		activity.findViewById(R.id.photo_iv_back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Closing the camera screen writes the camera-off frame.
		assertArrayEquals(cameraFrame(0, 0x90), lastFrame());
	}

	@Test
	public void screenSettingsFollowTheBandAndTheUser() {
		connectBand();
		// Type 1822 shows both the rotate row and the display button.
		Common.userInfo.setDeviceType("1822");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.button_displaySetting).performClick();
		Intent screen = shadowOf(main).getNextStartedActivity();
		ScreenSettingActivity activity = Robolectric.buildActivity(ScreenSettingActivity.class, screen).setup().get();
		// Opening the screen first asks the band for its display state.
		assertArrayEquals(SendData.getDisplayState(), lastFrame());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userinfo_rl_displayRotate).getVisibility());

		report(0x92, 1);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_display_vertical)).isChecked());
		// An answer starts with the command it answers: 0x92 with 1 ticks vertical, and it is
		// followed by the rotate-state query.
		assertArrayEquals(SendData.getRotateState(), lastFrame());
		report(0x51, 1);
		ShSwitchView rotate = activity.findViewById(R.id.screenSetting_swv_rotate);
		// The rotate answer 0x51 with 1 turns the switch on.
		assertTrue(rotate.isOn());
		report(0x92, 0);
		// A later display answer still moves the choice, here back to horizontal.
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_display_horizontal)).isChecked());

		rotate.performClick();
		assertArrayEquals(SendData.setRotateState(0), lastFrame());
		activity.findViewById(R.id.rb_display_vertical).performClick();
		// Each change the user makes writes its set frame: switch off gives setRotateState(0), and
		// vertical gives setDisplayState(1).
		assertArrayEquals(SendData.setDisplayState(1), lastFrame());
	}

	@Test
	public void rotateRowAndDisplayButtonDependOnTheBandType() {
		// None of these types is 1822; only 1632 shows the rotate row, and none of the four shows
		// the display button.
		String[] types = {"1668-06", "B005", "1770", "1632"};
		for (String type : types) {
			Common.userInfo.setDeviceType(type);
			ScreenSettingActivity activity = Robolectric.buildActivity(ScreenSettingActivity.class).setup().get();
			assertEquals(type, type.equals("1632") ? View.VISIBLE : View.GONE,
					activity.findViewById(R.id.userinfo_rl_displayRotate).getVisibility());
			MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			assertEquals(View.GONE, main.findViewById(R.id.button_displaySetting).getVisibility());
		}
	}
}
