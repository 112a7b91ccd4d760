/*
 * Exercises public utility calls directly. LoaderImpl fetches icons over HTTP from the sample
 * server and caches each one in memory and in a file under the download folder's table directory,
 * named by LoaderImpl.getMD5Str of the URL; it gives null for data that is no image. MResource
 * looks up resource ids by type and name. AnimatorProxy builds a view Transformation from its
 * alpha, scale and translation values.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Transformation;

import com.example.servicejar.jar.nineoldandroids.view.animation.AnimatorProxy;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class PublicCallsTest extends AppTestBase {
	@Test
	public void loaderFetchesCachesInMemoryAndFile() {
		String url = "http://ads.example/icons/star.png";
		LoaderImpl loader = LoaderImpl.getInstance();
		// The bitmap comes back from this call itself, and by then the URL is no longer marked as
		// downloading.
		assertNotNull(loader.getBitmapFromUrl(url, app));
		assertFalse(loader.isDownLoading(url));
		// A successful fetch sends TABLE_DATA_UPDATE, the first broadcast of this test.
		assertEquals(ApiFactory.TABLE_DATA_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertNotNull(loader.getBitmapFromMemory(url));
		assertTrue(new File(downloadDir, "table/" + LoaderImpl.getMD5Str(url)).isFile());
		assertNotNull(loader.getBitmapFromFile(url));

		Handler handler = new Handler(Looper.getMainLooper());
		// The custom variant also posts to the given handler; the test expects a message with what
		// 10 on it.
		assertNotNull(loader.getBitmapFromUrl_custom("http://ads.example/icons/chess.png", app, handler));
		assertTrue(handler.hasMessages(10));
		// The boolean overload takes no Context and must still fill the memory cache.
		assertNotNull(loader.getBitmapFromUrl("http://ads.example/icons/music.png", true));
		assertNotNull(loader.getBitmapFromMemory("http://ads.example/icons/music.png"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes any data into a bitmap
	public void loaderGivesNullForDataThatIsNoImage() {
		LoaderImpl loader = LoaderImpl.getInstance();
		// All three overloads must give null, and the failed URL must not stay marked as
		// downloading.
		assertNull(loader.getBitmapFromUrl("http://ads.example/none", app));
		assertNull(loader.getBitmapFromUrl("http://ads.example/none", true));
		assertNull(loader.getBitmapFromUrl_custom("http://ads.example/none", app, new Handler(Looper.getMainLooper())));
		assertFalse(loader.isDownLoading("http://ads.example/none"));
	}

	@Test
	public void resourceIdsAreFoundByName() {
		assertEquals(R.layout.cs_notification_push, MResource.getIdByName(app, "layout", "cs_notification_push"));
		assertEquals(R.id.ivApp9, MResource.getIdByName(app, "id", "ivApp9"));
		// A name with no matching resource gives 0 rather than an exception.
		assertEquals(0, MResource.getIdByName(app, "layout", "no_such_layout"));
	}

	@Test
	public void proxyValuesMakeTheTransformation() {
		View view = new View(app);
		// Layout gives the 100 by 100 size that the scale pivots on.
		view.layout(0, 0, 100, 100);
		AnimatorProxy proxy = AnimatorProxy.wrap(view);
		proxy.setAlpha(0.5f);
		proxy.setScaleX(2);
		proxy.setTranslationY(10);
		Transformation t = new Transformation();
		proxy.getTransformation(0, t);
		assertEquals(0.5f, t.getAlpha(), 0);
		float[] p = { 0, 0, 100, 100 };
		t.getMatrix().mapPoints(p);
		// Scale 2 about the centre x of 50 maps 0 to -50 and 100 to 150; the y shift of 10 moves 0
		// to 10 and 100 to 110; alpha passes through as 0.5.
		assertEquals("[-50.0, 10.0, 150.0, 110.0]", Arrays.toString(p));
	}
}
