package com.bradalor.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bradalor.android.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the phone's part, as `am start` would: mvn -q test -Dtest=Start -Dstart.data=FILE
 * [-Dstart.activity=CLASS] [-Dstart.extras=key=value,...]. Starts the stand-in server with the data
 * file, starts the activity with the extras, lets the replies arrive, prints the texts the window
 * shows and saves target/start.png. Extras: digits go in as long, "int:" and digits as int (for
 * screens that read getIntExtra, e.g. month=int:7), digits with a point as double (lat=41.89),
 * true/false as boolean, the rest as text.
 * -Dstart.qualifiers=h1000dp (Robolectric's qualifiers) gives a taller or other screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void serve() throws Exception {
		ApiServer server = TestServer.start();
		String data = System.getProperty("start.data", "");
		server.load(data.isEmpty() ? "" : new String(Files.readAllBytes(new File(data).toPath()), "UTF-8"));
	}

	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity", "NewMainActivity");
		if (!name.contains(".")) {
			name = "com.bradalor.android." + name;
		} else if (name.startsWith(".")) {
			name = "com.bradalor.android" + name;
		}
		String qualifiers = System.getProperty("start.qualifiers", "");
		if (!qualifiers.isEmpty()) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
		String extras = System.getProperty("start.extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			if (value.matches("int:-?\\d+")) {
				intent.putExtra(key, Integer.parseInt(value.substring(4)));
			} else if (value.matches("-?\\d+")) {
				intent.putExtra(key, Long.parseLong(value));
			} else if (value.matches("-?\\d+\\.\\d+")) {
				intent.putExtra(key, Double.parseDouble(value));
			} else if (value.equals("true") || value.equals("false")) {
				intent.putExtra(key, Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		TestServer.bindServices();
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.settle();
		View root = activity.getWindow().getDecorView();
		System.out.println(TestServer.texts(root));

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
