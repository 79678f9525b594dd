/*
 * Shows DoubleButtonDialog on a Robolectric activity in both message modes, checking where the
 * message lands and that button clicks reach the listener.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvozo.finance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FinanceDialogTest {

    // the two-button dialog of the ID-card screen: the message goes to the body, or only to the hint
    @Test
    public void doubleButtonDialogShowsItsMessageAndHandsClicksOn() {
        // setup takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        DoubleButtonDialog.DoubleButtonListener listener = new DoubleButtonDialog.DoubleButtonListener() {
            @Override
            public void onLeftClick(DoubleButtonDialog dialog) {
                clicks.add("left");
            }

            @Override
            public void onRightClick(DoubleButtonDialog dialog) {
                clicks.add("right");
                // Only the right click dismisses, which is why the dialog is no longer showing
                // after both clicks.
                dialog.dismiss();
            }
        };
        // With true, the message fills the body and the hint view stays visible.
        DoubleButtonDialog withMessage = new DoubleButtonDialog(activity, "T", "M", true, "No", "Yes", listener);
        withMessage.show();
        assertEquals("M", ((TextView) withMessage.findViewById(R.id.mtf_dialog_msg)).getText().toString());
        assertEquals(View.VISIBLE, withMessage.findViewById(R.id.mtf_dialog_hint).getVisibility());
        withMessage.findViewById(R.id.mtf_left).performClick();
        withMessage.findViewById(R.id.mtf_right).performClick();
        // Each button reached the listener once, left before right, in click order.
        assertEquals(List.of("left", "right"), clicks);
        assertFalse(withMessage.isShowing());

        // With false, the message goes to the hint and the body view is GONE.
        DoubleButtonDialog hintOnly = new DoubleButtonDialog(activity, "T", "M", false, "No", "Yes", listener);
        hintOnly.show();
        assertEquals("M", ((TextView) hintOnly.findViewById(R.id.mtf_dialog_hint)).getText().toString());
        assertEquals(View.GONE, hintOnly.findViewById(R.id.mtf_dialog_msg).getVisibility());
    }
}
