package com.dalvoza.waktusolat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvoza.waktusolat.stubs.StandInServer;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): a person in Malaysia opens the app, with the stand-in server running. The
 * screen goes to target/start.png and its texts to the output. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            WaktuSolatMain main = Robolectric.buildActivity(WaktuSolatMain.class).setup().get();
            TestSupport.waitUntil(() -> main.findViewById(R.id.listViewWaktu) != null);

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/start.png. It shows:");
            for (String text : TestSupport.texts(main.findViewById(R.id.content_frame))) {
                System.out.println("  " + text.replace("\n", " "));
            }
        } finally {
            server.stop();
        }
    }
}
