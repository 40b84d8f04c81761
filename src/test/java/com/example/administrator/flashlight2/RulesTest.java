/*
 * Checks the flashlight service's state codes, the main screen's permission-denied dialog and the
 * switch button's touch handling. Each torch test starts the service through lit(), after which
 * the torch is on. It then drives handleStateChange or setStateFromCode and reads the torch
 * through Host. gaps turns the change times that Host reports into the intervals between them, so
 * a blink rhythm can be checked as plain numbers.
 */
package com.example.administrator.flashlight2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules jobs 2-4 rest on. */
public class RulesTest extends AppRunner {

    private MainService lit() {
        return startService(MainService.class, new Intent(app, MainService.class).putExtra("result", "0"));
    }

    /**
     * Subtracts each entry from the next, so n change times give n-1 gaps and a list of one or no
     * entries gives an empty result; for example [0, 150, 300] gives [150, 150].
     */
    private static List<Long> gaps(List<Long> changes) {
        List<Long> gaps = new ArrayList<>();
        for (int i = 1; i < changes.size(); i++) gaps.add(changes.get(i) - changes.get(i - 1));
        return gaps;
    }

    @Test
    public void handleStateChangeSwitchesOffWhateverTheModeAndStartsTheCodeWhenOff() throws Exception {
        MainService service = lit();
        assertTrue(Host.torchOn(app));
        // From the steady state, code "9" switches the torch off and stores the code.
        service.handleStateChange("9");
        assertEquals("9", service.state);
        assertFalse(Host.torchOn(app));
        // The same code again while off starts the blinking, so at least two changes show up
        // within 800 ms.
        service.handleStateChange("9");
        assertTrue(Host.torchChanges(app, 800).size() >= 2);
        // A third call switches off again, and no change within 600 ms shows the loop has stopped.
        service.handleStateChange("9");
        assertFalse(Host.torchOn(app));
        assertTrue(Host.torchChanges(app, 600).isEmpty());

        // Off and straight on again while the loop sleeps: one loop keeps the beat.
        service.handleStateChange("9");
        // Lets the loop run for 125 ms so that the off and on below arrive mid-cycle.
        Host.torchChanges(app, 125);
        service.handleStateChange("9");
        service.handleStateChange("9");
        List<Long> beat = gaps(Host.torchChanges(app, 1000));
        // Every gap stays above 200 ms, which a single loop gives; a second loop running alongside
        // would interleave its changes and shorten some gaps.
        assertTrue(beat.toString(), beat.size() >= 2 && beat.stream().allMatch(gap -> gap > 200));
    }

    @Test
    public void setStateFromCodeRunsStrobeSosSteadyOrJustKeepsAnUnknownCode() throws Exception {
        MainService service = lit();
        service.setStateFromCode("9");
        List<Long> strobe = gaps(Host.torchChanges(app, 1200));
        // Strobe is an even fast blink: every gap is under 450 ms.
        assertTrue(strobe.toString(), strobe.size() >= 2 && strobe.stream().allMatch(gap -> gap < 450));

        service.setStateFromCode("10");
        List<Long> sos = gaps(Host.torchChanges(app, 3000));
        // SOS needs both short gaps (under 450 ms) and long gaps (over 650 ms), which sets it
        // apart from the strobe.
        assertTrue(sos.toString(), sos.stream().anyMatch(gap -> gap < 450) && sos.stream().anyMatch(gap -> gap > 650));

        service.setStateFromCode("0");
        assertTrue(Host.torchOn(app));
        // "11" is not a known code: it is stored as the state, while the torch stays steady on
        // from "0" and does not change for 600 ms.
        service.setStateFromCode("11");
        assertEquals("11", service.state);
        assertTrue(Host.torchChanges(app, 600).isEmpty());
        assertTrue(Host.torchOn(app));
    }

    @Test
    public void deniedDialogAsksAgainAfterRationaleAndExitFinishes() {
        MainActivity main = open(MainActivity.class, null);
        // With the rationale flag set, the positive answer asks for the camera permission again
        // instead of doing anything else.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Cleared so the next started intent can only come from the dialog answer.
        shadowOf(app).clearNextStartedActivities();
        answerDialog(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
        answerDialog(main, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // Exit finishes the screen without starting anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchTapFlipsDragEndsByPositionAndListenersHearOnlyChanges() {
        MySwitchButton button = new MySwitchButton(app, null);
        // A zero measure spec is UNSPECIFIED, so the button takes its own size; its height places
        // the drag points below.
        button.measure(0, 0);
        int height = button.getMeasuredHeight();
        List<Boolean> heard = new ArrayList<>();
        button.setOnSwitchStateListener(heard::add);

        // Moves of 16 px or less: a tap, which flips wherever it lifts.
        gesture(button, 20, 24, 36);
        assertTrue(button.getSwitchState());
        // A drag: where it lifts decides (lower half on), so no change and nothing heard.
        gesture(button, 20, 40, height - 5);
        assertTrue(button.getSwitchState());
        // This drag starts near the bottom and lifts 5 px from the top, in the upper half, so the
        // switch turns off.
        gesture(button, height - 5, height - 30, 5);
        assertFalse(button.getSwitchState());
        // The listener heard only the two real changes; the drag that ended where the switch
        // already was added nothing.
        assertEquals(Arrays.asList(true, false), heard);
    }
}
