package com.example.belrevex_unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.synetec.belrevex.Belrevex;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The Unity side, played from src/test/resources/unity-calls.txt: each line names a Belrevex
 * method and its String arguments, tab-separated ("dialog" and a button presses that button of
 * the dialog on screen). Every message that reaches Unity is printed. The README's start command
 * runs it; mvn test leaves it out.
 */
public class UnityExample extends UnityTestBase {

    @Test
    public void play() throws Exception {
        launch();
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get("src/test/resources/unity-calls.txt"))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] call = line.split("\t", -1);
            String[] args = Arrays.copyOfRange(call, 1, call.length);
            if (call[0].equals("dialog")) {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(args[0].equals("OK") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                Class<?>[] types = new Class<?>[args.length];
                Arrays.fill(types, String.class);
                Method method = Belrevex.class.getMethod(call[0], types);
                Object returned = method.invoke(belrevex, (Object[]) args);
                if (method.getReturnType() != void.class) {
                    System.out.println("returns " + returned);
                }
            }
            // Runs the main looper until the answers stop arriving
            int seen = -1;
            for (int quiet = 0; quiet < 30; quiet++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (UnityPlayer.messages.size() != seen) {
                    seen = UnityPlayer.messages.size();
                    quiet = 0;
                }
                sleep(10);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
