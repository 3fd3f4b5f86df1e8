/*
 * Tests DetailActivity against the server. It covers data shown before the picture, the view
 * counter, saving and setting the wallpaper with gallery copies, auto-save turned off, and a
 * failed load. It also covers votes, tags and their refusals, sharing, random mode with and
 * without the service, and the points dialog. Service state is read through
 * RemoteRequest.getContent, so counts are compared with values taken before each action. The tests
 * change the shared server's counters, so each works on its own wallpaper id.
 */
package com.tordavia.bizhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordavia.bizhi.async.ImageAndText;
import com.tordavia.bizhi.remote.RemoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends AppTest {

	static DetailActivity open(Intent intent) {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		// The size label ending in "KB" is taken as the sign that the picture is in; callers read
		// the rest of the screen right after.
		waitFor(() -> text(detail, R.id.textViewSize).endsWith("KB"));
		return detail;
	}

	static DetailActivity open(String id) {
		return open(new Intent().putExtra("INT_ID", id));
	}

	static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static ImageAndText service(String id) {
		return RemoteRequest.getContent(id);
	}

	@Test
	public void opensAWallpaperWithItsDataThenItsPicture() {
		// Read before opening, because opening counts one view, so the screen shows clicks + 1.
		int clicks = service("3").getCount();
		DetailActivity detail = open("3");
		assertEquals("海边日落", text(detail, R.id.txtTitle));
		assertEquals(String.valueOf(clicks + 1), text(detail, R.id.textViewCount));
		assertEquals("175", text(detail, R.id.textViewLikeCount));
		assertEquals("2011-08-27", text(detail, R.id.textViewDate));
		// Each tag is followed by ".  ", the last one included.
		assertEquals("海.  夕阳.  ", text(detail, R.id.textTags));
		assertEquals("加载进度：100%", text(detail, R.id.textPercent));
		assertEquals(View.GONE, detail.findViewById(R.id.layProgress).getVisibility());
		assertNotNull(((android.widget.ImageView) detail.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void saveCopiesThePictureOnceAndCountsOneUse() {
		int uses = service("5").getUseCount();
		DetailActivity detail = open("5");
		detail.findViewById(R.id.btnDownload).performClick();
		// The first save copies at once, so the file is there right after the click.
		assertEquals(1, pictures().list().length);
		// The use count reaches the service later, on another thread.
		waitFor(() -> service("5").getUseCount() == uses + 1);

		detail.findViewById(R.id.btnDownload).performClick();
		// A second save finds the picture already in the gallery: it toasts, copies nothing and
		// counts no use.
		assertEquals("成功，图片已经存入图库.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pictures().list().length);
		assertEquals(uses + 1, service("5").getUseCount());
	}

	@Test
	public void setAsWallpaperSavesFirstThenSetsItScaledAndCut() {
		DetailActivity detail = open("6");
		detail.findViewById(R.id.btnSet).performClick();
		waitFor(() -> wallpaper() != null);
		Bitmap wallpaper = wallpaper();
		Display display = detail.getWindowManager().getDefaultDisplay();
		// The wallpaper is scaled and cut to twice the display width by the display height.
		assertEquals(display.getWidth() * 2, wallpaper.getWidth());
		assertEquals(display.getHeight(), wallpaper.getHeight());
		// With default settings, setting the wallpaper first saves one copy.
		assertEquals(1, pictures().list().length);
		waitFor(() -> "设置成功，查看效果请按Home建.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withAutoSaveOffSettingTheWallpaperSavesNothing() {
		// commit writes at once, so the screen sees auto-save off when it reads the setting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("P_IS_AUTO_SAVE", false).commit();
		open("12").findViewById(R.id.btnSet).performClick();
		waitFor(() -> wallpaper() != null);
		// Not even the gallery folder is made.
		assertFalse(pictures().exists());
	}

	@Test
	public void aPictureThatFailsToLoadShowsTheFaultAndLocksTheButtons() {
		// Not opened through open(), because id 999 never brings a picture and the size label
		// never ends in KB.
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("INT_ID", "999"))
				.setup().get();
		waitFor(() -> text(detail, R.id.textPercent).equals("加载进度：抱歉，似乎是网络故障，请稍后重试."));
		waitFor(() -> detail.findViewById(R.id.layProgress).getVisibility() == View.GONE);
		assertEquals("失败,图片加载错误.请重新进入.", ShadowToast.getTextOfLatestToast());
		// With no picture, saving is refused.
		detail.findViewById(R.id.btnDownload).performClick();
		assertEquals("图片正在加载，稍后再试.", ShadowToast.getTextOfLatestToast());
		assertFalse(pictures().exists());
	}

	@Test
	public void likeAndDislikeEachSendOneVote() {
		ImageAndText before = service("7");
		DetailActivity detail = open("7");
		View like = detail.findViewById(R.id.btnLike);
		like.performClick();
		// One vote disables the like button.
		assertFalse(like.isEnabled());
		assertEquals(String.valueOf(before.getLikeCount() + 1), text(detail, R.id.textViewLikeCount));
		detail.findViewById(R.id.btnNoLike).performClick();
		assertEquals(String.valueOf(before.getNoLikeCount() + 1), text(detail, R.id.textViewNoLikeCount));
		waitFor(() -> service("7").getLikeCount() == before.getLikeCount() + 1
				&& service("7").getNoLikeCount() == before.getNoLikeCount() + 1);
	}

	@Test
	public void aTagReachesTheServiceAndShowsUnderThePicture() {
		DetailActivity detail = open("8");
		((EditText) detail.findViewById(R.id.editTag)).setText(" 飞流直下 ");
		// The spaces around the tag are trimmed before it is shown and sent.
		detail.findViewById(R.id.btnTag).performClick();
		assertTrue(text(detail, R.id.textTags).endsWith("飞流直下.  "));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Answering yes shares the tag, which shows in the share log tag's output.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowLog.getLogsForTag("UMSnsService").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("UMSnsService").get(0).msg.startsWith("share 飞流直下,"));
		// The new tag is appended to the service's comma-joined tags.
		waitFor(() -> service("8").getTags().equals("瀑布,飞流直下"));
	}

	@Test
	public void tagsThatAreEmptyTooLongOrRudeAreRefused() {
		DetailActivity detail = open("9");
		EditText edit = detail.findViewById(R.id.editTag);
		// Blank text gets the length message, 31 characters are over the limit of 30, and a text
		// holding a refused word gets the civility message.
		String[][] refused = { { "  ", "抱歉，请输入30个字以内的标签." },
				{ "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一", "抱歉，请输入30个字以内的标签." },
				{ "what the fuck", "请文明发言，谢谢您的理解！" } };
		for (String[] tag : refused) {
			edit.setText(tag[0]);
			detail.findViewById(R.id.btnTag).performClick();
			assertEquals(tag[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused tags reached the screen or the service.
		assertEquals("星空.  夜.  ", text(detail, R.id.textTags));
		assertEquals("星空,夜", service("9").getTags());
	}

	@Test
	public void shareGoesToTheMicroblogAndTheLoadedPictureOpensWithoutDelete() {
		DetailActivity detail = open("10");
		// Here the return button shares the wallpaper by name.
		detail.findViewById(R.id.btnReturn).performClick();
		assertTrue(ShadowLog.getLogsForTag("UMSnsService").get(0).msg.startsWith("share {name=樱花小路}"));

		detail.findViewById(R.id.image).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(PictureViewActivity.class.getName(), view.getComponent().getClassName());
		PictureViewActivity picture = Robolectric.buildActivity(PictureViewActivity.class, view).setup().get();
		// A picture opened from the detail screen cannot be deleted.
		assertEquals(View.GONE, picture.findViewById(R.id.btnDelete).getVisibility());
	}

	static Map<String, Integer> likesByName() {
		Map<String, Integer> likes = new HashMap<String, Integer>();
		for (ImageAndText iat : allWallpapers()) {
			// Keyed by name, so this relies on the service's names being unique.
			likes.put(iat.getName(), iat.getLikeCount());
		}
		return likes;
	}

	@Test
	public void randomModeShowsOneOfTheServicesWallpapersAndVotesUnderItsId() {
		Map<String, Integer> likes = likesByName();
		DetailActivity detail = open(new Intent().putExtra("INT_IS_RANDOM", true));
		String name = text(detail, R.id.txtTitle);
		assertTrue(likes.containsKey(name));
		detail.findViewById(R.id.btnLike).performClick();
		// The vote counts under the random wallpaper's real id, found back through its name.
		waitFor(() -> likesByName().get(name) == likes.get(name) + 1);
	}

	@Test
	public void randomModeWithoutTheServiceSaysItsDataFailed() throws Exception {
		// Bound and closed right away: the port was free and now nothing listens there, so
		// connections are refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Only the port changes; the proxy host stays loopback.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
					new Intent().putExtra("INT_IS_RANDOM", true)).setup().get();
			waitFor(() -> text(detail, R.id.progressText).equals("加载网络数据出错，请稍候重试。"));
		} finally {
			// Points the app back at the shared server even if the wait failed.
			useService(server);
		}
	}

	@Test
	public void pointsOpenRandomFromFiftyAskForTheRestBelowAndSayWhenTheyFail() {
		DetailActivity detail = open("11");
		// Thirty points is below fifty, so the dialog asks for the missing 50 - 30 = 20.
		detail.getUpdatePoints("积分", 30);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("使用本功能需要20 积分,即可永久开启！", message());
		// The failure callback replaces the dialog with a failure message.
		detail.getUpdatePointsFailed("网络错误");
		waitFor(() -> message().startsWith("对不起，查询积分失败"));

		// Fifty is enough: random mode opens and P_IS_OPEN_RANDOM is stored as true.
		detail.getUpdatePoints("积分", 50);
		waitFor(() -> text(detail, R.id.progressText).equals("已经为您选到一张，正在加载..."));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(detail).getBoolean("P_IS_OPEN_RANDOM", false));
	}

	static String message() {
		// The message of the newest alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
